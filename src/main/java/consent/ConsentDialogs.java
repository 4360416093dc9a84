package consent;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * The consent helper: asks for the user's consent to ads (updating the consent state, then showing
 * the consent form when one is required) and tells whether ads may be requested.
 */
public class ConsentDialogs {

    /** Called once the consent step ends; the error is null when it ended without one. */
    public interface ConsentListener {
        void onConsentResult(FormError error);
    }

    private final ConsentInformation consentInformation;

    public ConsentDialogs(Context context) {
        consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    public boolean isConsentReady() {
        // Reflects the consent state the library holds at the moment of the call.
        return consentInformation.canRequestAds();
    }

    public void requestConsent(Activity activity, ConsentListener listener) {
        // The listener is called exactly once: with the update error if the info update fails,
        // otherwise with the form's result, whose error is null when no form was needed or it
        // closed cleanly.
        consentInformation.requestConsentInfoUpdate(activity, new ConsentRequestParameters.Builder().build(),
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, listener::onConsentResult),
                listener::onConsentResult);
    }
}
