/*
 * Checks PermissionHelper's image-permission flow under Robolectric on one set-up activity,
 * recording every callback in the ran list. With READ_MEDIA_IMAGES already granted,
 * ensurePermission must run its callback at once, with no dialog and no request. Otherwise, with
 * the rationale flag set, it shows a dialog first and asks only after Continue is tapped. A
 * granted result passed to onRequestPermissionsResult then reaches the listener's read callback
 * and sets ExitDialogHelper.initialized.
 */
package app.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.ralrodor.name.photo.editor.exitpage.ExitDialogHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
    private static final String MEDIA = Manifest.permission.READ_MEDIA_IMAGES;
    /**
     * JUnit makes a new test instance per test method, so each test gets its own resumed activity
     * and an empty ran list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> ran = new ArrayList<>();

    @Test
    public void grantedRunsCallbackAtOnce() {
        // Granting on the application's shadow makes the check pass before ensurePermission runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MEDIA);
        PermissionHelper.ensurePermission(activity, () -> ran.add("allowed"));
        assertEquals(List.of("allowed"), ran);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void notGrantedShowsRationaleContinueAsksAndGrantReachesListener() {
        // The permission stays ungranted here, and the rationale flag is set for it.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(MEDIA, true);
        PermissionHelper.ensurePermission(activity, () -> ran.add("allowed"));
        assertTrue(ran.isEmpty());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // While the dialog is up nothing is requested; the request waits for the user's answer.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, "Continue", View.FIND_VIEWS_WITH_TEXT);
        // get(0) throws if no view in the dialog shows the text, so the button label is part of
        // what is tested.
        found.get(0).performClick();
        assertFalse(dialog.isShowing());
        // The request appears only once the main looper has run the work the click posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(33, request.requestCode);
        assertArrayEquals(new String[]{MEDIA}, request.requestedPermissions);

        // Reset first, because the static flag keeps its value from any earlier test in the same
        // process.
        ExitDialogHelper.initialized = false;
        // A grant result of 0 is PackageManager.PERMISSION_GRANTED; the request code and
        // permissions are passed back exactly as the helper asked.
        PermissionHelper.onRequestPermissionsResult(activity, 33, request.requestedPermissions, new int[]{0},
                new PermissionHelper.PermissionResultListener() {
                    public void onGranted(PermissionHelper.PermissionType type) { ran.add("granted " + type); }
                    public void onReadGranted() { ran.add("read"); }
                    public void onWriteGranted() { ran.add("write"); }
                    public void onNotificationGranted() { ran.add("notification"); }
                    public void onMicrophoneGranted() { ran.add("microphone"); }
                });
        // Only onReadGranted fires on this path; neither onGranted nor the callback given to
        // ensurePermission adds an entry.
        assertEquals(List.of("read"), ran);
        // The grant also starts the exit page's download.
        assertTrue(ExitDialogHelper.initialized);
    }
}
