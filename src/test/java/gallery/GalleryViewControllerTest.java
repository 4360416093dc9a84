/*
 * Opens GalleryActivity over images inserted into a registered MediaStore provider and checks its
 * album list, image grid, empty state and the image URI it returns. RxJava io work runs on the
 * subscribing thread and settle drains the main looper, so each query's results are on screen
 * before the assertions. Albums are listed by their newest image first, each with its image count,
 * and the grid shows the selected album, newest image first.
 */
package gallery;

import static com.ralrodor.name.photo.editor.testing.MediaStoreStub.insertImage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrodor.name.photo.editor.R;
import com.ralrodor.name.photo.editor.custom_gallery.GalleryActivity;
import com.ralrodor.name.photo.editor.testing.MediaStoreStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class GalleryViewControllerTest {
    @Before
    public void setUp() {
        MediaStoreStub.install();
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private static void settle() {
        // Runs every queued main-looper task, advancing the clock past delayed ones, until the
        // queue is empty.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    private static String albumName(RecyclerView albums, int i) {
        return ((TextView) albums.getChildAt(i).findViewById(R.id.album_name)).getText().toString();
    }

    @Test
    public void choosingAnAlbumShowsItsImagesAndATapReturnsTheImage() throws Exception {
        // Date 100 makes this the older of Beach's two images, the one the final tap must return.
        Uri olderBeach = insertImage("Beach", "b1.jpg", 100, 0xff0000);
        insertImage("Pets", "p1.jpg", 300, 0x00ff00);
        insertImage("Beach", "b2.jpg", 200, 0x0000ff);
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class).setup();
        settle();
        RecyclerView albums = controller.get().findViewById(R.id.gallery_albums);
        assertEquals(2, albums.getChildCount());
        // Pets' only image (date 300) is newer than Beach's newest (200), so Pets comes first.
        assertEquals("Pets (1)", albumName(albums, 0));
        assertEquals("Beach (2)", albumName(albums, 1));
        // At first the grid shows the first album, Pets, with its one image.
        assertEquals(1, ((RecyclerView) controller.get().findViewById(R.id.gallery_grid)).getChildCount());

        albums.getChildAt(1).performClick();
        settle();
        // The chosen album survives recreation.
        controller.recreate();
        settle();
        GalleryActivity activity = controller.get();
        RecyclerView grid = activity.findViewById(R.id.gallery_grid);
        // After recreation the grid still shows Beach's two images.
        assertEquals(2, grid.getChildCount());

        // Newest first, child 1 is b1 at date 100, so the returned URI must be olderBeach's.
        grid.getChildAt(1).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(olderBeach.toString(), shadowOf(activity).getResultIntent().getStringExtra("img_uri"));
    }

    @Test
    public void opensEmptyWithoutImages() {
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        settle();
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.gallery_albums)).getChildCount());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.gallery_grid)).getChildCount());
        // With no images both lists stay empty and the empty view shows, but the activity stays
        // open.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gallery_empty).getVisibility());
        assertFalse(activity.isFinishing());
    }
}
