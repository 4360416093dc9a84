package app.core;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.internal.Preconditions;

/**
 * Checks the crash arguments; never adds an entry and always returns false.
 */
public final class DropBoxCrashReporter {
    private static final String TAG = "CrashUtils";

    public static boolean reportToDropBox(
            Context context,

            Throwable exception) {
        // Failures are only logged, never passed on to the caller.
        try { Preconditions.checkNotNull(context);
            // A null argument is caught below, so the caller sees false and never an exception.
            Preconditions.checkNotNull(exception);

            return false;
        } catch (Exception e) {
            // Every path returns false, and no entry is written.
            Log.e(TAG, "Error adding exception to DropBox!", e);
            return false;
        }
    }

}
