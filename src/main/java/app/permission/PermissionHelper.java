/*
 * Handles Android runtime storage permission requests and routes their results back to the app. It
 * has two entry paths that share static state. ensurePermission asks for one permission under
 * request code 33 and records which one in pendingRequestType. initPermissions batches any missing
 * storage permission under code 34 and keeps the order in pendingPermissions. The host Activity
 * must forward its onRequestPermissionsResult here, and that state decides whether a listener
 * callback, a toast or a dialog leading to the app's system settings page follows.
 */
package app.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ralrodor.name.photo.editor.exitpage.ExitDialogHelper;

import java.util.ArrayList;

import util.AndroidVersion;

/**
 * Reusable Android runtime-permission helper.
 *
 * - Storage permission chosen by Android version
 *   (READ_MEDIA_IMAGES, READ_EXTERNAL_STORAGE or WRITE_EXTERNAL_STORAGE)
 * - Rationale dialog before asking again
 * - "Permanently denied" dialog → opens App Settings
 * - Multi-permission batch request (initPermissions)
 * - Single / callback-based helper (ensurePermission)
 *
 * Usage in your Activity/Fragment:
 * <pre>
 *   // Call once in onCreate / loader:
 *   PermissionHelper.initPermissions(activity, "My App");
 *
 *   // Implement PermissionResultListener in onRequestPermissionsResult
 * </pre>
 */
public class PermissionHelper {

    // ── Callback interfaces ──

    public interface PermissionResultListener {
        /** Called for each permission granted from the batch request */
        void onGranted(PermissionType type);

        /**
         * Called after a code-33 grant when pendingRequestType was 5 or 1, so both read-storage
         * kinds report through this one method.
         */
        void onReadGranted();

        /**
         * Called after a code-33 grant when pendingRequestType was 0.
         */
        void onWriteGranted();

        /**
         * Called after a code-33 grant when pendingRequestType was 9.
         */
        void onNotificationGranted();

        /**
         * Called after a code-33 grant when pendingRequestType was 6.
         */
        void onMicrophoneGranted();
    }

    // ── State ──
    private static boolean needsRuntimePermission;
    /**
     * Holds the kind of the last single request: 0 for write storage, 1 for read storage, 5 for
     * media images, 6 for audio recording and 9 for notifications, matching the permission chosen
     * in showRationaleDialog. It is read when a code-33 result arrives, so a second
     * ensurePermission call made before that result overwrites it.
     */
    private static int pendingRequestType;
    /**
     * Used as the settings dialog title and embedded in rationaleMessage; initPermissions replaces
     * it.
     */
    private static String appName = "Nature Photo Frames";
    /**
     * Stores the batch request order. Index i matches permissions[i] of the code-34 result because
     * requestMissingPermissions builds its array in this same order. The field is null until
     * initPermissions runs.
     */
    private static ArrayList<PermissionType> pendingPermissions;
    /**
     * Built from the default appName when the class loads. refreshMessages rebuilds it, so
     * ensurePermission shows the caller's name only after initPermissions has run.
     */
    private static String rationaleMessage = "To Use this feature, please allow " + appName + " to Access Storage";

    /**
     * requestMissingPermissions maps READ to READ_EXTERNAL_STORAGE, READ_13 to READ_MEDIA_IMAGES
     * and WRITE to WRITE_EXTERNAL_STORAGE.
     */
    public enum PermissionType {READ, READ_13, WRITE}

    // ── Public entry points ──

