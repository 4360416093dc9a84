package util;

import android.os.Build;

/** Which storage permission and storage rules apply on this Android version. */
public class AndroidVersion {

    /** Android 13 (API 33) and later read images with READ_MEDIA_IMAGES. */
    public static boolean needsMediaImagesPermission() {
        return Build.VERSION.SDK_INT >= 33;
    }

    /** Android 10 to 12L (API 29-32) read images with READ_EXTERNAL_STORAGE. */
    public static boolean needsReadStoragePermission() {
        // Below API 29 both permission checks return false.
        return Build.VERSION.SDK_INT >= 29 && Build.VERSION.SDK_INT <= 32;
    }

    /**
     * True from API 30 on, so it overlaps both permission ranges above.
     */
    public static boolean isAndroid11OrLater() {
        return Build.VERSION.SDK_INT >= 30;
    }
}
