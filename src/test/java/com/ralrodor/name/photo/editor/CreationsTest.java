/*
 * Exercises the creations grid (CreationsDisplay) and the share screen (MyShareActivity) with
 * native graphics, so helpers can read drawn pixels to tell which saved image a view shows.
 * MediaStoreStub holds the images: saveDesigns adds three solid-coloured designs to the app's
 * album plus one newer image in another album. shown reduces a view's centre pixel to a pure
 * colour for comparison. waitFor polls by sleeping and advancing the main looper so background
 * loads and decoding can finish. The pager helpers find the page at rest, pick out the indicator's
 * odd dot, and swipe or settle by driving fake drags and computeScroll frame by frame.
 */
package com.ralrodor.name.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.squareup.picasso.PicassoProvider;
import com.ralrodor.name.photo.editor.activity.MainActivity;
import com.ralrodor.name.photo.editor.application.NameArtApplication;
import com.ralrodor.name.photo.editor.testing.MediaStoreStub;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import media.MediaItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The creations grid, the share screen in both modes and its full-screen view. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreationsTest {
    /**
     * Colours of the saved designs in save order: 0.jpg red, 1.jpg green, 2.jpg blue.
     */
    private static final int[] COLOURS = {Color.RED, Color.GREEN, Color.BLUE};
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Installed before each test, ahead of any activity that queries images.
        MediaStoreStub.install();
        // Picasso's provider is set up by hand under the app-specific authority, so the screens
        // under test can use Picasso.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.ralrodor.name.photo.editor.com.squareup.picasso");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Up to 500 rounds of 10 ms real sleep plus 50 ms of main-looper time: about 5 s of wall time
     * and 25 s of looper time before the final assert fails.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    /** Designs saved in the app's album as MediaFileHelper saves them, red oldest; returns their Uris newest first. */
    private List<String> saveDesigns() throws Exception {
        List<String> uris = new ArrayList<>();
        // Newest of all but outside the app's album, so the grid must leave it out; it also stays
        // in the store after every design is deleted.
        MediaStoreStub.insertImage("Camera", "other.jpg", 5000, Color.WHITE);
        for (int i = 0; i < COLOURS.length; i++) {
            // Inserting at index 0 reverses the order, so the list ends blue, green, red, the
            // grid's expected newest-first order.
            uris.add(0, MediaStoreStub.insertImage(app.getString(R.string.app_name), i + ".jpg", 1000 + i, COLOURS[i]).toString());
        }
        return uris;
    }

    /** The colour (one of COLOURS, or WHITE/BLACK) shown at the middle of a view. */
    private static int shown(View view) {
        // An unlaid-out view gives 0, which matches no expected colour, so waitFor keeps polling.
        if (view.getWidth() == 0) {
            return 0;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Only the centre pixel is read, so borders or padding around the image don't count.
        int c = bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
        // Each channel is snapped at 128, so a filtered pixel such as (230, 20, 10) becomes
        // Color.RED.
        return Color.rgb(Color.red(c) > 128 ? 255 : 0, Color.green(c) > 128 ? 255 : 0, Color.blue(c) > 128 ? 255 : 0);
    }

    private CreationsDisplay openCreations() throws InterruptedException {
        CreationsDisplay cd = Robolectric.buildActivity(CreationsDisplay.class).setup().get();
        // The progress bar hides once the first load finishes.
        waitFor(() -> cd.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return cd;
    }

    private static View item(Activity cd, int position) {
        RecyclerView grid = cd.findViewById(R.id.creation_recycle);
        // A holder exists only for positions the grid has laid out.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View cell(Activity cd, int position) {
        return item(cd, position).findViewById(R.id.creations_card_view);
    }

    private static int cellColour(Activity cd, int position) {
        return shown(cell(cd, position).findViewById(R.id.creation_imageView));
    }

    private static int count(Activity cd) {
        RecyclerView grid = cd.findViewById(R.id.creation_recycle);
        // 0 while no adapter is attached.
        return grid.getAdapter() == null ? 0 : grid.getAdapter().getItemCount();
    }

    private int rows() {
        // Counts every image row, the one outside the app's album included.
        try (Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void gridListsSavedDesignsNewestFirstWithBanner() throws Exception {
        CreationsDisplay empty = openCreations();
        // With nothing saved, the grid shows the empty message and no items.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.no_images).getVisibility());
        assertEquals(0, count(empty));

        saveDesigns();
        // Consent and a 320 px screen width are set before the second grid opens; the banner is
        // checked only on that screen.
        NameArtApplication.getInstance().getConsentHelper().requestConsent(empty, error -> { });
        NameArtApplication.getInstance().getAdHelper().setScreenWidth(320);
        idle();
        CreationsDisplay cd = openCreations();
        assertEquals(View.GONE, cd.findViewById(R.id.no_images).getVisibility());
        assertEquals(3, count(cd));
        // Newest first: blue, saved last, at 0 and red at 2; the white image from the other album
        // is absent.
        waitFor(() -> cellColour(cd, 0) == Color.BLUE && cellColour(cd, 1) == Color.GREEN && cellColour(cd, 2) == Color.RED);
        ViewGroup slot = cd.findViewById(R.id.ad_view_container);
        // The banner is added to the container asynchronously, hence the wait.
        waitFor(() -> slot.getChildCount() == 1);
        AdView banner = (AdView) slot.getChildAt(0);
        // The ad view's first child carries the banner text.
        assertEquals("Test banner ad", ((TextView) banner.getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void gridTurnedMidLoadOrBackAfterProcessDeathShowsAllDesigns() throws Exception {
        saveDesigns();
        // Other work holds the single worker, so the screen turns before its first load has run.
        CountDownLatch busy = new CountDownLatch(1);
        AsyncRunner.execute(new AsyncRunner.AsyncCallback<Void>() {
            @Override
            public Void doInBackground() {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                    // An interrupted wait fails the test rather than letting the worker go early.
                    throw new AssertionError(e);
                }
                return null;
            }
        });
        ActivityController<CreationsDisplay> turned = Robolectric.buildActivity(CreationsDisplay.class).setup();
        // recreate() replaces the activity while its first load is still queued behind the blocked
        // task.
        turned.recreate();
        // Releasing the latch lets the queued loads run.
        busy.countDown();
        // turned.get() now returns the recreated activity, which must still receive all three
        // designs.
        waitFor(() -> count(turned.get()) == 3);

        // A new process has no cached lists.
        Bundle saved = new Bundle();
        // The recreated screen's saved state is what a new process would restore from.
        turned.saveInstanceState(saved);
        CreationCache.sInstance = null;
        // With the cache cleared, the restored grid must load from the store again.
        CreationsDisplay back = Robolectric.buildActivity(CreationsDisplay.class).setup(saved).get();
        waitFor(() -> count(back) == 3);
        waitFor(() -> cellColour(back, 0) == Color.BLUE);
    }

    /** Taps a cell as the user does; returns the share screen's intent, with the list and position the grid sent. */
    private static Intent tap(CreationsDisplay cd, int position) {
        cell(cd, position).performClick();
        // peek reads the intent; the get call below then removes the request so later checks start
        // clean.
        Intent intent = shadowOf(cd).peekNextStartedActivityForResult().intent;
        // 12345 is the request code the grid opens the share screen with.
        assertEquals(12345, shadowOf(cd).getNextStartedActivityForResult().requestCode);
        assertEquals(MyShareActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void longPressSelectsAndDeleteRemovesFromMediaStoreAndGrid() throws Exception {
        List<String> uris = saveDesigns();
        CreationsDisplay cd = openCreations();
        TextView selected = cd.findViewById(R.id.delete_count);
        // performLongClick returns true when the listener handled the press; this starts selection
        // with this cell.
        assertTrue(cell(cd, 0).performLongClick());
        assertEquals(View.VISIBLE, cd.findViewById(R.id.delete_pics).getVisibility());
        assertEquals("1", selected.getText().toString());
        // The selection tick appears only after the looper runs, which rebinds the cell.
        idle();
        assertEquals(View.VISIBLE, item(cd, 0).findViewById(R.id.done_image_view).getVisibility());
        // In selection mode a plain tap adds a cell instead of opening it.
        cell(cd, 2).performClick();
        assertEquals("2", selected.getText().toString());
        cell(cd, 1).performClick();
        // A second tap on the same cell takes it back out, so the count returns to 2.
        cell(cd, 1).performClick();
        assertEquals("2", selected.getText().toString());

        // Cancel clears the selection: a tap then opens the image again.
        cd.findViewById(R.id.cancel_image_view).performClick();
        // 300 ms of looper time lets the cancel's posted work finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, selected.getVisibility());
        assertEquals(View.VISIBLE, cd.findViewById(R.id.text_creation).getVisibility());
        tap(cd, 0);

        // Two selected: delete asks, yes goes through the system's delete request, which the user grants.
        cell(cd, 0).performLongClick();
        cell(cd, 2).performClick();
        cd.findViewById(R.id.delete_pics).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.yes).performClick();
        idle();
        // With two selected, deletion goes through an IntentSender started for result with request
        // code 40047.
        IntentSenderRequest request = shadowOf(cd).getLastIntentSenderRequest();
        assertNotNull(request);
        assertEquals(40047, request.requestCode);
        ClipData asked = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent().getClipData();
        // The request lists the two selected Uris in grid order: blue at 0, then red at 2.
        assertEquals(2, asked.getItemCount());
        assertEquals(uris.get(0), asked.getItemAt(0).getUri().toString());
        assertEquals(uris.get(2), asked.getItemAt(1).getUri().toString());
        for (int i = 0; i < asked.getItemCount(); i++) {
            // The test removes the rows itself, as the system would once the user agrees.
            app.getContentResolver().delete(asked.getItemAt(i).getUri(), null, null);
        }
        // The OK result tells the grid the deletion happened, and it drops those cells.
        shadowOf(cd).callOnActivityResult(40047, Activity.RESULT_OK, null);
        idle();
        // Only green is left.
        assertEquals(1, count(cd));
        waitFor(() -> cellColour(cd, 0) == Color.GREEN);
        assertEquals(View.GONE, selected.getVisibility());

        // One selected: yes deletes it at once.
        cell(cd, 0).performLongClick();
        cd.findViewById(R.id.delete_pics).performClick();
        // With one item selected, yes deletes it without the system request.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        idle();
        assertEquals(0, count(cd));
        // The other album's image is the only row left.
        assertEquals(1, rows());
        assertEquals(View.VISIBLE, cd.findViewById(R.id.no_images).getVisibility());
    }

    /** Clicks a share button; returns the ACTION_SEND it started (unwrapped from a chooser), or null. */
    private static Intent share(Activity activity, int button) {
        activity.findViewById(button).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // A chooser is unwrapped to the ACTION_SEND it carries, so both forms are checked the same
        // way.
        if (started != null && Intent.ACTION_CHOOSER.equals(started.getAction())) {
            started = started.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        if (started != null) {
            assertEquals(Intent.ACTION_SEND, started.getAction());
        }
        return started;
    }

    @Test
    public void newDesignShowsSharesExpandsAndGoesHome() throws Exception {
        // Started as DesignActivity's save starts it.
        MediaItem design = new MediaItem();
        // A green design in the app's album, the only image this share screen is given.
        design.setUri(MediaStoreStub.insertImage(app.getString(R.string.app_name), "1.jpg", 1000, Color.GREEN).toString());
        design.setFileName("1.jpg");
        Intent intent = new Intent(app, MyShareActivity.class).putExtra("media_object", design).putExtra("isFrom", true);
        MyShareActivity msa = Robolectric.buildActivity(MyShareActivity.class, intent).setup().get();
        waitFor(() -> shown(msa.findViewById(R.id.share_image_view)) == Color.GREEN);
        // In this mode the screen shows a single image, not the pager.
        assertEquals(View.GONE, msa.findViewById(R.id.viewpager).getVisibility());

        int[] buttons = {R.id.face_book_constraint_layout, R.id.whats_app_constraint_layout, R.id.inst_constraint_layout, R.id.twitter_constraint_layout};
        String[] packages = {"com.facebook.katana", "com.whatsapp", "com.instagram.android", "com.twitter.android"};
        String[] names = {"Facebook", "WhatsApp", "Instagram", "Twitter"};
        for (int i = 0; i < buttons.length; i++) {
            // Each app button starts nothing while its package is missing, and says why in a
            // toast.
            assertNull(share(msa, buttons[i]));
            assertEquals(names[i] + " is not currently installed on your phone", ShadowToast.getTextOfLatestToast());
            PackageInfo info = new PackageInfo();
            info.packageName = packages[i];
            // Once the package is installed, the same button sends the design straight to it.
            shadowOf(app.getPackageManager()).installPackage(info);
            Intent sent = share(msa, buttons[i]);
            assertEquals(packages[i], sent.getPackage());
            // EXTRA_STREAM carries the design's Uri.
            assertEquals(design.getUri(), sent.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        }
        Intent more = share(msa, R.id.more_constraint_layout);
        // More names no package, leaving the choice of app to the system.
        assertNull(more.getPackage());
        assertEquals(design.getUri(), more.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        msa.findViewById(R.id.expand_image_share).performClick();
        idle();
        // The full-screen view is a fragment placed in the activity's content container.
        ExpandImageFragment full = (ExpandImageFragment) msa.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertNotNull(full);
        TouchImageView zoomable = full.getView().findViewById(R.id.share_image_view);
        assertEquals(View.VISIBLE, zoomable.getVisibility());
        assertEquals(Color.GREEN, shown(zoomable));
        // Back first pops the full-screen fragment without finishing the activity.
        msa.onBackPressed();
        idle();
        assertNull(msa.getSupportFragmentManager().findFragmentById(android.R.id.content));
        assertFalse(msa.isFinishing());

        // Home starts MainActivity and finishes this screen.
        msa.findViewById(R.id.home).performClick();
        Intent home = shadowOf(msa).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(msa.isFinishing());
    }

    /** The page the pager rests on. */
    private static View pagerPage(LoopingViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Only a page at rest has its left edge exactly at the pager's scroll offset;
            // mid-swipe none does, and null is returned.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    /** The colour of the page the pager rests on. */
    private static int page(LoopingViewPager pager) {
        View page = pagerPage(pager);
        // 0 while no page is at rest, so waitFor keeps polling through a swipe.
        return page == null ? 0 : shown(page);
    }

    /** The dot drawn apart from the rest, counted from the left; every dot shows on the screen's white. */
    private static int dot(PageIndicatorView indicator, int dots) {
        Bitmap bitmap = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
        // A white background makes only the dots' pixels differ from it.
        bitmap.eraseColor(Color.WHITE);
        indicator.draw(new Canvas(bitmap));
        int y = bitmap.getHeight() / 2;
        List<Integer> shown = new ArrayList<>();
        for (int x = 0; x < bitmap.getWidth(); x++) {
            int start = x;
            // Each run of non-white pixels along the middle row is one dot; its middle pixel gives
            // its colour.
            while (x < bitmap.getWidth() && bitmap.getPixel(x, y) != Color.WHITE) {
                x++;
            }
            if (x > start) {
                shown.add(bitmap.getPixel((start + x) / 2, y));
            }
        }
        // The number of dots must match the count the caller expects.
        assertEquals(dots, shown.size());
        for (int i = 0; i < dots; i++) {
            // Compares each dot with both neighbours, wrapping at the ends: for colours A, B, A
            // the odd one is index 1; for two dots A, B index 0 is returned.
            if (!shown.get(i).equals(shown.get((i + 1) % dots)) && !shown.get(i).equals(shown.get((i + dots - 1) % dots))) {
                return i;
            }
        }
        // -1 when all dots look alike.
        return -1;
    }

    /** A finger swipe of most of a page, towards the next page (1) or the previous one (-1). */
    private static void swipe(LoopingViewPager pager, int towards) throws InterruptedException {
        // beginFakeDrag returns false while a real drag is under way.
        assertTrue(pager.beginFakeDrag());
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Six steps of a tenth of the width each move 60% of a page; a negative offset moves
            // content left, towards the next page. At 320 px wide that is six drags of -32 px for
            // towards = 1.
            pager.fakeDragBy(-towards * pager.getWidth() / 10f);
        }
        // Ending the drag lets the pager choose a page from distance and speed; settle then runs
        // its scroll to rest.
        pager.endFakeDrag();
        settle(pager);
    }

    private static void settle(LoopingViewPager pager) {
        // 60 frames of 16 ms, close to a second of animation.
        for (int i = 0; i < 60; i++) {
            // What each frame's draw does: the pager settles through computeScroll.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
    }

    @Test
    public void browseLoopsSharesAndDeletesBackToTheGrid() throws Exception {
        List<String> uris = saveDesigns();
        CreationsDisplay cd = openCreations();
        // Position 1 is green, the middle design.
        Intent open = tap(cd, 1);
        // Built from the grid's own intent, the share screen gets the same list and position.
        MyShareActivity msa = Robolectric.buildActivity(MyShareActivity.class, open).setup().get();
        LoopingViewPager pager = msa.findViewById(R.id.viewpager);
        PageIndicatorView indicator = msa.findViewById(R.id.indicator);
        waitFor(() -> page(pager) == Color.GREEN);
        // The second of three images marks the middle dot.
        assertEquals(1, dot(indicator, 3));

        // Full screen opens at the same image; the pager follows where it was closed.
        pagerPage(pager).findViewById(R.id.expand_image).performClick();
        idle();
        View full = msa.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        LoopingViewPager fullPager = full.findViewById(R.id.images_viewpager);
        // Full screen starts at green, the image the pager shows.
        waitFor(() -> page(fullPager) == Color.GREEN);
        swipe(fullPager, 1);
        // One forward swipe reaches red, the last image.
        waitFor(() -> page(fullPager) == Color.RED);
        full.findViewById(R.id.bt_close).performClick();
        idle();
        assertNull(msa.getSupportFragmentManager().findFragmentById(android.R.id.content));
        // After the close, the main pager settles onto the page full screen ended at.
        settle(pager);
        waitFor(() -> page(pager) == Color.RED);
        // Red is the third image, so the third dot is marked.
        assertEquals(2, dot(indicator, 3));

        // Swipes go on past either end, and the indicator follows.
        int[] colours = {Color.BLUE, Color.GREEN, Color.BLUE, Color.RED, Color.GREEN};
        // Worked: from red, the last, forward loops to blue (dot 0), forward to green, back to
        // blue, back again loops to red (dot 2), back to green.
        int[] dots = {0, 1, 0, 2, 1};
        int[] towards = {1, 1, -1, -1, -1};
        for (int i = 0; i < colours.length; i++) {
            swipe(pager, towards[i]);
            int colour = colours[i];
            waitFor(() -> page(pager) == colour);
            assertEquals(dots[i], dot(indicator, 3));
        }
        // One forward swipe from green reaches red, the design shared next.
        swipe(pager, 1);
        Intent more = share(msa, R.id.more_constraint_layout);
        // uris.get(2) is red's Uri.
        assertEquals(uris.get(2), more.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        // Delete asks with the image shown, then removes it from the MediaStore and the pager, which
        // goes on at the first image.
        msa.findViewById(R.id.delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog previews the image about to be deleted, red here.
        waitFor(() -> shown(dialog.findViewById(R.id.image_icon)) == Color.RED);
        dialog.findViewById(R.id.yes).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(dialog.isShowing());
        // Three designs plus the other album's image made four rows.
        assertEquals(4 - 1, rows());
        // Two images are left, so the indicator has two positions.
        assertEquals(2, pager.getIndicatorCount());
        // With the last image gone, the pager shows the first one, blue.
        waitFor(() -> page(pager) == Color.BLUE);
        assertEquals(0, dot(indicator, 2));
        // Sharing now sends blue's Uri.
        assertEquals(uris.get(0), share(msa, R.id.more_constraint_layout).getParcelableExtra(Intent.EXTRA_STREAM).toString());

        // Back hands the deleted ids to the grid, which drops them.
        msa.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The share screen finishes with RESULT_OK.
        assertTrue(msa.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(msa).getResultCode());
        // The share screen's result is handed to the grid by hand, matched to the intent the grid
        // started it with.
        shadowOf(cd).receiveResult(open, shadowOf(msa).getResultCode(), shadowOf(msa).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Red is dropped, leaving blue then green.
        assertEquals(2, count(cd));
        waitFor(() -> cellColour(cd, 0) == Color.BLUE && cellColour(cd, 1) == Color.GREEN);
    }
}
