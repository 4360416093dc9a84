/*
 * Click handler for a rationale dialog's Continue button: it dismisses the dialog and hands itself
 * to RetryPermissionRunnable, which reads the activity and permission fields.
 */
package app.permission;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.View;

/** "Continue" click: dismiss dialog then retry the permission request. */
class DismissRetryListener implements View.OnClickListener {
    final Dialog dialog;
    final Activity activity;
    final String permission;

    DismissRetryListener(Dialog dialog, Activity activity, String permission) {
        this.dialog = dialog;
        this.activity = activity;
        this.permission = permission;
    }

    @Override
    public void onClick(View v) {
        try {
            dialog.dismiss();
        } finally {
            // Because the retry is posted in finally, it is scheduled even if dismiss throws, and
            // it runs 100 ms later.
            new Handler().postDelayed(new RetryPermissionRunnable(this), 100L);
        }
    }
}
