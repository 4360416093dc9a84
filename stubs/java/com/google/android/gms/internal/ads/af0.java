// Stand-in for the Google Mobile Ads crash reporter (an ad service, not rebuilt here): it logs what it is given.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.util.Log;

public class af0 {

    public static af0 c(Context context) {
        return new af0();
    }

    public void a(Throwable error, String where) {
        Log.w("Ads", where, error);
    }
}
