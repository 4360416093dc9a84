/*
 * Checks the exit page and the app list behind it: init fetches app entries and icons from the
 * local content server and writes them to an ads file, and ExitActivity reads that file to show up
 * to four app titles and icons with store links. ExitDialogHelper's static flags are cleared
 * before each test because they persist across tests in one JVM. startApp runs the permission
 * helper's init and joins the "exit-ads" thread so writing has finished. One test writes the ads
 * file by hand instead, and one stops the server so no file appears and the page finishes at once
 * with RESULT_OK.
 */
package com.ralrodor.name.photo.editor.exitpage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrodor.name.photo.editor.R;
import com.ralrodor.name.photo.editor.testing.ContentServerRule;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.permission.PermissionHelper;
import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class ExitPageTest {
    /**
     * App names in the order the server lists them and the page must show them.
     */
    private static final String[] NAMES = {"Photo Collage Maker", "Greeting Card Studio", "Sticker Camera"};

    @Rule
    public ContentServerRule server = new ContentServerRule();

    @Before
    public void reset() {
        ExitDialogHelper.initialized = false;
        ExitDialogHelper.adsWritten = false;
    }

    /** The home screen's start: with the media permission granted, PermissionHelper runs init. */
    private void startApp() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // A bare Activity is enough to host the permission helper's init.
        PermissionHelper.initPermissions(Robolectric.buildActivity(Activity.class).setup().get(), "Name Photo Editor");
        assertTrue(ExitDialogHelper.initialized);
        // Finds the background writer by its thread name and waits up to 20 s for it; if it has
        // already ended, no thread matches and nothing waits.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("exit-ads")) {
                t.join(20000);
            }
        }
    }

    /** As the home screen's back press opens it. */
    private ExitActivity openExitPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExitActivity.class);
        return Robolectric.buildActivity(ExitActivity.class, intent).setup().get();
    }

    @Test
    public void initFillsAdsFromServerAndExitPageShowsThem() throws Exception {
        startApp();
        // Also polls the written flag, up to 500 times 20 ms, about 10 s.
        for (int n = 0; n < 500 && !ExitDialogHelper.adsWritten; n++) {
            Thread.sleep(20);
        }
        JSONArray data = new JSONObject(ExitActivity.readAdsFile()).getJSONArray("data");
        assertEquals(3, data.length());
        for (int i = 0; i < 3; i++) {
            assertEquals(NAMES[i], data.getJSONObject(i).getString("app_name"));
            String icon = data.getJSONObject(i).getString("local_url");
            // Each icon is saved under the helper's prefix plus its list index.
            assertEquals(ExitDialogHelper.closeFilePrefix + i, icon);
            // The saved icon must be byte-for-byte the file the server sent, read from the
            // directory named by the stubs.content property.
            assertArrayEquals(Files.readAllBytes(Paths.get(System.getProperty("stubs.content"),
                    "storage.example/ads/icons/" + (i + 1) + ".jpg")), Files.readAllBytes(Paths.get(icon)));
        }

        ExitActivity page = openExitPage();
        assertFalse(page.isFinishing());
        int[] titles = {R.id.app_title_1, R.id.app_title_2, R.id.app_title_3, R.id.app_title_4};
        int[] images = {R.id.app_image_1, R.id.app_image_2, R.id.app_image_3};
        for (int i = 0; i < 3; i++) {
            assertEquals(NAMES[i], ((TextView) page.findViewById(titles[i])).getText().toString());
            // The saved 48 px icon, not the 64 px loading placeholder.
            assertEquals(48, ((ImageView) page.findViewById(images[i])).getDrawable().getIntrinsicWidth());
        }
        // With three entries the fourth title stays empty.
        assertEquals("", ((TextView) page.findViewById(titles[3])).getText().toString());

        page.findViewById(R.id.app_image_2).performClick();
        Intent sent = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        // Tapping the second icon opens that app's store link.
        assertEquals("market://details?id=com.example.cards", sent.getDataString());

        page.findViewById(R.id.exit).performClick();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void appWithAShortLinkIsShownAndExitStillWorks() throws Exception {
        String icon = Paths.get(System.getProperty("stubs.content"), "storage.example/ads/icons/1.jpg").toString();
        // The short https link is opened as given, as the later click checks.
        JSONObject app = new JSONObject().put("app_name", "Short Link").put("local_url", icon)
                .put("app_link", "https://ex.io/a").put("app_icon", "https://storage.example/ads/icons/1.jpg").put("version", 1);
        // The same ads file location the exit page reads on open.
        File ads = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), ".AppStudio/ads/ads.json");
        ads.getParentFile().mkdirs();
        Files.write(ads.toPath(), new JSONObject().put("data", new JSONArray().put(app)).toString().getBytes());

        ExitActivity page = openExitPage();
        assertEquals("Short Link", ((TextView) page.findViewById(R.id.app_title_1)).getText().toString());
        page.findViewById(R.id.app_image_1).performClick();
        assertEquals("https://ex.io/a", shadowOf(page).getNextStartedActivity().getDataString());
        page.findViewById(R.id.exit).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void serverDownLeavesNoAdsAndExitPageClosesAtOnce() throws Exception {
        // Stopped before init so fetching fails and no ads file is written.
        ContentServer.stop();
        startApp();
        assertFalse(new File(ExitDialogHelper.adsFilePath).exists());

        ExitActivity page = openExitPage();
        // With no ads file the page finishes during setup with RESULT_OK, so the home screen can
        // close without showing it.
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }
}
