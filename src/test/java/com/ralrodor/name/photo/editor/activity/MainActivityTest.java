/*
 * Launches the app's home activity through the package manager's launch intent and checks its
 * buttons, the intents they send, the permission request, a native ad, the greetings badge driven
 * by stored JSON files, and the exit flow. ContentServerRule starts a local content server before
 * each test and stops it after. setUp registers a MediaStore provider and makes RxJava's io work
 * run on the subscribing thread, so feed and gallery results are already applied when launch
 * returns. launch builds and resumes the activity, then advances the main looper by a second,
 * which also delivers the native ad posted there. The first test also draws the whole window to
 * target/start.png.
 */
package com.ralrodor.name.photo.editor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralrodor.name.photo.editor.BackgroundSelectionActivity;
import com.ralrodor.name.photo.editor.CreationsDisplay;
import com.ralrodor.name.photo.editor.EditorResources;
import com.ralrodor.name.photo.editor.R;
import com.ralrodor.name.photo.editor.exitpage.ExitActivity;
import com.ralrodor.name.photo.editor.exitpage.ExitDialogHelper;
import com.ralrodor.name.photo.editor.testing.ContentServerRule;
import com.ralrodor.name.photo.editor.testing.MediaStoreStub;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** The home screen, started as the launcher starts it; the start command's picture is target/start.png. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public ContentServerRule server = new ContentServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Registers the provider under the MediaStore authority so the activity's image queries
        // reach it.
        MediaStoreStub.install();
        // The feed fetch and the gallery query run where they are subscribed, so their effects are
        // done when the call returns.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        // Restores RxJava's real schedulers so other test classes in the same JVM are not left on
        // the trampoline.
        RxJavaPlugins.reset();
    }

    private MainActivity launch() throws Exception {
        // Resolving the launcher entry checks that MainActivity is what the launcher starts; the
        // cast in the next steps throws if it is not.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> home = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        MainActivity activity = (MainActivity) Robolectric.buildActivity(home, launcher).setup().get();
        // One second of looper time runs posted and delayed tasks due by then, including the ad
        // loader's answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /**
     * Returns the next intent the activity started, or null if the click started none.
     */
    private Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void launchShowsButtonsAsksPermissionAndShowsAd() throws Exception {
        MainActivity home = launch();
        for (int id : new int[]{R.id.start_frame_layout, R.id.creations_frame_layout, R.id.rate_us_button_layout,
                R.id.more_button_layout, R.id.share_button_layout}) {
            assertTrue(home.findViewById(id).isShown());
        }
        // No permission was granted in this test, so launch must have asked for it, with request
        // code 34.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(34, asked.requestCode);
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, asked.requestedPermissions[0]);

        assertEquals(View.GONE, home.findViewById(R.id.blocker_layout).getVisibility());
        TextView headline = home.findViewById(R.id.ad_headline);
        // The headline comes from the native ad that AdLoader posts to the main looper.
        assertEquals("Test ad", headline.getText().toString());
        assertTrue(headline.isShown());

        View screen = home.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory; mkdirs makes sure target exists.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void startOpensBackgroundPickerAndMyCreationsOpensCreations() throws Exception {
        // Granted before launch, so the home screen finds the permission already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        MainActivity home = launch();
        assertEquals(BackgroundSelectionActivity.class.getName(),
                click(home, R.id.start_frame_layout).getComponent().getClassName());
        assertEquals(CreationsDisplay.class.getName(),
                click(home, R.id.creations_frame_layout).getComponent().getClassName());
    }

    @Test
    public void rateMoreAppsAndShareSendTheirIntents() throws Exception {
        MainActivity home = launch();
        Intent rate = click(home, R.id.rate_us_button_layout);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(home.getString(R.string.app_url), rate.getDataString());
        Intent more = click(home, R.id.more_button_layout);
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(home.getString(R.string.more_apps), more.getDataString());
        Intent chooser = click(home, R.id.share_button_layout);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A chooser carries the intent it offers under EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.ralrodor.name.photo.editor"));
    }

    private static void write(File file, String text) throws Exception {
        // Creates missing parent folders so writes into fresh app storage succeed.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void newFeedVersionWritesBirthdayFileAndBadgeFollowsClickState() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        String dir = EditorResources.getStorageDirectory(app) + "/NameArt";
        File birthday = new File(dir + "/.Birthday Greetings/birthday.txt");
        // A previous run: version 0 stored, its greetings already seen.
        write(birthday, "{\"version_number\":0}");
        write(new File(dir + "/Start"), "{\"clicked\":\"true\"}");

        // The feed now reports version 1, so launch must rewrite the file with version 1 and 4
        // greeting entries and show the badge.
        MainActivity home = launch();
        JSONObject stored = new JSONObject(new String(Files.readAllBytes(birthday.toPath()), StandardCharsets.UTF_8));
        assertEquals(1, stored.getInt("version_number"));
        assertEquals(4, stored.getJSONArray("data").length());
        assertEquals("https://storage.example/greetings/birthday/icons/2.jpg",
                stored.getJSONArray("data").getJSONObject(1).getString("icon_link"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.greetings_newTextView).getVisibility());

        // Same version, not yet clicked: the badge stays; opening the picker marks it seen.
        home = launch();
        assertEquals(View.VISIBLE, home.findViewById(R.id.greetings_newTextView).getVisibility());
        click(home, R.id.start_frame_layout);
        assertEquals(View.GONE, home.findViewById(R.id.greetings_newTextView).getVisibility());
        // A third launch reads the stored click state and keeps the badge hidden.
        assertEquals(View.GONE, launch().findViewById(R.id.greetings_newTextView).getVisibility());
    }

    @Test
    public void firstLaunchGrantThenBackOpensExitPageWithAppsAndExitFinishesHome() throws Exception {
        // These static flags outlive a test in the same JVM, so they are cleared before launch.
        ExitDialogHelper.initialized = false;
        ExitDialogHelper.adsWritten = false;
        MainActivity home = launch();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // The grant results array is all zeros, and PERMISSION_GRANTED is 0, so every permission
        // is reported as granted.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        // Polls up to 500 times 20 ms, about 10 s, for the ads file to be written in the
        // background.
        for (int n = 0; n < 500 && !ExitDialogHelper.adsWritten; n++) {
            Thread.sleep(20);
        }
        // Back does not finish the home screen; it starts the exit page for a result with request
        // code 40.
        home.onBackPressed();
        ShadowActivity.IntentForResult exitPage = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ExitActivity.class.getName(), exitPage.intent.getComponent().getClassName());
        assertEquals(40, exitPage.requestCode);
        assertFalse(home.isFinishing());

        ExitActivity page = Robolectric.buildActivity(ExitActivity.class, exitPage.intent).setup().get();
        assertFalse(page.isFinishing());
        assertEquals("Photo Collage Maker", ((TextView) page.findViewById(R.id.app_title_1)).getText().toString());
        page.findViewById(R.id.exit).performClick();
        // Hands the page's result code and intent back to the home screen, which must then finish.
        shadowOf(home).receiveResult(exitPage.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertTrue(home.isFinishing());
    }
}
