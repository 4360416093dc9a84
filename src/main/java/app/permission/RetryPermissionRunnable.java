/*
 * Re-requests the listener's stored permission for its activity under code 33, so the result
 * follows PermissionHelper's single-request path.
 */
package app.permission;

import androidx.core.app.ActivityCompat;

class RetryPermissionRunnable implements Runnable {
    final DismissRetryListener listener;

    RetryPermissionRunnable(DismissRetryListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        ActivityCompat.requestPermissions(listener.activity, new String[]{listener.permission}, 33);
    }
}
