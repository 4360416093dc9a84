/*
 * Drives BackgroundSelectionActivity under Robolectric and checks each tab's grid layout,
 * downloads, what a tap opens or returns, and the feed-version snackbar. Downloads are verified
 * against the files under the stubs.content system-property directory. Static helpers find a tab's
 * fragment by its pager tag and force its RecyclerView to lay out so a cell's holder exists. They
 * also poll with await, which both sleeps and advances the main looper so background downloads and
 * posted UI work both progress. Arrays indexed by tab (0 to 3) give titles, storage folders,
 * served subfolders, bundled and remote counts, and the first three tabs' last bundled drawable.
 */
package com.ralrodor.name.photo.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ralrodor.name.photo.editor.testing.ContentServerRule;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The background picker's four tabs (Art, Background, Pattern, Birthday) over the content-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundPickerTest {
    private static final String[] TITLES = {"Art", "Background", "Pattern", "Birthday"};
    /**
     * Folder names under NameArt into which each tab's downloads are expected to land.
     */
    private static final String[] FOLDERS = {".Art Frames", ".Background Frames", ".Pattern Frames", ".Birthday Greetings"};
    /**
     * Subfolder of the stubs.content directory per tab; a downloaded file must match the
     * same-named file there byte for byte.
     */
    private static final String[] SERVED = {"frames.example/images", "media.example/background",
            "patterns.example/pattern", "storage.example/greetings/birthday"};
    /**
     * Items per tab shipped with the app, which show no download icon; Birthday has none, so its
     * grid starts with server items.
     */
    private static final int[] BUNDLED = {24, 24, 24, 0};
    /**
     * Items per tab that come from the feed and show a download icon until fetched.
     */
    private static final int[] REMOTE = {18, 22, 18, 4};
    /**
     * Drawable of the last bundled item on each of the first three tabs, the cell at
     * pos(BUNDLED[tab] - 1); Birthday has no entry.
     */
    private static final int[] LAST_BUNDLED = {R.drawable.blue_red_paint_background,
            R.drawable.roses_with_stars_background_image, R.drawable.starts_on_pink_color_background_image};

    @Rule
    public ContentServerRule server = new ContentServerRule();

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // The static flag outlives one activity, so it is reset to keep tests independent of
        // order.
        BackgroundSelectionActivity.sIsBirthdayVisible = false;
    }

    /**
     * Polls up to 3000 rounds: each sleeps 10 ms of real time so worker threads progress, then
     * runs 10 ms of main-looper time so their posted results land. After about 30 s the final
     * assert fails the test.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(done.getAsBoolean());
    }

    private static Intent picker() {
        return new Intent(RuntimeEnvironment.getApplication(), BackgroundSelectionActivity.class);
    }

    /** Starts the picker and waits until the feed is read and all four grids are filled. */
    private static BackgroundSelectionActivity open(Intent intent) throws InterruptedException {
        // setup() takes the activity through create, start and resume; the grids fill later, once
        // the feed is read.
        BackgroundSelectionActivity a = Robolectric.buildActivity(BackgroundSelectionActivity.class, intent).setup().get();
        await(() -> {
            for (int tab = 0; tab < 4; tab++) {
                // A tab counts as ready only when its fragment has a view and its grid an adapter.
                if (grid(a, tab) == null || grid(a, tab).getAdapter() == null) {
                    return false;
                }
            }
            return true;
        });
        return a;
    }

    private static Fragment fragment(BackgroundSelectionActivity a, int tab) {
        // Uses the tag a FragmentPagerAdapter gives the page at this position in pager1; null when
        // that fragment isn't in the manager.
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager1 + ":" + tab);
    }

    private static RecyclerView grid(BackgroundSelectionActivity a, int tab) {
        Fragment f = fragment(a, tab);
        // Null while the fragment or its view is missing, which the await loops treat as not
        // ready.
        return f == null || f.getView() == null ? null : f.getView().findViewById(R.id.crowns_gridview);
    }

    /** The cell at grid position i, scrolled into view and bound. */
    private static View cell(RecyclerView grid, int i) {
        // Scrolling only marks the target; the explicit measure and layout at a fixed 320 x 470
        // make RecyclerView bind the holder now, so the lookup has something to return.
        grid.scrollToPosition(i);
        grid.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(470, MeasureSpec.EXACTLY));
        grid.layout(0, 0, 320, 470);
        return grid.findViewHolderForAdapterPosition(i).itemView;
    }

    private static void tap(RecyclerView grid, int i) {
        // The click listener sits on the image inside the cell, not on the cell's root.
        cell(grid, i).findViewById(R.id.iv_gridview_sticker_item).performClick();
    }

    /** Grid position of the k-th item: an ad slot follows every eight items. */
    private static int pos(int k) {
        // Worked: items 0 to 7 sit at positions 0 to 7, position 8 is an ad, item 8 is at 9; item
        // 24, the first server item on the first three tabs, is at 24 + 3 = 27.
        return k + k / 8;
    }

    private static File folder(int tab) {
        return new File(EditorResources.getStorageDirectory(RuntimeEnvironment.getApplication()) + "/NameArt/" + FOLDERS[tab]);
    }

    private static Set<String> images(File dir) {
        // A set of .jpg names, so before and after snapshots can be subtracted regardless of
        // list() order.
        return new HashSet<>(Arrays.asList(dir.list((d, name) -> name.endsWith(".jpg"))));
    }

    /** Taps the server item at grid position i and waits until its download has replaced it. */
    private static File download(RecyclerView grid, int tab, int i) throws Exception {
        // Snapshot first so the one new file can be told apart from earlier downloads.
        Set<String> before = images(folder(tab));
        tap(grid, i);
        // The download icon going away marks the end of the download.
        await(() -> cell(grid, i).findViewById(R.id.download_ic).getVisibility() == View.GONE);
        Set<String> added = images(folder(tab));
        added.removeAll(before);
        // The tap must save exactly one new .jpg.
        assertEquals(1, added.size());
        File file = new File(folder(tab), added.iterator().next());
        assertArrayEquals(Files.readAllBytes(Paths.get(System.getProperty("stubs.content"), SERVED[tab], file.getName())),
                Files.readAllBytes(file.toPath()));
        // The new_card_view badge must show on the freshly downloaded cell.
        assertEquals(View.VISIBLE, cell(grid, i).findViewById(R.id.new_card_view).getVisibility());
        return file;
    }

    @Test
    public void eachTabListsBundledAndServerItemsWithAnAdEveryNinthPlace() throws Exception {
        BackgroundSelectionActivity a = open(picker());
        SmartTabLayout tabs = a.findViewById(R.id.tabLayout_stickers);
        for (int tab = 0; tab < 4; tab++) {
            // Tab order and titles must follow TITLES.
            assertEquals(TITLES[tab], ((TextView) tabs.getTabAt(tab)).getText().toString());
            RecyclerView grid = grid(a, tab);
            int items = 0;
            for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
                View cell = cell(grid, i);
                // Every ninth position is an ad: 8, 17, 26 and so on.
                boolean ad = i % 9 == 8;
                // View type 1 marks an ad cell and 0 an image cell.
                assertEquals("tab " + tab + " cell " + i, ad ? 1 : 0, grid.getAdapter().getItemViewType(i));
                if (ad) {
                    TextView headline = cell.findViewById(R.id.ad_headline);
                    assertTrue("tab " + tab + " ad slot " + i, headline != null && "Test ad".contentEquals(headline.getText()));
                } else {
                    // items counts image cells only; the first BUNDLED[tab] show no download icon
                    // and every later one does.
                    assertEquals("tab " + tab + " cell " + i, items++ < BUNDLED[tab] ? View.GONE : View.VISIBLE,
                            cell.findViewById(R.id.download_ic).getVisibility());
                }
            }
            // Worked for tab 0: 24 + 18 = 42 image cells; Birthday has 0 + 4, and with only four
            // positions no ad may appear.
            assertEquals(BUNDLED[tab] + REMOTE[tab], items);
        }
    }

    @Test
    public void bundledItemOpensEditorServerItemDownloadsThenOpensIt() throws Exception {
        BackgroundSelectionActivity a = open(picker());
        for (int tab = 0; tab < 4; tab++) {
            RecyclerView grid = grid(a, tab);
            // Walks only the server items, from index BUNDLED[tab] upward.
            for (int k = BUNDLED[tab]; k < BUNDLED[tab] + REMOTE[tab]; k++) {
                File file = download(grid, tab, pos(k));
                // Downloading alone must not open the editor.
                assertNull(shadowOf(a).getNextStartedActivity());
                // A second tap on the now-local item opens DesignActivity with the saved file's
                // path.
                tap(grid, pos(k));
                Intent design = shadowOf(a).getNextStartedActivity();
                assertEquals(DesignActivity.class.getName(), design.getComponent().getClassName());
                assertEquals(file.getAbsolutePath(), design.getStringExtra("selected_imagePath"));
            }
            // Every file the tab lists is served, and every served file is listed.
            assertEquals(images(Paths.get(System.getProperty("stubs.content"), SERVED[tab]).toFile()), images(folder(tab)));
        }
        // Only the first three tabs have bundled items; a bundled tap passes the drawable id and
        // no path.
        for (int tab = 0; tab < 3; tab++) {
            tap(grid(a, tab), pos(BUNDLED[tab] - 1));
            Intent design = shadowOf(a).getNextStartedActivity();
            assertEquals(LAST_BUNDLED[tab], design.getIntExtra("selected_image", -1));
            assertFalse(design.hasExtra("selected_imagePath"));
        }
        // Opened from a plain intent, the picker finishes after starting the editor.
        assertTrue(a.isFinishing());
    }

    @Test
    public void openedByTheEditorATapReturnsTheChoice() throws Exception {
        DesignActivity editor = Robolectric.buildActivity(DesignActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                DesignActivity.class).putExtra("selected_image", LAST_BUNDLED[0])).setup().get();
        // bg_LL starts the picker for a result with request code 12.
        editor.findViewById(R.id.bg_LL).performClick();
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(12, request.requestCode);
        shadowOf(editor).getNextStartedActivity(); // the same start, off the plain list
        // The picker opens with the editor's own intent, and in that case returns its choice
        // instead of starting DesignActivity.
        BackgroundSelectionActivity a = open(request.intent);
        for (int tab = 0; tab < 4; tab++) {
            RecyclerView grid = grid(a, tab);
            String path = null;
            if (tab == 3) {
                // Birthday has no bundled items, so its first server item is downloaded before the
                // tap that chooses it.
                path = download(grid, tab, 0).getAbsolutePath();
            }
            // Each tap sets a new result; the asserts after it read that latest one.
            tap(grid, pos(tab == 3 ? 0 : BUNDLED[tab] - 1));
            assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
            Intent choice = shadowOf(a).getResultIntent();
            // -1 is the getIntExtra default, so the Birthday result carries no drawable id, only
            // the path.
            assertEquals(tab == 3 ? -1 : LAST_BUNDLED[tab], choice.getIntExtra("selected_image", -1));
            assertEquals(path, choice.getStringExtra("selected_imagePath"));
        }
        // In this mode nothing is started; the picker only sets its result and finishes.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aTabWhoseViewIsMadeAgainStillDownloadsInPlace() throws Exception {
        BackgroundSelectionActivity a = open(picker());
        for (int tab = 0; tab < 4; tab++) {
            final int t = tab;
            // Detach then attach with commitNow tears down and rebuilds the fragment's view at
            // once, giving a new grid and adapter.
            a.getSupportFragmentManager().beginTransaction().detach(fragment(a, tab)).commitNow();
            a.getSupportFragmentManager().beginTransaction().attach(fragment(a, tab)).commitNow();
            await(() -> grid(a, t) != null && grid(a, t).getAdapter() != null);
            // The download must still land in the rebuilt view's cell, icon hidden and badge
            // shown.
            download(grid(a, tab), tab, pos(BUNDLED[tab]));
        }
        // Downloads alone never finish the picker or start the editor.
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void aDownloadCutShortLeavesNoFileSaysSoAndCanBeTriedAgain() throws Exception {
        BackgroundSelectionActivity a = open(picker());
        for (int tab = 0; tab < 4; tab++) {
            RecyclerView grid = grid(a, tab);
            int i = pos(BUNDLED[tab]);
            // The first served item's file is on a full disk: its first write fails.
            Path file = Files.createSymbolicLink(folder(tab).toPath().resolve(tab == 3 ? "1.jpg" : "25.jpg"),
                    Paths.get("/dev/full"));
            // Snapshot the toast count so only a toast shown after the tap counts.
            final int shown = ShadowToast.shownToastCount();
            tap(grid, i);
            await(() -> ShadowToast.shownToastCount() > shown);
            assertEquals("Something Went Wrong Please Try Again", ShadowToast.getTextOfLatestToast());
            // NOFOLLOW_LINKS checks the link itself, so the failed download must have removed the
            // link, not merely left a missing target.
            assertFalse(Files.exists(file, LinkOption.NOFOLLOW_LINKS));
            // The item stays undownloaded and still offers the download icon.
            assertEquals(View.VISIBLE, cell(grid, i).findViewById(R.id.download_ic).getVisibility());
            // The retry must now save a normal file matching the served bytes.
            download(grid, tab, i);
        }
    }

    private static boolean snackbarShown(Activity a) {
        // snackbar_text is the text view inside a Material Snackbar; it is absent until one is
        // shown.
        View bar = a.findViewById(R.id.snackbar_text);
        // isShown also needs every ancestor visible, so a dismissed bar reads false.
        return bar != null && bar.isShown();
    }

    @Test
    public void newFeedVersionShowsSnackbarAndDismissHidesItForThatVersion() throws Exception {
        File nameArt = new File(EditorResources.getStorageDirectory(RuntimeEnvironment.getApplication()) + "/NameArt");
        assertTrue(nameArt.mkdirs()); // left by an earlier run: the snackbar is offered only then
        BackgroundSelectionActivity a = open(picker());
        await(() -> snackbarShown(a));
        // The snackbar's action button dismisses it.
        a.findViewById(R.id.snackbar_action).performClick();
        await(() -> !snackbarShown(a));

        // Reopened with the same feed version, the picker must stay silent after that dismissal.
        BackgroundSelectionActivity same = open(picker());
        // Two seconds of looper time give a snackbar every chance to appear before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(snackbarShown(same));

        // The feed's version 1 is newer than a cached version 0.
        Files.write(Paths.get(nameArt.getPath(), ".Birthday Greetings", "birthday.txt"), "{\"version_number\":0}".getBytes());
        // With the cached version lowered, the next picker offers the snackbar again.
        BackgroundSelectionActivity newer = open(picker());
        await(() -> snackbarShown(newer));
    }
}