    /**
     * Check + request a single permission with callback.
     * Stores {@code pendingRequestType} so onRequestPermissionsResult knows which
     * permission was asked.
     */
    public static void ensurePermission(Activity activity, PermissionCallback callback) {
        // Runtime permissions start at API 23 (M). If neither AndroidVersion check applies and the
        // device is older, the write branch calls onAllowed without checking anything.
        needsRuntimePermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        // Only one storage permission is checked, picked by the first AndroidVersion check that
        // holds. The callback runs at once only when that permission is already granted; otherwise
        // the outcome arrives later through onRequestPermissionsResult and never reaches this
        // callback.
        if (AndroidVersion.needsMediaImagesPermission()) {
            if (ContextCompat.checkSelfPermission(activity, "android.permission.READ_MEDIA_IMAGES") != PackageManager.PERMISSION_GRANTED) {
                // Recorded before the dialog is shown so that the later code-33 result maps back
                // to onReadGranted and the right denial messages.
                pendingRequestType = 5;
                showRationaleDialog(activity, 5, rationaleMessage);
            } else {
                callback.onAllowed();
            }
        } else if (AndroidVersion.needsReadStoragePermission()) {
            if (ContextCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                // Follows the same flow as the media-images branch, but for READ_EXTERNAL_STORAGE.
                pendingRequestType = 1;
                showRationaleDialog(activity, 1, rationaleMessage);
            } else {
                callback.onAllowed();
            }
        } else if (!needsRuntimePermission || ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            callback.onAllowed();
        } else {
            // Type 0 makes showRationaleDialog pick WRITE_EXTERNAL_STORAGE and makes the result
            // call onWriteGranted.
            pendingRequestType = 0;
            showRationaleDialog(activity, 0, rationaleMessage);
        }
    }

