// Stand-in for the consent SDK (User Messaging Platform, com.google.android.ump, not served): the
// consent form's callback.
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
