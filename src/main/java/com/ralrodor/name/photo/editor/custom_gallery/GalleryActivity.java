/*
 * Hosts the gallery grid screen by building a GalleryViewController on the root layout. The
 * controller receives the grid state, folder-list state and album position restored from the saved
 * bundle. onSaveInstanceState writes the same three values back under the same keys. Slide
 * animations play on entry and on back, and onDestroy releases the controller.
 */
package com.ralrodor.name.photo.editor.custom_gallery;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ralrodor.name.photo.editor.R;

import java.lang.ref.WeakReference;

import gallery.GalleryViewController;

public class GalleryActivity extends AppCompatActivity {
    private GalleryViewController gridController;
    private Parcelable gridPositionState;
    private int albumPosition;
    private WeakReference<GalleryActivity> activityRef;
    private Parcelable folderListState;

    private void goBack(View view) {
        try {
            this.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so that the slide-right pair applies to the closing
        // transition.
        overridePendingTransition(R.anim.slide_right_out, R.anim.slide_right_in);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.grid_collage_gallery);
        this.activityRef = new WeakReference<>(this);
        this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        try {
            ImageButton backTb = this.findViewById(R.id.image_tb);
            backTb.setOnClickListener(this::goBack);

            // With no saved bundle, both states stay null and albumPosition stays 0, so the
            // controller starts from scratch.
            if (bundle != null) {
                this.gridPositionState = bundle.getParcelable("gridPosition");
                this.folderListState = bundle.getParcelable("folderRecyclerViewState");
                this.albumPosition = bundle.getInt("albumPosition");
            }

            ConstraintLayout rootLayout = this.findViewById(R.id.root_layout);
            this.gridController = new GalleryViewController(rootLayout, this.gridPositionState, this.folderListState, this.albumPosition, this.activityRef.get());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.activityRef != null) {
            this.activityRef.clear();
            this.activityRef = null;
        }

        this.gridController.release();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        try {
            // Null states are left out, so on restore getParcelable returns null for them. These
            // keys must match the ones read in onCreate.
            if (this.gridController.getGridState() != null) {
                outState.putParcelable("gridPosition", this.gridController.getGridState());
            }

            if (this.gridController.getFolderState() != null) {
                outState.putParcelable("folderRecyclerViewState", this.gridController.getFolderState());
            }

            outState.putInt("albumPosition", this.gridController.getAlbumPosition());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
