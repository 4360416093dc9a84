/*
 * The constructor wires both lists to their adapters and runs the MediaStore query on an io
 * thread. showAlbums receives the result on the main thread and fills the albums list, which both
 * adapters read through getItemCount and shownImages. albumPosition is shared by both adapters: it
 * chooses the grid's contents and the highlighted row. The scroll states handed in are kept until
 * showAlbums applies them, and the getters return those states until then, so the activity can
 * save its state at any time. release stops a query that has not yet delivered its result.
 */
package gallery;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralrodor.name.photo.editor.R;
import com.ralrodor.name.photo.editor.custom_gallery.GalleryActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Inside the gallery's root layout: a row of the device's photo albums (MediaStore buckets, the one
 * with the newest image first) above a grid of the chosen album's images. A tap on an image finishes
 * the activity with RESULT_OK and the image's content Uri as the string extra img_uri.
 */
public class GalleryViewController {
    /**
     * The grid has three columns; since the cells are square, each image is a third of the grid's
     * width on a side.
     */
    private static final int COLUMNS = 3;

    private final GalleryActivity activity;
    private final RecyclerView albumList;
    private final RecyclerView imageGrid;
    private final View emptyView;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Replaced only in showAlbums on the main thread, and read by both adapters.
     */
    private final List<Album> albums = new ArrayList<>();
    // States handed in by the activity, applied once the albums are loaded.
    private Parcelable gridState;
    private Parcelable folderState;
    /**
     * Index in albums of the album shown in the grid; a value passed in from outside is only
     * brought into range in showAlbums.
     */
    private int albumPosition;

    /**
     * images holds the album's content Uris in query order, newest first.
     */
    private static class Album {
        final String name;
        final List<Uri> images = new ArrayList<>();

        Album(String name) {
            this.name = name;
        }
    }

    public GalleryViewController(ConstraintLayout root, Parcelable gridState, Parcelable folderState, int albumPosition, GalleryActivity activity) {
        this.activity = activity;
        this.gridState = gridState;
        this.folderState = folderState;
        this.albumPosition = albumPosition;
        albumList = root.findViewById(R.id.gallery_albums);
        imageGrid = root.findViewById(R.id.gallery_grid);
        emptyView = root.findViewById(R.id.gallery_empty);
        albumList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        albumList.setAdapter(new AlbumAdapter());
        imageGrid.setLayoutManager(new GridLayoutManager(activity, COLUMNS));
        imageGrid.setAdapter(new ImageAdapter());

        // The query runs on an io thread and its result arrives on the main thread; the disposable
        // is kept so that release can stop delivery.
        disposables.add(Observable.fromCallable(this::queryAlbums)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showAlbums, Throwable::printStackTrace));
    }

    private List<Album> queryAlbums() {
        // A LinkedHashMap keeps the order in which buckets are first seen. Rows come newest first,
        // so rows from Camera, Screenshots, Camera give [Camera (2 images), Screenshots (1
        // image)].
        Map<Long, Album> byBucket = new LinkedHashMap<>();
        String[] projection = {ImageColumns._ID, ImageColumns.BUCKET_ID, ImageColumns.BUCKET_DISPLAY_NAME};
        try (Cursor cursor = activity.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, projection, null, null, ImageColumns.DATE_ADDED + " DESC")) {
            // query may return null, in which case the loop is skipped and the result is an empty
            // list.
            while (cursor != null && cursor.moveToNext()) {
                // Column indexes follow the projection: 0 is the image id, 1 the bucket id and 2
                // the bucket name.
                Album album = byBucket.get(cursor.getLong(1));
                if (album == null) {
                    album = new Album(cursor.getString(2));
                    byBucket.put(cursor.getLong(1), album);
                }
                // The image's content Uri is built by appending its id to the external images Uri.
                album.images.add(ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
            }
        }
        return new ArrayList<>(byBucket.values());
    }

    private void showAlbums(List<Album> found) {
        albums.clear();
        albums.addAll(found);
        emptyView.setVisibility(albums.isEmpty() ? View.VISIBLE : View.GONE);
        // Clamps the saved position into range. Position 5 with 3 albums becomes 2. With no
        // albums, min gives -1 and max raises it to 0, which shownImages treats as empty.
        selectAlbum(Math.max(0, Math.min(albumPosition, albums.size() - 1)));
        // Restored after selectAlbum, which scrolls the grid to the top, so the saved scroll
        // position wins.
        if (folderState != null) {
            albumList.getLayoutManager().onRestoreInstanceState(folderState);
        }
        if (gridState != null) {
            imageGrid.getLayoutManager().onRestoreInstanceState(gridState);
        }
        // Cleared so that the getters report the live layout state from now on.
        folderState = null;
        gridState = null;
    }

    /**
     * Rebinds both lists, so the highlight moves to the chosen row and the grid shows the new
     * album starting from its top.
     */
    private void selectAlbum(int position) {
        albumPosition = position;
        albumList.getAdapter().notifyDataSetChanged();
        imageGrid.getAdapter().notifyDataSetChanged();
        imageGrid.scrollToPosition(0);
    }

    /**
     * Returns an empty list before loading and when there are no albums; otherwise it relies on
     * albumPosition being in range.
     */
    private List<Uri> shownImages() {
        return albums.isEmpty() ? Collections.emptyList() : albums.get(albumPosition).images;
    }

    /**
     * The Uri is passed back as a string under img_uri, and the activity closes.
     */
    private void pick(Uri image) {
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("img_uri", image.toString()));
        activity.finish();
    }

    public void release() {
        disposables.dispose();
    }

    public Parcelable getGridState() {
        // While the saved state is still waiting to be applied, it is returned as is, so saving
        // before loading finishes keeps it.
        return gridState != null ? gridState : imageGrid.getLayoutManager().onSaveInstanceState();
    }

    public Parcelable getFolderState() {
        return folderState != null ? folderState : albumList.getLayoutManager().onSaveInstanceState();
    }

    public int getAlbumPosition() {
        return albumPosition;
    }

    private class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return albums.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_album_item, parent, false);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is used.
            RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(item) { };
            item.setOnClickListener(v -> {
                // The position can be NO_POSITION while the list is being updated; taps at that
                // moment are ignored.
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    selectAlbum(holder.getAdapterPosition());
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Album album = albums.get(position);
            TextView name = holder.itemView.findViewById(R.id.album_name);
            name.setText(album.name + " (" + album.images.size() + ")");
            // Only the selected album gets the accent background; all other rows are cleared,
            // which matters because rows are reused.
            holder.itemView.setBackgroundColor(position == albumPosition ? ContextCompat.getColor(activity, R.color.colorAccent) : Color.TRANSPARENT);
            // The cover is the album's newest image. An album exists only once a row has added an
            // image to it, so get(0) always finds one.
            Glide.with(activity).load(album.images.get(0)).centerCrop().into((ImageView) holder.itemView.findViewById(R.id.album_cover));
        }
    }

    private class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return shownImages().size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Square cells: as tall as the column is wide.
            ImageView cell = new ImageView(parent.getContext()) {
                @Override
                protected void onMeasure(int widthSpec, int heightSpec) {
                    // Measuring the height with the width's spec makes each cell square.
                    super.onMeasure(widthSpec, widthSpec);
                }
            };
            // These are 2 raw pixels, not dp, and leave a thin gap between cells.
            cell.setPadding(2, 2, 2, 2);
            RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(cell) { };
            cell.setOnClickListener(v -> {
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    pick(shownImages().get(holder.getAdapterPosition()));
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Glide.with(activity).load(shownImages().get(position)).centerCrop().into((ImageView) holder.itemView);
        }
    }
}
