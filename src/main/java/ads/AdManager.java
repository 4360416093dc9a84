package ads;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.nativead.NativeAd;

/**
 * What the screens share of the ads: the last native ad loaded, which a screen shows before it
 * asks for its own, and the banner size for the screen width (null until the width is known).
 */
public class AdManager {

    /**
     * Set only from this package; null before the first load and after release frees it.
     */
    private NativeAd nativeAd;
    private AdSize bannerSize;

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public AdSize getBannerSize() {
        return bannerSize;
    }

    void setBannerSize(AdSize bannerSize) {
        this.bannerSize = bannerSize;
    }
}