    /**
     * Batch-requests all missing storage permissions; results arrive in {@link #onRequestPermissionsResult}.
     */
    public static void initPermissions(Activity activity, String name) {
        // Set before anything else so that rationaleMessage and the settings dialog title carry
        // the caller's name.
        appName = name;
        refreshMessages();
        int sdkInt = Build.VERSION.SDK_INT;
        boolean shouldRequest = false;
        needsRuntimePermission = sdkInt >= Build.VERSION_CODES.M;
        // A fresh list is created on each call, which drops any earlier batch order. A code-34
        // result still outstanding would then be matched against this new list.
        pendingPermissions = new ArrayList<>();

        // Below API 23 permissions are granted at install, so ExitDialogHelper is initialised
        // straight away and nothing is requested. The first_time flag is left untouched on this
        // path.
        if (!needsRuntimePermission) {
            ExitDialogHelper.init(activity);
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // first_time defaults to true, so a fresh install still asks, even though
        // shouldShowRequestPermissionRationale returns false before any request has been made.
        boolean firstTime = prefs.getBoolean("first_time", true);

        if (AndroidVersion.needsMediaImagesPermission()) {
            if (ContextCompat.checkSelfPermission(activity, "android.permission.READ_MEDIA_IMAGES") != PackageManager.PERMISSION_GRANTED) {
                // After the first launch, a false rationale flag for a missing permission means
                // the system will no longer show the request, so the permission is skipped rather
                // than asked for again.
                if (!firstTime && !ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.READ_MEDIA_IMAGES")) {
                    shouldRequest = false;
                } else {
                    shouldRequest = true;
                }
                if (shouldRequest) {
                    pendingPermissions.add(PermissionType.READ_13);
                }
            } else {
                // The permission is already held, so ExitDialogHelper is initialised now instead
                // of waiting for a result.
                ExitDialogHelper.init(activity);
            }
        } else if (AndroidVersion.needsReadStoragePermission()) {
            if (ContextCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                if (!firstTime && !ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.READ_EXTERNAL_STORAGE")) {
                    shouldRequest = false;
                } else {
                    shouldRequest = true;
                }

                if (shouldRequest) {
                    pendingPermissions.add(PermissionType.READ);
                }
            } else {
                ExitDialogHelper.init(activity);
            }
        } else {
            if (ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                ExitDialogHelper.init(activity);
            } else {

                // Applies the same first-launch rule as the read branches, written as a direct
                // assignment.
                if (firstTime) {
                    shouldRequest = true;
                } else {
                    shouldRequest = ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
                }

                if (shouldRequest) {
                    pendingPermissions.add(PermissionType.WRITE);
                }
            }
        }


        // The three branches exclude each other, so the list holds at most one type, which is sent
        // under code 34.
        if (pendingPermissions.size() > 0) {
            requestMissingPermissions(activity, pendingPermissions);
        }

        // Mark the first launch as done
        if (firstTime) prefs.edit().putBoolean("first_time", false).apply();
    }

    // ── Messages ──

    private static void refreshMessages() {
        // Rebuilds the stored rationaleMessage using the current appName.
        rationaleMessage = "To use this feature, please allow " + appName + " to Access storage";
        @SuppressWarnings("unused")
        String notifMsg = "To use this feature, please allow " + appName + " to send notifications";
        @SuppressWarnings("unused")
        String micMsg = "To use this feature please allow " + appName + " to use your phone micro phone";
    }

    // ── Result handling ──

    /**
     * Call this from your Activity's onRequestPermissionsResult
     */
    public static void onRequestPermissionsResult(
            Activity activity, int requestCode, String[] permissions,
            int[] grantResults, PermissionResultListener listener) {

        // The system passes empty result arrays when a request is interrupted, so there is nothing
        // to map.
        if (grantResults.length == 0) {
            return;
        }
        // Code 34 comes from requestMissingPermissions, and its results are paired with
        // pendingPermissions by index.
        if (requestCode == 34) {
            int index = 0;
            try {
                for (; index < permissions.length; index++) {
                    // If permissions is longer than pendingPermissions, get throws
                    // IndexOutOfBoundsException and control moves to the fallback. Any listener
                    // calls already made for earlier indexes stay in effect.
                    PermissionType pt = pendingPermissions.get(index);
                    if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                        listener.onGranted(pt);
                    }
                    // Every PermissionType value is a storage kind, so any granted entry
                    // initialises ExitDialogHelper, and its initialized flag stops this from
                    // happening twice.
                    if (grantResults[index] == PackageManager.PERMISSION_GRANTED && (pt == PermissionType.WRITE || pt == PermissionType.READ || pt == PermissionType.READ_13) && !ExitDialogHelper.initialized) {
                        ExitDialogHelper.init(activity);
                    }
                }
            } catch (IndexOutOfBoundsException ex) {
                // For one, two or three results, the fallback reads only grantResults[0] and maps
                // a grant to the storage type for the running Android version, using the same
                // check order as initPermissions. A result array of any other length notifies
                // nothing.
                ex.printStackTrace();
                // fall back to first result
                if (grantResults.length == 1) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (AndroidVersion.needsMediaImagesPermission()) {
                            listener.onGranted(PermissionType.READ_13);
                        } else if (AndroidVersion.needsReadStoragePermission()) {
                            listener.onGranted(PermissionType.READ);
                        } else {
                            listener.onGranted(PermissionType.WRITE);
                        }
                    }
                } else if (grantResults.length == 2) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (AndroidVersion.needsMediaImagesPermission()) {
                            listener.onGranted(PermissionType.READ_13);
                        } else if (AndroidVersion.needsReadStoragePermission()) {
                            listener.onGranted(PermissionType.READ);
                        } else {
                            listener.onGranted(PermissionType.WRITE);
                        }
                    }
                } else if (grantResults.length == 3) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (AndroidVersion.needsMediaImagesPermission()) {
                            listener.onGranted(PermissionType.READ_13);
                        } else if (AndroidVersion.needsReadStoragePermission()) {
                            listener.onGranted(PermissionType.READ);
                        } else {
                            listener.onGranted(PermissionType.WRITE);
                        }
                    }
                }
            }
        } else if (requestCode == 33) {
            // Code 33 is the single-permission request. Only the first result is read, and
            // pendingRequestType decides which callback or message applies.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Storage grants (types 5, 1 and 0) also initialise ExitDialogHelper; notification
                // (9) and microphone (6) grants only call their listener method.
                if (pendingRequestType == 5) {
                    listener.onReadGranted();
                    if (!ExitDialogHelper.initialized) {
                        ExitDialogHelper.init(activity);
                    }
                } else if (pendingRequestType == 1) {
                    listener.onReadGranted();
                    if (!ExitDialogHelper.initialized) {
                        ExitDialogHelper.init(activity);
                    }
                } else if (pendingRequestType == 0) {
                    listener.onWriteGranted();
                    if (!ExitDialogHelper.initialized) {
                        ExitDialogHelper.init(activity);
                    }
                } else if (pendingRequestType == 9) {
                    listener.onNotificationGranted();
                } else if (pendingRequestType == 6) {
                    listener.onMicrophoneGranted();
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // A true rationale flag after a denial means the system will still show the
                // request later, so only a toast is shown. A false flag means further requests are
                // blocked, so the user is pointed to app settings instead.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0])) {
                    int type = pendingRequestType;
                    String msg = null;
                    // Any type other than 0, 1, 5, 6 or 9 leaves msg null, and no toast is shown.
                    if (type == 0 || type == 1 || type == 5) {
                        msg = "Sorry..please allow storage permission in app settings";
                    } else if (type == 6) {
                        msg = "Sorry.. Phone micro phone can not be Accessed, please allow Phone micro phone permission in app settings";
                    } else if (type == 9) {
                        msg = "please allow to send notifications in app settings";
                    }
                    if (msg != null) {
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Permanently denied
                    int type = pendingRequestType;
                    // Type 0 and types 1 or 5 get slightly different wording. An unknown type
                    // shows no dialog at all.
                    if (type == 0) {
                        showSettingsDialog(activity, "You need to allow Access to Storage to use this feature");
                    } else if (type == 1 || type == 5) {
                        showSettingsDialog(activity, "You need to allow Access to Storage to use this feature in this App");
                    } else if (type == 6) {
                        showSettingsDialog(activity, "You need to allow Access to Phone Micro Phone to use this feature ");
                    } else if (type == 9) {
                        showSettingsDialog(activity, "You need to allow to send notification to use this feature");
                    }
                }
            }
        }
    }

    // ── Internals ──

    private static void requestMissingPermissions(Activity activity, ArrayList<PermissionType> pending) {
        // Builds a string array in list order so that result indexes line up with
        // pendingPermissions, then requests everything at once under code 34.
        if (pending.size() > 0) {
            int size = pending.size();
            String[] perms = new String[size];
            for (int i = 0; i < size; i++) {
                PermissionType type = pending.get(i);
                if (type == PermissionType.READ) {
                    perms[i] = "android.permission.READ_EXTERNAL_STORAGE";
                } else if (type == PermissionType.READ_13) {
                    perms[i] = "android.permission.READ_MEDIA_IMAGES";
                } else if (type == PermissionType.WRITE) {
                    perms[i] = "android.permission.WRITE_EXTERNAL_STORAGE";
                }
            }
            ActivityCompat.requestPermissions(activity, perms, 34);
        }
    }

    private static void showRationaleDialog(final Context context, int requestType, String message) {
        // The caller must pass an Activity, because the cast throws otherwise. ensurePermission
        // always does.
        final Activity activity = (Activity) context;
        // The defaults cover type 1. Types 5 and 0 change only the permission, while 9 and 6 also
        // change the toast. An unknown type keeps READ_EXTERNAL_STORAGE but gets an empty toast.
        String perm = "android.permission.READ_EXTERNAL_STORAGE";
        String toastText = "Sorry..please allow storage permission in app settings";

        if (requestType != 1) {
            if (requestType == 5) {
                perm = "android.permission.READ_MEDIA_IMAGES";
            } else if (requestType == 0) {
                perm = "android.permission.WRITE_EXTERNAL_STORAGE";
            } else if (requestType == 9) {
                perm = "android.permission.POST_NOTIFICATIONS";
                toastText = "please allow to send notifications in app settings";
            } else if (requestType == 6) {
                perm = "android.permission.RECORD_AUDIO";
                toastText = "Sorry.. Phone micro phone can not be Accessed, please allow Phone micro phone permission in app settings";
            } else {
                toastText = "";
            }
        }

        // When there is no rationale to show, either on the first request or after further
        // requests are blocked, the system prompt is requested directly under code 33. The custom
        // dialog appears only after an earlier denial.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
            ActivityCompat.requestPermissions(activity, new String[]{perm}, 33);
            return;
        }

        // The dialog can be cancelled or closed by touching outside it. Closing it that way shows
        // no toast and makes no request, because no cancel listener is set.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        LinearLayout rootLayout = new LinearLayout(activity);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(Color.WHITE);
        LinearLayout dialogRoot = new LinearLayout(activity);
        dialogRoot.setOrientation(LinearLayout.VERTICAL);
        dialogRoot.setBackgroundColor(Color.WHITE);
        // Padding and margins are raw pixel values, so their size on screen depends on the
        // screen's density.
        dialogRoot.setPadding(20, 20, 20, 20);

        LinearLayout.LayoutParams msgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        msgParams.setMargins(0, 20, 0, 10);
        TextView tvMessage = new TextView(activity);
        tvMessage.setLayoutParams(msgParams);
        tvMessage.setTextColor(Color.BLACK);
        tvMessage.setGravity(Gravity.CENTER);
        dialogRoot.addView(tvMessage);

        LinearLayout buttonRow = new LinearLayout(activity);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        buttonRow.setBackgroundColor(Color.WHITE);
        // A weight sum of 2, with two weight-1 children of width 0, splits the row into equal
        // halves.
        buttonRow.setWeightSum(2.0f);
        LinearLayout.LayoutParams btnRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        btnRowParams.setMargins(0, 30, 0, 30);
        buttonRow.setLayoutParams(btnRowParams);

        TextView btnNotNow = new TextView(activity);
        btnNotNow.setText("Not Now");
        btnNotNow.setTextSize(20.0f);
        btnNotNow.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        btnNotNow.setTextColor(Color.parseColor("#009688"));
        btnNotNow.setGravity(Gravity.CENTER);
        btnNotNow.setTypeface(Typeface.DEFAULT_BOLD);
        buttonRow.addView(btnNotNow);

        TextView btnContinue = new TextView(activity);
        btnContinue.setText("Continue");
        btnContinue.setTextSize(20.0f);
        btnContinue.setTypeface(Typeface.DEFAULT_BOLD);
        btnContinue.setGravity(Gravity.CENTER);
        btnContinue.setTextColor(Color.parseColor("#009688"));
        btnContinue.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        buttonRow.addView(btnContinue);

        dialogRoot.addView(buttonRow);
        dialog.setContentView(dialogRoot);
        tvMessage.setText(message);
        // Copied to a final local so the anonymous listener can capture it.
        final String finalToast = toastText;

        btnNotNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // For an unknown request type this toast is empty.
                Toast.makeText(activity, finalToast, Toast.LENGTH_SHORT).show();
            }
        });

        // Continue dismisses the dialog, then DismissRetryListener requests the same permission
        // again under code 33 after 100 ms.
        btnContinue.setOnClickListener(new DismissRetryListener(dialog, activity, perm));
        dialog.show();
    }

    /**
     * OK opens the app's system settings page. Cancel has no listener, so it only closes the
     * dialog.
     */
    private static void showSettingsDialog(final Activity activity, String message) {
        new AlertDialog.Builder(activity).setMessage(message).setTitle(appName)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppSettings(activity);
                    }
                }).setNegativeButton("Cancel", null).create().show();
    }

    private static void openAppSettings(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        // Targets the details page for this package, where the user can reach its permission list,
        // and the toast shown after startActivity points them there.
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        // These flags launch settings in its own task, keep it out of the back-stack history once
        // left, and exclude it from the recents list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(intent);
        Toast.makeText(activity, "Click on Permissions", Toast.LENGTH_SHORT).show();
    }

    // ── Inner callback interface ──

    public interface PermissionCallback {
        /**
         * ensurePermission calls this only when the permission is already held or not needed. A
         * grant made through the prompt goes to PermissionResultListener instead.
         */
        void onAllowed();
    }
}
