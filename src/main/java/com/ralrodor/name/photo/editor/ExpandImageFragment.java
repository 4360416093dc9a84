/*
 * Shows media items in a dialog, either as a swipeable pager of zoomable images or as a single
 * image loaded from a Uri. Callers set the images, start position and close listener through
 * setImagesAndPosition, or a Uri through setImageUri, and pick the mode with setShowSingleImage.
 * All of these must be set before onCreateView runs, because it reads them once. In pager mode,
 * position follows the selected page. When the view is destroyed, that position is passed to the
 * close listener once, and the listener and activity references are cleared.
 */
package com.ralrodor.name.photo.editor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import media.MediaItem;

public class ExpandImageFragment extends  DialogFragment {

    /**
     * These items back the pager and are read only when showSingleImage is false.
     */
    private ArrayList<MediaItem> images;
    /**
     * Starts as the caller's index and is updated on each page selection; it is saved under the
     * key POSITION.
     */
    private int position;
    private OnCloseListener closeListener;
    /**
     * Kept as a field so the page-change listener can look up page views by tag.
     */
    private LoopingViewPager viewPager;
    private boolean showSingleImage;
    private Uri imageUri;
    /**
     * Set in onAttach and cleared in onDestroyView; onCloseClicked uses it to route closing
     * through the activity's back handling.
     */
    private Activity activity;


    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("POSITION", position);
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Dialog dialog = super.onCreateDialog(bundle);
        // request a window without the title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public int getPosition(){
        return position;
    }

    /**
     * The list is held by reference, so later changes made to it by the caller are seen by the
     * pager.
     */
    public void setImagesAndPosition(ArrayList<MediaItem> images, int position, OnCloseListener listener){
        try {
            this.images = images;
            this.position = position;
            this.closeListener = listener;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setImageUri(Uri uri){
        this.imageUri = uri;
    }

    public void setShowSingleImage(boolean showSingleImage) {
        this.showSingleImage = showSingleImage;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only Activity contexts are kept; otherwise activity stays null and closing falls back to
        // dismiss.
        if (context instanceof Activity){
            this.activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_expand_image, container, false);

        try {
            TouchImageView imageView = view.findViewById(R.id.share_image_view);
            viewPager = view.findViewById(R.id.images_viewpager);
            FrameLayout frameLayout = view.findViewById(R.id.view_pager_lay);
            ProgressBar progressBar = view.findViewById(R.id.progressBar);
            // Pager mode shows the frame and the pager and hides the single image view; single
            // mode does the reverse.
            if (!showSingleImage){
                frameLayout.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                // Activity comes from onAttach, so it is null if the fragment was attached to a
                // non-Activity context.
                ImagePagerAdapter adapter = new ImagePagerAdapter(activity, images, true, true);
                viewPager.setAdapter(adapter);
                // Opens the pager at the page given to setImagesAndPosition.
                viewPager.setCurrentItem(position);
                viewPager.addOnPageChangeListener(
                        new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            }

                            @Override
                            public void onPageScrollStateChanged(int position) {
                            }

                            @Override
                            public void onPageSelected(int position) {
                                try {
                                    // The raw page index is stored before the adjustment below, so
                                    // onClosed reports the pager's own position.
                                    ExpandImageFragment.this.position = position;
                                    // Derives the tag of the page view to reset. With 4 images,
                                    // page 2 gives tag 1, page 4 gives tag 3, and page 5 gives tag
                                    // 4. The tag is compared with the position tags that
                                    // ImagePagerAdapter.bindView sets.
                                    if (position > images.size()){
                                        position = images.size();
                                    }else{
                                        position-=1;
                                    }
                                    View itemView = viewPager.findViewWithTag(position);
                                    // A null result skips the reset instead of throwing.
                                    if (itemView != null) {
                                        TouchImageView imgZoomView = itemView.findViewById(R.id.preview_touch_image);
                                        // Clears any zoom on the found view and redraws it.
                                        imgZoomView.resetZoom();
                                        imgZoomView.invalidate();
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
            }else {
              try {
                  // Single mode hides the progress bar at once, because the image is set directly
                  // on this view and there is no pager load to wait for.
                  progressBar.setVisibility(View.GONE);
                  frameLayout.setVisibility(View.GONE);
                  imageView.setVisibility(View.VISIBLE);
                  imageView.setImageURI(imageUri);
              }catch (Exception e){
                  e.printStackTrace();
              }
            }
            // The close button is wired in both modes.
            view.findViewById(R.id.bt_close).setOnClickListener(this::onCloseClicked);
        }catch (Exception e){
            e.printStackTrace();
        }
        return view;
    }


    /**
     * With an activity, closing goes through onBackPressed so the host's back handling runs;
     * without one, the dialog is dismissed directly.
     */
    private void onCloseClicked(View v) {
        try {
            if (activity != null)
                activity.onBackPressed();
            else
                dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Notifies at most once, because the listener is nulled after the call and a later
            // onDestroyView skips it.
            if (closeListener != null) {
                closeListener.onClosed(position);
                closeListener = null;
            }
            // Dropped so the fragment keeps no activity reference after its view is gone.
            activity = null;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Receives the last stored page index when the fragment's view is destroyed.
     */
    public interface OnCloseListener{
        void onClosed(int position);
    }

}
