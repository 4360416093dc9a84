/*
 * Shows the images in the app's picture folder as a two-column grid and hosts a banner ad once
 * images exist. A long press starts a selection mode in which the chosen images can be deleted.
 * onCreate either restores the image and selection lists from CreationCache or loads them through
 * AsyncRunner: on Android 11 and later it queries MediaStore, and before that it lists the public
 * Pictures folder. The activity and its inner CreationsAdapter share the creations and
 * selectedCreations lists and the selectionMode flag, so every removal changes the list first and
 * is then reported to the adapter by position. Deletes that need the user's consent go out as
 * IntentSenders and finish in onActivityResult, and a tap opens MyShareActivity, whose result
 * lists deleted images to drop.
 */
package com.ralrodor.name.photo.editor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralrodor.name.photo.editor.application.NameArtApplication;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import media.MediaItem;

import network.NetworkUtils;

import util.AndroidVersion;

public class CreationsDisplay extends AppCompatActivity {

    private ImageView noImagesView;
    private ImageView deletePicsView, cancelImageView;
    /**
     * Created once images are known, either from the cache or in onPostExecute; it stays null when
     * there are none.
     */
    private CreationsAdapter adapter;
    /**
     * Backs the grid: CreationsAdapter keeps this same list object, so each remove here must be
     * followed by a notify call at the index the item had before removal.
     */
    private final ArrayList<MediaItem> creations = new ArrayList<>();
    /**
     * True while long-press selection is on. A tap then toggles an item instead of opening it, and
     * Back clears the selection instead of closing the screen.
     */
    private boolean selectionMode = false;
    /**
     * Images picked for deletion. The adapter shows a check mark on a cell whose item is in this
     * list, and the count view shows its size.
     */
    private final ArrayList<MediaItem> selectedCreations = new ArrayList<>();
    private TextView titleView;
    /**
     * Non-null from the start of the load until onPostExecute finds at least one image;
     * onSaveInstanceState reads it to decide whether to hand the list to the cache.
     */
    private AsyncRunner.AsyncCallback<Boolean> loadTask;
    private FrameLayout adContainer;
    /**
     * Built only when ads are enabled, the device is online and a banner size exists; onDestroy
     * destroys it.
     */
    private AdView bannerAdView;
    private ProgressBar progressBar;
    /**
     * Holds this activity, used as the Context for the layout managers, the dialog and
     * MediaFileHelper calls; onDestroy clears it.
     */
    private WeakReference<CreationsDisplay> activityRef;
    private TextView deleteCountView;
    private ImageButton backButton;
    private RecyclerView creationRecyclerView;

    /**
     * Finishes three flows started by this screen: 12345 is MyShareActivity opened by a tap, 40046
     * is the consent request for one selected image, and 40047 is the batch consent request on
     * Android 11 and later. Any other code, or any result other than RESULT_OK, changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12345 && resultCode == RESULT_OK) {
            if (data.getExtras() != null) {
                // MyShareActivity reports deleted images in the "deleted_list" extra, and
                // removeDeletedFromResult drops them by id a quarter second later on this thread's
                // looper.
                new Handler().postDelayed(() -> removeDeletedFromResult(data), 250L);
            }

            // This check runs before the delayed removal, so it only shows the empty view if the
            // list was already empty; removeDeletedFromResult repeats the check after removing.
            if (creations.size() == 0) {
                noImagesView.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == 40046 && resultCode == RESULT_OK) {
            try {
                // With consent given, the delete is tried again. A null sender is taken as success
                // and the image is removed from the grid, while a non-null one leaves the grid and
                // selection as they were.
                if (MediaFileHelper.deleteImage(getApplicationContext(), selectedCreations.get(0)) == null) {
                    try {
                        int position = creations.indexOf(selectedCreations.get(0));

                        // Example: with 5 images and the selected one at index 2, index 2 is
                        // removed and notifyItemRangeChanged gets start 2 and count 4, the new
                        // size, so the shifted cells rebind.
                        creations.remove(position);
                        adapter.notifyItemRemoved(position);
                        adapter.notifyItemRangeChanged(position, creations.size());

                        // Leaving selection mode restores the title bar: the delete, count and
                        // cancel views are hidden and the title and back button return.
                        selectedCreations.clear();
                        Toast.makeText(getApplicationContext(), "Files deleted successfully", Toast.LENGTH_SHORT).show();
                        selectionMode = false;

                        if (deletePicsView.getVisibility() == View.VISIBLE) {
                            deletePicsView.setVisibility(View.GONE);
                        }

                        deletePicsView.clearAnimation();
                        deletePicsView.setVisibility(View.GONE);
                        deleteCountView.setVisibility(View.GONE);
                        cancelImageView.setVisibility(View.GONE);
                        titleView.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);

                        if (creations.size() == 0) {
                            noImagesView.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (requestCode == 40047 && resultCode == RESULT_OK) {

            try {
                // Here the system has already carried out the batch delete, so every selected item
                // is removed from the grid. indexOf runs again for each item because each removal
                // shifts the later positions.
                for (int i = 0; i < selectedCreations.size(); i++) {
                    int position = creations.indexOf(selectedCreations.get(i));
                    creations.remove(position);
                    adapter.notifyItemRemoved(position);
                    adapter.notifyItemRangeChanged(position, creations.size());
                }

                selectedCreations.clear();
                Toast.makeText(getApplicationContext(), "Files deleted successfully", Toast.LENGTH_SHORT).show();
                selectionMode = false;

                if (deletePicsView.getVisibility() == View.VISIBLE) {
                    deletePicsView.setVisibility(View.GONE);
                }

                deletePicsView.clearAnimation();
                deletePicsView.setVisibility(View.GONE);
                deleteCountView.setVisibility(View.GONE);
                cancelImageView.setVisibility(View.GONE);
                titleView.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);

                if (creations.size() == 0) {
                    noImagesView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * In selection mode Back only clears the selection and restores the title bar; otherwise the
     * activity closes with the slide-right transition.
     */
    @Override
    public void onBackPressed() {
        try {
            if (selectionMode) {
                try {
                    // Each selected cell is reported changed before the list is cleared. The
                    // rebind runs after the clear, so the check marks disappear.
                    for (MediaItem creation : selectedCreations) {
                        int position = creations.indexOf(creation);
                        adapter.notifyItemChanged(position);
                    }

                    selectedCreations.clear();
                    selectionMode = false;

                    deletePicsView.clearAnimation();
                    deleteCountView.setVisibility(View.GONE);
                    cancelImageView.setVisibility(View.GONE);
                    titleView.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);

                    deletePicsView.setVisibility(View.GONE);

                    if (deletePicsView.getVisibility() == View.VISIBLE) {
                        deletePicsView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_right_out, R.anim.slide_right_in);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the views and sets up a two-column grid, then fills it from the cache or an async
     * load. It also builds the delete confirmation dialog, whose buttons act on selectedCreations.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.creations_activity);
        // The screen slides in from the left; onBackPressed plays the matching slide-right pair.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);

        try {
            noImagesView = findViewById(R.id.no_images);
            progressBar = findViewById(R.id.progress_bar);
            deletePicsView = findViewById(R.id.delete_pics);
            cancelImageView = findViewById(R.id.cancel_image_view);
            titleView = findViewById(R.id.text_creation);
            titleView.setText(R.string.my_creations);
            deleteCountView = findViewById(R.id.delete_count);
            backButton = findViewById(R.id.back_frame_layout);
            creationRecyclerView = findViewById(R.id.creation_recycle);
            creationRecyclerView.setHasFixedSize(true);
            activityRef = new WeakReference<>(this);
            // At this point activityRef.get() is this activity itself, so the grid's Context is
            // the activity.
            GridLayoutManager mLayoutManager = new GridLayoutManager(activityRef.get(), 2);


            ((SimpleItemAnimator) Objects.requireNonNull(creationRecyclerView.getItemAnimator())).setSupportsChangeAnimations(false);
            creationRecyclerView.setLayoutManager(mLayoutManager);

            // On recreation the lists come from the process-wide `CreationCache` instead of a new
            // media query. They are only there if `onSaveInstanceState` stored them after the load
            // earlier in this process; otherwise the images are queried again.
            if (savedInstanceState != null && CreationCache.getInstance().getCreationItems() != null) {
                // The grid's scroll state is read back from the saved Bundle.
                mLayoutManager.onRestoreInstanceState(savedInstanceState);
                try {
                    progressBar.setVisibility(View.GONE);

                    ArrayList<MediaItem> selectedItems = CreationCache.getInstance().getSelectedItems();
                    ArrayList<MediaItem> creationItems = CreationCache.getInstance().getCreationItems();
                    ArrayList<MediaItem> deletedItems = CreationCache.getInstance().getDeletedItems();

                    // The adapter is created only when the cached list has images, and selection
                    // mode comes back only when the cached selection is also non-empty.
                    if (creationItems != null && creationItems.size() > 0) {
                        creations.addAll(creationItems);

                        if (selectedItems != null && selectedItems.size() > 0) {
                            selectedCreations.addAll(selectedItems);
                            selectionMode = true;

                            deleteCountView.setVisibility(View.VISIBLE);
                            deletePicsView.setVisibility(View.VISIBLE);
                            cancelImageView.setVisibility(View.VISIBLE);
                            titleView.setVisibility(View.GONE);
                            backButton.setVisibility(View.GONE);

                            // The count view shows how many selected images were restored.
                            deleteCountView.setText(String.valueOf(selectedCreations.size()));
                        }


                        adapter = new CreationsAdapter(creations);
                        creationRecyclerView.setAdapter(adapter);
                        noImagesView.setVisibility(View.GONE);
                    }

                    // Images the cache records as deleted are dropped by id, and the cached
                    // deleted list is cleared afterwards. If the cached list was empty no id
                    // matches, so the adapter, which was never created in that case, is never
                    // called.
                    if (deletedItems != null && deletedItems.size() > 0) {
                        for (int i = 0; i < deletedItems.size(); i++) {
                            long selectedImageId = deletedItems.get(i).getId();

                            int index = -1;
                            for (int j = 0; j < creations.size(); j++) {
                                if (creations.get(j).getId() == selectedImageId) {
                                    index = j;
                                    break;
                                }
                            }
                            if (index > -1) {
                                creations.remove(index);
                                adapter.notifyItemRemoved(index);
                                adapter.notifyItemRangeChanged(index, creations.size());
                            }
                        }
                        if (creations.size() == 0) {
                            noImagesView.setVisibility(View.VISIBLE);
                        }
                        deletedItems.clear();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                // Runs the media lookup through AsyncRunner: doInBackground fills creations, then
                // onPostExecute builds the adapter and the ad.
                loadTask = new AsyncRunner.AsyncCallback<Boolean>() {
                    @Override
                    public void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    public Boolean doInBackground() {

                        try {
                            // Cleared first so the list holds only the results of this load.
                            creations.clear();

                            // On Android 11 and later a single MediaStore query returns the ids of
                            // all images in the bucket with the fixed folder name, newest
                            // modification date first. Each id becomes a content URI, for example
                            // the images collection URI with /42 appended for id 42.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                                String[] projections = {MediaStore.Images.Media._ID};
                                String selectionArg = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=? ";
                                String[] selectionArgs = {"Name Photo Editor"};
                                String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " DESC";

                                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projections, selectionArg, selectionArgs, sortOrder);

                                // Every row is visited by position and read from the _ID column,
                                // and the cursor is closed after the loop.
                                int count = cursor.getCount();
                                for (int i = 0; i < count; i++) {
                                    cursor.moveToPosition(i);
                                    int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                                    long id = cursor.getLong(dataColumn);
                                    Uri imageUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);

                                    MediaItem mediaItem = new MediaItem();
                                    mediaItem.setUri(imageUri.toString());
                                    mediaItem.setId(id);

                                    creations.add(mediaItem);

                                }
                                cursor.close();
                            } else {
                                // Before Android 11 the folder under the public Pictures directory
                                // is listed directly, and each file is looked up in MediaStore by
                                // its path. Files the media store has no row for add nothing to
                                // the list.
                                String path = (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Name Photo Editor");
                                Log.d("Files", "Path: " + path);

                                File directory = new File(path);
                                if (directory.isDirectory()) {

                                    File[] files = directory.listFiles();

                                    if (files != null && files.length > 0) {

                                        // newest first
                                        Arrays.sort(files, (f1, f2) -> Long.compare(f2.lastModified(), f1.lastModified()));

                                        // The comparator above puts f2 before f1, so a file
                                        // modified at time 200 sorts ahead of one at 100. Since
                                        // each file is then queried on its own, this sort order
                                        // becomes the grid order.
                                        try {
                                            for (File file : files) {

                                                String[] projections = {MediaStore.Images.Media._ID};
                                                String selectionArg = MediaStore.Images.Media.DATA + "=? ";
                                                String[] selectionArgs = {file.getAbsolutePath()};
                                                String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " DESC";

                                                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projections, selectionArg, selectionArgs, sortOrder);

                                                int count = cursor.getCount();
                                                for (int i = 0; i < count; i++) {
                                                    cursor.moveToPosition(i);
                                                    int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                                                    long id = cursor.getLong(dataColumn);
                                                    Uri imageUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);

                                                    MediaItem mediaItem = new MediaItem();
                                                    mediaItem.setUri(imageUri.toString());
                                                    mediaItem.setId(id);

                                                    creations.add(mediaItem);
                                                }
                                                cursor.close();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return false;
                    }

                    @Override
                    public void onPostExecute(Boolean result) {

                        try {
                            // The progress bar is hidden whether or not images were found.
                            progressBar.setVisibility(View.GONE);
                            if (creations.size() > 0) {

                                noImagesView.setVisibility(View.GONE);
                                // The grid gets a fresh two-column layout manager and a new
                                // adapter over creations.
                                GridLayoutManager mLayoutManager = new GridLayoutManager(activityRef.get(), 2);
                                creationRecyclerView.setLayoutManager(mLayoutManager);
                                adapter = new CreationsAdapter(creations);
                                creationRecyclerView.setAdapter(adapter);
                                // Change animations are turned off so a cell that rebinds to show
                                // or hide its check mark swaps without the change animation.
                                if (creationRecyclerView.getItemAnimator() != null) {
                                    ((SimpleItemAnimator) creationRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                                }
                                // Clearing loadTask lets onSaveInstanceState hand the list to the
                                // cache. On the empty branch below it stays set, so an empty
                                // result is never cached and a recreated screen queries again.
                                loadTask = null;

                                adContainer = findViewById(R.id.ad_view_container);
                                // The banner is tried only when the app settings enable ads and
                                // the device is online; otherwise the container is hidden.
                                if (NameArtApplication.getInstance().getSettings().isAdsEnabled()) {
                                    if (NetworkUtils.isConnected(getApplicationContext())) {
                                        // Runs in a later main-thread pass. If the ad manager has
                                        // a banner size, the container is resized to its pixel
                                        // height and a banner is requested; if not, the container
                                        // is hidden.
                                        adContainer.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (NameArtApplication.getInstance().getAdManager().getBannerSize() != null) {
                                                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) adContainer.getLayoutParams();
                                                    params.height = NameArtApplication.getInstance().getAdManager().getBannerSize().getHeightInPixels(getApplicationContext());
                                                    adContainer.setLayoutParams(params);
                                                    adContainer.setBackgroundColor(getResources().getColor(R.color.banner_ad_bg_2));
                                                    bannerAdView = new AdView(getApplicationContext());
                                                    bannerAdView.setAdUnitId(getString(R.string.banner_id));
                                                    AdRequest bannerAdRequest = new AdRequest.Builder().build();
                                                    bannerAdView.setAdSize(NameArtApplication.getInstance().getAdManager().getBannerSize());
                                                    bannerAdView.loadAd(bannerAdRequest);
                                                    bannerAdView.setAdListener(new AdListener() {
                                                        @Override
                                                        public void onAdLoaded() {
                                                            super.onAdLoaded();
                                                            // An ad that arrives after the screen has started
                                                            // finishing, is being recreated or has been
                                                            // destroyed is not added.
                                                            if (isFinishing() || isChangingConfigurations() || isDestroyed()) {
                                                                return;
                                                            }
                                                            // The container is emptied before the banner goes
                                                            // in, and the banner then slides in from the bottom.
                                                            adContainer.removeAllViews();
                                                            bannerAdView.setVisibility(View.GONE);
                                                            adContainer.addView(bannerAdView);
                                                            Animation aniSlide = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_bottom_in);
                                                            aniSlide.setStartOffset(0L);
                                                            bannerAdView.startAnimation(aniSlide);
                                                            bannerAdView.setVisibility(View.VISIBLE);
                                                        }
                                                    });
                                                } else {
                                                    adContainer.setVisibility(View.GONE);
                                                }
                                            }
                                        });

                                    } else {
                                        adContainer.setVisibility(View.GONE);
                                    }
                                } else {
                                    adContainer.setVisibility(View.GONE);
                                }

                            } else {
                                // With no images the ad container is hidden and the empty-state
                                // image is shown.
                                adContainer = findViewById(R.id.ad_view_container);
                                adContainer.setVisibility(View.GONE);
                                noImagesView.setVisibility(View.VISIBLE);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                };

                // The load starts only when nothing was restored from the cache.
                AsyncRunner.execute(loadTask);
            }


            // One confirmation dialog is built per onCreate and captured by the click lambdas
            // below, so the delete icon, Yes, No and the close icon all act on the same instance.
            Dialog deleteConformationDialog = new Dialog(activityRef.get());
            deleteConformationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = Objects.requireNonNull(inflater).inflate(R.layout.delete_conformation_dialog, null);
            deleteConformationDialog.setContentView(dialogView);
            deleteConformationDialog.setCancelable(true);
            Objects.requireNonNull(deleteConformationDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            deleteConformationDialog.getWindow().setGravity(Gravity.CENTER);

            backButton.setOnClickListener(this::onBackClicked);

            // The delete icon opens the dialog, Yes runs deleteSelectedCreations, and No or the
            // close icon only dismiss it.
            deletePicsView.setOnClickListener(view -> onDeleteClicked(deleteConformationDialog, view));

            cancelImageView.setOnClickListener(this::onCancelClicked);

            Button yesButton = dialogView.findViewById(R.id.yes);
            Button noButton = dialogView.findViewById(R.id.no);
            AppCompatImageView cancelIcon = dialogView.findViewById(R.id.cancel_conformationDialog);

            cancelIcon.setOnClickListener(view -> onDialogCancelClicked(deleteConformationDialog, view));

            yesButton.setOnClickListener(view -> deleteSelectedCreations(deleteConformationDialog, view));

            noButton.setOnClickListener(view -> onDialogNoClicked(deleteConformationDialog, view));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes each returned item from the grid by matching ids, scanning creations for the first
     * item with that id. Example: returned ids 7 and 9 against grid ids 9, 8, 7 remove index 2 and
     * then index 0, leaving 8. The returned list is cleared afterwards.
     */
    private void removeDeletedFromResult(Intent data) {
        try {
            ArrayList<MediaItem> deleteItems = data.getParcelableArrayListExtra("deleted_list");
            if (deleteItems != null && deleteItems.size() > 0) {
                for (int i = 0; i < deleteItems.size(); i++) {

                    long selectedImageId = deleteItems.get(i).getId();

                    int index = -1;
                    for (int j = 0; j < creations.size(); j++) {
                        if (creations.get(j).getId() == selectedImageId) {
                            index = j;
                            break;
                        }
                    }
                    if (index > -1) {
                        creations.remove(index);
                        adapter.notifyItemRemoved(index);
                        adapter.notifyItemRangeChanged(index, creations.size());
                    }
                }

                if (creations.size() == 0) {
                    noImagesView.setVisibility(View.VISIBLE);
                }
                deleteItems.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onBackClicked(View v) {
        try {
            onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the dialog only when it is not already open, and stops any animation on the delete
     * icon.
     */
    private void onDeleteClicked(Dialog deleteConformationDialog, View v) {
        try {
            if (!deleteConformationDialog.isShowing()) {
                deleteConformationDialog.show();
            }
            deletePicsView.clearAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves selection mode a quarter second after the cancel tap, posted to this thread's looper.
     */
    private void onCancelClicked(View view) {
        try {

            new Handler().postDelayed(this::exitSelectionMode, 250L);
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Hides the selection bar and restores the title, then asks each selected cell to rebind
     * before the list is cleared. The rebind runs after the clear, so each check mark disappears.
     */
    private void exitSelectionMode() {
        deletePicsView.setVisibility(View.GONE);
        deleteCountView.setVisibility(View.GONE);
        cancelImageView.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);

        for (MediaItem selected : selectedCreations) {
            int position = creations.indexOf(selected);
            adapter.notifyItemChanged(position);
        }

        selectedCreations.clear();
        selectionMode = false;
        cancelImageView.clearAnimation();
    }

    private static void onDialogCancelClicked(Dialog deleteConformationDialog, View view) {
        if (deleteConformationDialog.isShowing()) {
            deleteConformationDialog.dismiss();
        }
    }

    /**
     * Acts on the current selection when Yes is tapped. One image goes through
     * MediaFileHelper.deleteImage. Several images go through one batch request on Android 11 and
     * later, or one deleteImage call each before that. An empty selection deletes nothing, and in
     * every case the dialog closes 100 ms later.
     */
    private void deleteSelectedCreations(Dialog deleteConformationDialog, View v) {
        try {
            if (selectedCreations.size() == 1) {

                try {
                    // The position is taken before the delete so that the matching grid cell can
                    // be removed once deleteImage returns a null sender.
                    int position = creations.indexOf(selectedCreations.get(0));

                    // a non-null sender means the system has to ask the user first
                    IntentSender sender = MediaFileHelper.deleteImage(getApplicationContext(), selectedCreations.get(0));

                    if (sender == null) {
                        try {
                            String deletedPath = creations.get(position).getUri();
                            creations.remove(position);
                            adapter.notifyItemRemoved(position);
                            adapter.notifyItemRangeChanged(position, creations.size());

                            selectedCreations.clear();
                            Toast.makeText(getApplicationContext(), "Files deleted successfully", Toast.LENGTH_SHORT).show();

                            if (deletePicsView.getVisibility() == View.VISIBLE) {
                                deletePicsView.setVisibility(View.GONE);
                            }
                            deletePicsView.clearAnimation();
                            deletePicsView.setVisibility(View.GONE);
                            deleteCountView.setVisibility(View.GONE);
                            cancelImageView.setVisibility(View.GONE);
                            titleView.setVisibility(View.VISIBLE);
                            backButton.setVisibility(View.VISIBLE);

                            selectionMode = false;

                            if (creations.size() == 0) {
                                noImagesView.setVisibility(View.VISIBLE);
                            }

                            // After the grid is updated, the removed item's URI string is handed
                            // to MediaScanner.
                            new MediaScanner(getApplicationContext(), deletedPath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {

                        // The consent screen's result returns with request code 40046, and
                        // onActivityResult finishes the delete there.
                        startIntentSenderForResult(sender, 40046, null, 0, 0, 0, null);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (selectedCreations.size() > 1) {

                try {
                    if (AndroidVersion.isAndroid11OrLater()) {

                        // The whole selection goes into one request, whose result comes back as
                        // 40047. When the helper returns null, no request is started and the
                        // selection stays as it is.
                        IntentSender sender = MediaFileHelper.createBatchDeleteRequest(activityRef.get(), selectedCreations);

                        if (sender != null) {
                            startIntentSenderForResult(sender, 40047, null, 0, 0, 0, null);
                        }

                    } else {

                        // Before Android 11 each image is deleted on its own, and positions are
                        // looked up again on each pass because every removal shifts later items.
                        // An image whose delete returns a sender stays in the grid, yet the
                        // selection is still cleared and the success toast is shown.
                        for (int i = 0; i < selectedCreations.size(); i++) {
                            int position = creations.indexOf(selectedCreations.get(i));

                            IntentSender sender = MediaFileHelper.deleteImage(activityRef.get(), selectedCreations.get(i));

                            if (sender == null) {

                                String deletedPath = creations.get(position).getUri();
                                creations.remove(position);
                                adapter.notifyItemRemoved(position);
                                adapter.notifyItemRangeChanged(position, creations.size());

                                new MediaScanner(getApplicationContext(), deletedPath);
                            }
                        }

                        selectedCreations.clear();
                        Toast.makeText(getApplicationContext(), "Files deleted successfully", Toast.LENGTH_SHORT).show();
                        selectionMode = false;

                        if (deletePicsView.getVisibility() == View.VISIBLE) {
                            deletePicsView.setVisibility(View.GONE);
                        }

                        deletePicsView.clearAnimation();
                        deletePicsView.setVisibility(View.GONE);
                        deleteCountView.setVisibility(View.GONE);
                        cancelImageView.setVisibility(View.GONE);
                        titleView.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);

                        if (creations.size() == 0) {
                            noImagesView.setVisibility(View.VISIBLE);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Checked again after either branch so that an emptied grid shows the empty-state
            // image.
            if (creations.size() == 0) {
                noImagesView.setVisibility(View.VISIBLE);
            }
            // The dialog closes after a short delay on this thread's looper, also when a consent
            // screen has been launched.
            new Handler().postDelayed(() -> dismissDialog(deleteConformationDialog), 100L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void dismissDialog(Dialog deleteConformationDialog) {
        if (deleteConformationDialog.isShowing()) {
            deleteConformationDialog.dismiss();
        }
    }

    private static void onDialogNoClicked(Dialog deleteConformationDialog, View view) {
        try {
            if (deleteConformationDialog.isShowing()) {
                deleteConformationDialog.dismiss();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Binds each image in the shared list to a square card with a check mark for selection. Tap
     * and long press on a card drive selection mode through the activity's fields.
     */
    private class CreationsAdapter extends RecyclerView.Adapter<CreationsAdapter.CreationViewHolder> {


        private final ArrayList<MediaItem> items;
        private DisplayMetrics metrics;


        CreationsAdapter(ArrayList<MediaItem> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public CreationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.aspect_ratio_adapter, parent, false);
            // The display metrics are read here, before the holder is built, because the
            // CreationViewHolder constructor sizes its card from them.
            metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            return new CreationViewHolder(v);
        }

        @SuppressLint("ResourceType")
        @Override
        public void onBindViewHolder(@NonNull CreationViewHolder holder, int position) {
            try {

                // Loads the item's URI with Glide, cropped to the centre, with a white
                // placeholder; the item is read at the holder's current adapter position.
                Glide.with(getApplicationContext()).load(Uri.parse(items.get(holder.getAdapterPosition()).getUri())).placeholder(getApplicationContext().getResources().getColor(R.color.white)).centerCrop().into(holder.thumbnailView);

                // The listeners read the holder's position at click time rather than the bound
                // position, so they reach the right item after earlier removals shift the cells.
                holder.cardView.setOnClickListener(v -> onItemClick(holder, v));

                holder.cardView.setOnLongClickListener(v -> onItemLongClick(holder, v));

                if (selectedCreations.contains(items.get(holder.getAdapterPosition()))) {
                    holder.doneIconView.setVisibility(View.VISIBLE);
                } else {
                    holder.doneIconView.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Outside selection mode a tap opens MyShareActivity with the tapped item, the whole list
         * and a 1-based position (the third cell sends 3), and the result returns as 12345. In
         * selection mode the tap toggles the item and updates the count.
         */
        private void onItemClick(CreationViewHolder holder, View v) {
            try {
                if (!selectionMode) {
                    try {
                        selectedCreations.clear();
                        Intent intent = new Intent(getApplicationContext(), MyShareActivity.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putParcelable("media_object", items.get(holder.getAdapterPosition()));
                        mBundle.putParcelableArrayList("media_object_paths", items);
                        intent.putExtra("isFrom", false);
                        intent.putExtra("position", holder.getAdapterPosition() + 1);
                        intent.putExtras(mBundle);
                        startActivityForResult(intent, 12345);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    try {
                        if (selectedCreations.contains(items.get(holder.getAdapterPosition()))) {
                            selectedCreations.remove(items.get(holder.getAdapterPosition()));
                        } else {
                            selectedCreations.add(items.get(holder.getAdapterPosition()));
                        }

                        deleteCountView.setText(String.valueOf(selectedCreations.size()));

                        notifyItemChanged(holder.getAdapterPosition());


                        // Emptying the selection turns selection mode off, but the title bar is
                        // restored only if the delete icon is visible.
                        if (selectedCreations.size() == 0) {
                            deletePicsView.clearAnimation();
                            selectionMode = false;

                            if (deletePicsView.getVisibility() == View.VISIBLE) {
                                deletePicsView.setVisibility(View.GONE);
                                deleteCountView.setVisibility(View.GONE);
                                cancelImageView.setVisibility(View.GONE);
                                titleView.setVisibility(View.VISIBLE);
                                backButton.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * A long press always turns selection mode on and toggles the item, so long-pressing the
         * only selected item keeps selection mode on with a count of 0. Returning true consumes
         * the press, so no tap follows it.
         */
        private boolean onItemLongClick(CreationViewHolder holder, View v) {
            try {
                selectionMode = true;
                if (!selectedCreations.contains(items.get(holder.getAdapterPosition()))) {
                    selectedCreations.add(items.get(holder.getAdapterPosition()));
                } else {
                    selectedCreations.remove(items.get(holder.getAdapterPosition()));
                }

                if (deletePicsView.getVisibility() != View.VISIBLE) {
                    deletePicsView.setVisibility(View.VISIBLE);
                }

                deleteCountView.setVisibility(View.VISIBLE);
                cancelImageView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);

                deleteCountView.setText(String.valueOf(selectedCreations.size()));
                notifyItemChanged(holder.getAdapterPosition());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        class CreationViewHolder extends RecyclerView.ViewHolder {

            private final ImageView thumbnailView;
            private final CardView cardView;
            private final ImageView doneIconView;

            CreationViewHolder(View itemView) {
                super(itemView);
                thumbnailView = itemView.findViewById(R.id.creation_imageView);

                doneIconView = itemView.findViewById(R.id.done_image_view);

                cardView = itemView.findViewById(R.id.creations_card_view);
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) cardView.getLayoutParams();
                // Each card is a square half the screen width, for example 540 by 540 pixels on a
                // display 1080 pixels wide, matching the two grid columns.
                params.width = (int) (metrics.widthPixels / 2.0f);
                params.height = (int) (metrics.widthPixels / 2.0f);
            }
        }
    }

    /**
     * Removes the banner from its container and destroys it, then clears the reference to this
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (adContainer != null) {
                adContainer.removeAllViews();
            }

            if (bannerAdView != null) {
                bannerAdView.destroy();
                bannerAdView = null;
            }

            if (activityRef != null) {
                activityRef.clear();
                activityRef = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The lists are not written into the Bundle. They are handed to the `CreationCache`
     * singleton, which `onCreate` reads back on recreation; while the load still runs, no list
     * is handed over, so the new screen loads again.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            CreationCache.getInstance().setSelectedItems(selectedCreations);
            CreationCache.getInstance().setCreationItems(loadTask == null ? creations : null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
