/*
 * Builds a letter-by-letter photo strip. For each letter of the incoming text it shows a styled
 * letter drawable over a photo clipped to that letter's mask, and lets the user place, filter and
 * adjust the photo. onCreate reads the text, style type, frame count and strip direction from the
 * intent extras, picks one pair of letter and mask arrays, and shows the first letter; the gallery
 * result supplies the photo held in EditorResources.sharedBitmap. ImageTouchListener owns the
 * matrix that positions the photo, and renderImage and applyMaskedImage redraw the photo through
 * the current mask with it. Each Next press captures the trimmed main layout as a 300x300 frame
 * and moves to the next letter, and the last press merges all frames into the static resultBitmap
 * and finishes with RESULT_OK.
 */
package com.ralrodor.name.photo.editor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.CarouselHelper;
import adapters.FilterAdapter;
import adapters.FilterItem;
import com.ralrodor.name.photo.editor.custom_gallery.GalleryActivity;
import com.ralrodor.name.photo.editor.views.CurvedImageView;
import filters.FilterSpec;
import app.permission.PermissionHelper;
import utils.BitmapLoader;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TextActivity extends AppCompatActivity implements FilterAdapter.OnFilterSelectedListener, GestureDetector.OnGestureListener {
    /**
     * Written by buildResult just before finishWithResult calls setResult(RESULT_OK). Being
     * static, it belongs to the class rather than to this instance, so the screen that started
     * this activity can still read it after finish.
     */
    public static Bitmap resultBitmap;
    /**
     * EFFECTS_PAGE is set while the filters panel is open. onBackPressed, onAddImageClicked and
     * the closing branch of toggleEffectsPanel return it to HOMEPAGE, and onBackPressed only
     * leaves the activity when it is HOMEPAGE.
     */
    private enum PageState { EFFECTS_PAGE, HOMEPAGE; }

    // Index of the next letter of the text to render
    private int position = 1;

    private FilterAdapter filterAdapter;
    private RecyclerView recyclerView;
    private TwoLineSeekBar brightnessBar, contrastBar, saturationBar, hueBar;
    private TextView brightnessValue, contrastValue, saturationValue, hueValue;
    private ConstraintLayout filtersLayout;
    private LinearLayout editLayout;
    private Animation zoomEnterAnim, zoomExitAnim, slideDownAnim;
    /**
     * currentCode holds the current character as an int, and letterIndex is that value minus 'A',
     * used to index typeResIds and maskResIds. ImageTouchListener also reads letterIndex to decide
     * whether to run its transparent-pixel test.
     */
    private int currentCode, letterIndex;
    private View filtersBar, editBar;
    private Uri imageUri;
    private FrameLayout mainLayout;
    private TextView textView;
    /**
     * frontImage shows the styled letter drawable for the current letter. firstFrameView shows the
     * photo clipped to the letter mask, and it is the view that loadImage, the filters and the
     * four adjustment sliders act on.
     */
    private CurvedImageView frontImage, firstFrameView;
    private String text;
    /**
     * scaledBitmap is the most recent 300x300 captured frame. currentBitmap is the decoded mask
     * for the current letter; renderImage and applyMaskedImage size their output to it and draw it
     * with DST_IN.
     */
    private Bitmap scaledBitmap, currentBitmap;

    /**
     * Owns the matrix that places the photo under the mask. renderImage, loadImage's completion
     * callback and onActivityResult all read or reset the same Matrix instance through it.
     */
    private ImageTouchListener touchHandler;
    /**
     * Used wherever this activity is passed on: to the filter adapter, to PermissionHelper, and as
     * the target of the method references in the RxJava chains. onDestroy clears it, and any later
     * get() returns null.
     */
    private WeakReference<TextActivity> activityRef;

    /**
     * typeResIds points at one of type1Ids..type4Ids and maskResIds at the matching mask array.
     * Both are chosen once in onCreate from the style type, and advanceText reads them for every
     * later letter.
     */
    private int[] typeResIds;
    private int[] maskResIds;
    /**
     * Holds the captured frames in order. captureFrame appends one per Next press and buildResult
     * appends the last, so mergeBitmaps lays them out in the order the letters were shown.
     */
    private ArrayList<Bitmap> bitmapList;
    private ProgressBar progressBar;
    /**
     * Number of frames to produce, read from the intent extras. onNextClicked calls advanceText
     * while position is below it and finishWithResult once position reaches it.
     */
    private int frameCount;
    /**
     * horizontal selects whether mergeBitmaps lays the frames side by side or stacked.
     * effectsVisible tracks whether the filters panel is shown, flipped by toggleEffectsPanel and
     * cleared by onBackPressed and onAddImageClicked.
     */
    private boolean horizontal, effectsVisible;
    private PageState currentPage;
    private char currentChar;

    // Resource arrays for each text style type (IDs are keyed by char position: A=0,...Z=25)

    private final int[] type1Ids = {
            R.drawable.type1_a, R.drawable.type1_b, R.drawable.type1_c, R.drawable.type1_d, R.drawable.type1_e,
            R.drawable.type1_f, R.drawable.type1_g, R.drawable.type1_h, R.drawable.type1_i, R.drawable.type1_j,
            R.drawable.type1_k, R.drawable.type1_l, R.drawable.type1_m, R.drawable.type1_n, R.drawable.type1_o,
            R.drawable.type1_p, R.drawable.type1_q, R.drawable.type1_r, R.drawable.type1_s, R.drawable.type1_t,
            R.drawable.type1_u, R.drawable.type1_v, R.drawable.type1_w, R.drawable.type1_x, R.drawable.type1_y,
            R.drawable.type1_z};

    /**
     * Parallel to type1Ids: the same index gives the mask for the same letter as the drawable
     * shown in frontImage. The two arrays of each pair must keep the same order and length of 26.
     */
    private final int[] mask1Ids = {
            R.drawable.masktype1_a, R.drawable.masktype1_b, R.drawable.masktype1_c, R.drawable.masktype1_d, R.drawable.masktype1_e,
            R.drawable.masktype1_f, R.drawable.masktype1_g, R.drawable.masktype1_h, R.drawable.masktype1_i, R.drawable.masktype1_j,
            R.drawable.masktype1_k, R.drawable.masktype1_l, R.drawable.masktype1_m, R.drawable.masktype1_n, R.drawable.masktype1_o,
            R.drawable.masktype1_p, R.drawable.masktype1_q, R.drawable.masktype1_r, R.drawable.masktype1_s, R.drawable.masktype1_t,
            R.drawable.masktype1_u, R.drawable.masktype1_v, R.drawable.masktype1_w, R.drawable.masktype1_x, R.drawable.masktype1_y,
            R.drawable.masktype1_z};

    private final int[] type2Ids = {
            R.drawable.type2_a, R.drawable.type2_b, R.drawable.type2_c, R.drawable.type2_d, R.drawable.type2_e,
            R.drawable.type2_f, R.drawable.type2_g, R.drawable.type2_h, R.drawable.type2_i, R.drawable.type2_j,
            R.drawable.type2_k, R.drawable.type2_l, R.drawable.type2_m, R.drawable.type2_n, R.drawable.type2_o,
            R.drawable.type2_p, R.drawable.type2_q, R.drawable.type2_r, R.drawable.type2_s, R.drawable.type2_t,
            R.drawable.type2_u, R.drawable.type2_v, R.drawable.type2_w, R.drawable.type2_x, R.drawable.type2_y,
            R.drawable.type2_z};

    private final int[] mask2Ids = {
            R.drawable.masktype2_a, R.drawable.masktype2_b, R.drawable.masktype2_c, R.drawable.masktype2_d, R.drawable.masktype2_e,
            R.drawable.masktype2_f, R.drawable.masktype2_g, R.drawable.masktype2_h, R.drawable.masktype2_i, R.drawable.masktype2_j,
            R.drawable.masktype2_k, R.drawable.masktype2_l, R.drawable.masktype2_m, R.drawable.masktype2_n, R.drawable.masktype2_o,
            R.drawable.masktype2_p, R.drawable.masktype2_q, R.drawable.masktype2_r, R.drawable.masktype2_s, R.drawable.masktype2_t,
            R.drawable.masktype2_u, R.drawable.masktype2_v, R.drawable.masktype2_w, R.drawable.masktype2_x, R.drawable.masktype2_y,
            R.drawable.masktype2_z};

    /**
     * Style types 3 and 4 name their drawables by number rather than by letter, but they are
     * indexed the same way: letterIndex 0 selects the _1 entry, and 25 the _26 entry.
     */
    private final int[] type3Ids = {
            R.drawable.type3_1, R.drawable.type3_2, R.drawable.type3_3, R.drawable.type3_4, R.drawable.type3_5,
            R.drawable.type3_6, R.drawable.type3_7, R.drawable.type3_8, R.drawable.type3_9, R.drawable.type3_10,
            R.drawable.type3_11, R.drawable.type3_12, R.drawable.type3_13, R.drawable.type3_14, R.drawable.type3_15,
            R.drawable.type3_16, R.drawable.type3_17, R.drawable.type3_18, R.drawable.type3_19, R.drawable.type3_20,
            R.drawable.type3_21, R.drawable.type3_22, R.drawable.type3_23, R.drawable.type3_24, R.drawable.type3_25,
            R.drawable.type3_26};

    private final int[] mask3Ids = {
            R.drawable.masktype3_1, R.drawable.masktype3_2, R.drawable.masktype3_3, R.drawable.masktype3_4, R.drawable.masktype3_5,
            R.drawable.masktype3_6, R.drawable.masktype3_7, R.drawable.masktype3_8, R.drawable.masktype3_9, R.drawable.masktype3_10,
            R.drawable.masktype3_11, R.drawable.masktype3_12, R.drawable.masktype3_13, R.drawable.masktype3_14, R.drawable.masktype3_15,
            R.drawable.masktype3_16, R.drawable.masktype3_17, R.drawable.masktype3_18, R.drawable.masktype3_19, R.drawable.masktype3_20,
            R.drawable.masktype3_21, R.drawable.masktype3_22, R.drawable.masktype3_23, R.drawable.masktype3_24, R.drawable.masktype3_25,
            R.drawable.masktype3_26};

    private final int[] type4Ids = {
            R.drawable.type4_1, R.drawable.type4_2, R.drawable.type4_3, R.drawable.type4_4, R.drawable.type4_5,
            R.drawable.type4_6, R.drawable.type4_7, R.drawable.type4_8, R.drawable.type4_9, R.drawable.type4_10,
            R.drawable.type4_11, R.drawable.type4_12, R.drawable.type4_13, R.drawable.type4_14, R.drawable.type4_15,
            R.drawable.type4_16, R.drawable.type4_17, R.drawable.type4_18, R.drawable.type4_19, R.drawable.type4_20,
            R.drawable.type4_21, R.drawable.type4_22, R.drawable.type4_23, R.drawable.type4_24, R.drawable.type4_25,
            R.drawable.type4_26};

    private final int[] mask4Ids = {
            R.drawable.masktype4_1, R.drawable.masktype4_2, R.drawable.masktype4_3, R.drawable.masktype4_4, R.drawable.masktype4_5,
            R.drawable.masktype4_6, R.drawable.masktype4_7, R.drawable.masktype4_8, R.drawable.masktype4_9, R.drawable.masktype4_10,
            R.drawable.masktype4_11, R.drawable.masktype4_12, R.drawable.masktype4_13, R.drawable.masktype4_14, R.drawable.masktype4_15,
            R.drawable.masktype4_16, R.drawable.masktype4_17, R.drawable.masktype4_18, R.drawable.masktype4_19, R.drawable.masktype4_20,
            R.drawable.masktype4_21, R.drawable.masktype4_22, R.drawable.masktype4_23, R.drawable.masktype4_24, R.drawable.masktype4_25,
            R.drawable.masktype4_26};

    /**
     * Collects the subscriptions of the filter-loading, frame-capturing and result-building
     * chains, so onDestroy can dispose all of them at once with clear.
     */
    private final CompositeDisposable disposables;

    /**
     * Fields are initialised here, so disposables exists before onCreate builds any chain and the
     * activity starts on HOMEPAGE.
     */
    public TextActivity() {
        this.disposables = new CompositeDisposable();
        this.currentPage = PageState.HOMEPAGE;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing the pending chains stops their onComplete callbacks from touching views or
        // calling finish after the activity is destroyed.
        this.disposables.clear();
        try {
            if (this.activityRef != null) {
                this.activityRef.clear();
                this.activityRef = null;
            }

            // If onCreate stopped before progressBar was assigned, it is still null here, and the
            // resulting NullPointerException is caught and logged like any other failure.
            this.progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            this.progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    /**
     * Hands the photo URI and filter type to the view's own loadImage with an observer.
     * onSubscribe shows progress and resets the four adjustments, onComplete redraws the masked
     * photo, and onError restores the adapter's selection and the matching filter. With a null
     * URI, meaning no photo has been picked yet, nothing happens.
     */
    private void loadImage(Uri imageUri, FilterSpec.FilterType filterType, CurvedImageView imageView, ProgressBar progress) {
        if (imageUri != null) {
            imageView.loadImage(imageUri, filterType, new Observer<Uri>() {
                @Override
                public void onComplete() {
                    try {
                        // invalidateOnly is true, so renderImage keeps the user's current matrix
                        // instead of applying the cover-fit scale again.
                        TextActivity.this.renderImage(TextActivity.this.currentBitmap, TextActivity.this.firstFrameView, TextActivity.this.touchHandler.getMatrix(), EditorResources.sharedBitmap, true);
                        progress.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSubscribe(Disposable disposable) {
                    try {
                        progress.setVisibility(View.VISIBLE);
                        // Brightness restarts at 0.1 and the other three at 0, the same defaults
                        // that onCreate and onActivityResult set on the bars.
                        TextActivity.this.brightnessBar.setValue(0.1f);
                        imageView.setBright(0.1f);
                        TextActivity.this.contrastBar.setValue(0.0f);
                        imageView.setContrast(0.0f);
                        TextActivity.this.saturationBar.setValue(0.0f);
                        imageView.setSaturation(0.0f);
                        TextActivity.this.hueBar.setValue(0.0f);
                        imageView.setHue(0.0f);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNext(Uri consumer) {
                }

                @Override
                public void onError(Throwable t) {
                    try {
                        progress.setVisibility(View.GONE);
                        // Reselects the adapter's current index, refreshes both the current and
                        // the previous items so the highlight is redrawn, and reapplies the filter
                        // for that index through applyFilterType's index-to-type mapping.
                        int currentFilterType = TextActivity.this.filterAdapter.getCurrentSelection();
                        int previousFilterType = TextActivity.this.filterAdapter.getPreviousSelection();
                        TextActivity.this.filterAdapter.setSelected(currentFilterType);
                        TextActivity.this.filterAdapter.notifyItemChanged(currentFilterType);
                        TextActivity.this.filterAdapter.notifyItemChanged(previousFilterType);
                        TextActivity.this.applyFilterType(imageView, currentFilterType);
                        // A NullPointerException or OutOfMemoryError gets the low-memory message;
                        // any other error gets the generic one.
                        if (t instanceof NullPointerException || t instanceof OutOfMemoryError) {
                            Toast.makeText(TextActivity.this.getApplicationContext(), "Less memory to process. Please try after some time", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(TextActivity.this.getApplicationContext(), "Undetermined operation", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void loadFilteredImage(FilterSpec.FilterType filterType) {
        try {
            this.loadImage(this.imageUri, filterType, this.firstFrameView, this.progressBar);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the photo through the current mask for each touch event, reached through
     * updateMaskedImage. The output has the mask's size; the photo is drawn with the given matrix
     * first and the mask second with DST_IN. Unlike renderImage, it never adds the cover-fit
     * scale.
     */
    private void applyMaskedImage(ImageView imageView, Bitmap maskBitmap, Matrix transformMatrix, Bitmap imageBitmap) {
        Bitmap outputBitmap = null;
        try {
            // ARGB_8888 keeps an alpha channel, so areas outside the letter stay transparent. The
            // RGB_565 fallback after an OutOfMemoryError has no alpha channel.
            outputBitmap = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            try {
                outputBitmap = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(), Bitmap.Config.RGB_565);
                error.printStackTrace();
            } catch (Exception exception) {
                exception.printStackTrace();
                return;
            }
        } catch (Exception exception) {
            try {
                exception.printStackTrace();
            } catch (Exception defaultException) {
                defaultException.printStackTrace();
                return;
            }
        }

        try {
            Canvas canvas = new Canvas(outputBitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // DST_IN keeps the destination pixels already drawn and scales their alpha by the
            // alpha of the pixel being drawn. For example, where the mask pixel has alpha 0 the
            // photo pixel becomes transparent, and where it has alpha 255 the photo pixel is kept
            // unchanged.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            if (imageBitmap != null) {
                // The order matters: the photo must be the destination before the mask is applied.
                // With no photo, only the mask is drawn onto the empty bitmap, and DST_IN then
                // leaves it fully transparent.
                canvas.drawBitmap(imageBitmap, transformMatrix, null);
            }

            canvas.drawBitmap(maskBitmap, 0.0f, 0.0f, paint);
            paint.setXfermode(null);
            imageView.setImageBitmap(outputBitmap);
            imageView.invalidate();
            System.gc();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Emits a single "" and completes. The chains only use it to run one method through map on a
     * chosen scheduler; the string itself is ignored.
     */
    private Observable<String> createEmptySource() {
        return Observable.just("");
    }

    private void startGallery() {
        try {
            // Request code 1 is the one onActivityResult checks before reading the picked image.
            this.startActivityForResult(new Intent(this.getApplicationContext(), GalleryActivity.class), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the size of the given bitmap is used. It tries RGB_565 first and ARGB_4444 after an
     * OutOfMemoryError. A second OutOfMemoryError is not caught here and reaches the caller, while
     * any other exception leaves the result null.
     */
    private Bitmap createBlankBitmap(Bitmap bitmap) {
        Bitmap copiedBitmap = null;
        try {
            copiedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
        } catch (OutOfMemoryError blocker) {
            copiedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return copiedBitmap;
    }

    /**
     * Switches the bottom area to the filter list: the filter indicator is shown, the edit
     * indicator is hidden, and the slider layout is replaced by the RecyclerView. showEditBar
     * below does the reverse.
     */
    private void showFiltersBar(View view) {
        try {
            this.editBar.setVisibility(View.INVISIBLE);
            this.filtersBar.setVisibility(View.VISIBLE);
            this.editLayout.setVisibility(View.GONE);
            this.recyclerView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showEditBar(View view) {
        try {
            this.filtersBar.setVisibility(View.INVISIBLE);
            this.editBar.setVisibility(View.VISIBLE);
            this.editLayout.setVisibility(View.VISIBLE);
            this.recyclerView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * position counts the letters shown so far and starts at 1. With frameCount 3, the first press
     * advances to position 2, the second to 3, and the third sees 3 < 3 false and finishes. That
     * gives three frames: two from captureFrame and one from buildResult.
     */
    private void onNextClicked(View view) {
        try {
            // Without a picked photo, neither advancing nor finishing is allowed, so no frame
            // without a photo is ever captured.
            if (EditorResources.sharedBitmap == null) {
                Toast.makeText(this.getApplicationContext(), "Please Add The Image", Toast.LENGTH_SHORT).show();
                return;
            }

            if (this.position < this.frameCount) {
                this.advanceText();
            } else {
                this.finishWithResult();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens or closes the filters panel with the zoom animations. currentPage is set to
     * EFFECTS_PAGE first and put back to HOMEPAGE only in the closing branch.
     */
    private void toggleEffectsPanel(View view) {
        try {
            if (EditorResources.sharedBitmap == null) {
                Toast.makeText(this.getApplicationContext(), "Please Add The Image", Toast.LENGTH_SHORT).show();
                return;
            }

            this.effectsVisible = !this.effectsVisible;
            this.currentPage = PageState.EFFECTS_PAGE;
            if (this.effectsVisible) {
                this.filtersLayout.startAnimation(this.zoomEnterAnim);
                this.filtersLayout.setVisibility(View.VISIBLE);
            } else {
                this.filtersLayout.startAnimation(this.zoomExitAnim);
                this.filtersLayout.setVisibility(View.INVISIBLE);
                this.currentPage = PageState.HOMEPAGE;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onAddImageClicked(View view) {
        try {
            // An open filters panel is closed with the slide-down animation before the gallery
            // starts, so the page state is HOMEPAGE when the picked image returns.
            if (this.currentPage == PageState.EFFECTS_PAGE) {
                this.effectsVisible = false;
                this.filtersLayout.startAnimation(this.slideDownAnim);
                this.filtersLayout.setVisibility(View.INVISIBLE);
                this.currentPage = PageState.HOMEPAGE;
            }

            // The gallery is opened from PermissionHelper's callback, so it starts only once
            // ensurePermission calls that callback.
            PermissionHelper.ensurePermission(this.activityRef.get(), () -> TextActivity.this.startGallery());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the io scheduler through loadFilterAdapter and only builds the adapter; attaching it
     * to the RecyclerView happens later on the main thread. The items are added in the same order
     * as the cases of applyFilterType: Normal first, then Filter1 to Filter20, 21 in all. The
     * returned "" is ignored.
     */
    private String initFilters(String input) {
        try {
            this.filterAdapter = new FilterAdapter(this.activityRef.get());
            this.filterAdapter.bindTo(this.activityRef.get());
            this.filterAdapter.addItem(new FilterItem(FilterSpec.FilterType.Normal, R.drawable.normal_filter));
            this.filterAdapter.addItem(new FilterItem(FilterSpec.FilterType.Filter1, R.drawable.filter1));
            this.filterAdapter.addItem(new FilterItem(FilterSpec.FilterType.Filter2, R.drawable.filter2));
            this.filterAdapter.addItem(new FilterItem(FilterSpec.FilterType.Filter3, R.drawable.filter3));
            this.filterAdapter.addItem(new FilterItem(FilterSpec.FilterType.Filter4, R.drawable.filter4));
            this.filterAdapter.addItem(new FilterItem(FilterSpec.FilterType.Filter5, R.drawable.filter5));
            this.filterAdapter.addItem(new FilterItem(FilterSpec.FilterType.Filter6, R.drawable.filter6));
            this.filterAdapter.addItem(new FilterItem(FilterSpec.FilterType.Filter7, R.drawable.filter7));
            this.filterAdapter.addItem(new FilterItem(FilterSpec.FilterType.Filter8, R.drawable.filter8));
            this.filterAdapter.addItem(new FilterItem(FilterSpec.FilterType.Filter9, R.drawable.filter9));
            this.filterAdapter.addItem(new FilterItem(FilterSpec.FilterType.Filter10, R.drawable.filter10));
            this.filterAdapter.addItem(new FilterItem(FilterSpec.FilterType.Filter11, R.drawable.filter11));
            this.filterAdapter.addItem(new FilterItem(FilterSpec.FilterType.Filter12, R.drawable.filter12));
            this.filterAdapter.addItem(new FilterItem(FilterSpec.FilterType.Filter13, R.drawable.filter13));
            this.filterAdapter.addItem(new FilterItem(FilterSpec.FilterType.Filter14, R.drawable.filter14));
            this.filterAdapter.addItem(new FilterItem(FilterSpec.FilterType.Filter15, R.drawable.filter15));
            this.filterAdapter.addItem(new FilterItem(FilterSpec.FilterType.Filter16, R.drawable.filter16));
            this.filterAdapter.addItem(new FilterItem(FilterSpec.FilterType.Filter17, R.drawable.filter17));
            this.filterAdapter.addItem(new FilterItem(FilterSpec.FilterType.Filter18, R.drawable.filter18));
            this.filterAdapter.addItem(new FilterItem(FilterSpec.FilterType.Filter19, R.drawable.filter19));
            this.filterAdapter.addItem(new FilterItem(FilterSpec.FilterType.Filter20, R.drawable.filter20));
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return "";
    }

    private void loadFilterAdapter() {
        try {
            // A one-element source of "" is mapped through initFilters on the io scheduler, and
            // the results are observed on the main thread. The subscriber shows progress at
            // subscription and attaches the adapter only on completion. The disposable is added to
            // disposables.
            this.disposables.add(this.createEmptySource().map(this.activityRef.get()::initFilters).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<String>() {
                @Override
                protected void onStart() {
                    // The same pattern appears in all three chains: progress is shown at
                    // subscription only if it is hidden and hidden on completion only if it is
                    // visible. The empty onError leaves the bar as it is when a chain fails.
                    if (TextActivity.this.progressBar.getVisibility() == View.GONE) {
                        TextActivity.this.progressBar.setVisibility(View.VISIBLE);
                    }

                    super.onStart();
                }

                @Override
                public void onNext(String value) {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onComplete() {
                    try {
                        if (TextActivity.this.progressBar.getVisibility() == View.VISIBLE) {
                            TextActivity.this.progressBar.setVisibility(View.GONE);
                        }

                        try {
                            // The adapter is attached here, on the main thread, after initFilters
                            // has filled it. An IllegalStateException from this step is logged,
                            // and the rest of the callback is skipped.
                            TextActivity.this.recyclerView.setAdapter(TextActivity.this.filterAdapter);
                            (new CarouselHelper()).attach(TextActivity.this.recyclerView);
                        } catch (IllegalStateException state) {
                            state.printStackTrace();
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Runs on the main thread, where the views are drawn: it captures the whole main layout,
     * trims its transparent margins, scales the result to 300x300, and appends it as one frame. On
     * failure no frame is added, and later frames then shift in the strip.
     */
    private String captureFrame(String input) {
        try {
            // Example: if the main layout is 1080x1200 and its non-transparent content spans
            // 800x900, the trimmed 800x900 bitmap is stretched to 300x300 with filtering, so the
            // aspect ratio is not kept.
            this.scaledBitmap = Bitmap.createScaledBitmap(trimBitmap(this.captureView(this.mainLayout)), 300, 300, true);
            this.bitmapList.add(this.scaledBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Runs on the main thread in the chain built in finishWithResult. It captures the
     * last frame, then joins every frame into the static resultBitmap that the next screen reads
     * after RESULT_OK. Failures are only logged, so resultBitmap can keep an earlier value or stay
     * null.
     */
    private String buildResult(String input) {
        try {
            this.scaledBitmap = Bitmap.createScaledBitmap(trimBitmap(this.captureView(this.mainLayout)), 300, 300, true);
            this.bitmapList.add(this.scaledBitmap);

            // Example for a horizontal strip: position 5 gives 1500x300, which is kept as is,
            // while position 6 gives 1800x300, which is scaled down to 1500x300, so each frame
            // becomes 250 wide. The height check runs only when the width is at most 1500, which
            // is the vertical case.
            resultBitmap = this.mergeBitmaps(this.bitmapList, this.horizontal);
            if (resultBitmap.getWidth() > 1500) {
                resultBitmap = Bitmap.createScaledBitmap(resultBitmap, 1500, 300, true);
            } else if (resultBitmap.getHeight() > 1500) {
                resultBitmap = Bitmap.createScaledBitmap(resultBitmap, 300, 1500, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    private void advanceText() {
        try {
            // captureFrame runs in map on the main thread because it draws views. Because it runs
            // before onComplete, the frame holds the current letter, and only afterwards does
            // onComplete switch the screen to the next letter.
            this.disposables.add(this.createEmptySource().map(this.activityRef.get()::captureFrame).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<String>() {
                @Override
                protected void onStart() {
                    if (TextActivity.this.progressBar.getVisibility() == View.GONE) {
                        TextActivity.this.progressBar.setVisibility(View.VISIBLE);
                    }

                    super.onStart();
                }

                @Override
                public void onNext(String s) {
                }

                @Override
                public void onError(Throwable throwable) {
                }

                @Override
                public void onComplete() {
                    try {
                        if (TextActivity.this.progressBar.getVisibility() == View.VISIBLE) {
                            TextActivity.this.progressBar.setVisibility(View.GONE);
                        }

                        // position is the index of the next letter to show. Index 0 is handled in
                        // onCreate, which is why position starts at 1. The letter at position is
                        // highlighted with its own color span, the text before and after it is
                        // white, and then position is incremented.
                        if (TextActivity.this.position < TextActivity.this.text.length()) {
                            // Example: with text "ABC" and position 1, the prefix "A" and suffix
                            // "C" are white, "B" is green, and position becomes 2.
                            TextActivity.this.currentChar = TextActivity.this.text.charAt(TextActivity.this.position);
                            String prefix;
                            String highlighted;
                            String suffix;
                            try {
                                prefix = TextActivity.this.text.substring(0, TextActivity.this.position);
                                SpannableString coloredPrefix = new SpannableString(prefix);
                                coloredPrefix.setSpan(new ForegroundColorSpan(Color.WHITE), 0, coloredPrefix.length(), 0);
                                highlighted = TextActivity.this.text.substring(TextActivity.this.position, TextActivity.this.position + 1);
                                SpannableString coloredMiddle = new SpannableString(highlighted);
                                coloredMiddle.setSpan(new ForegroundColorSpan(Color.GREEN), 0, coloredMiddle.length(), 0);
                                suffix = TextActivity.this.text.substring(TextActivity.this.position + 1);
                                SpannableString coloredSuffix = new SpannableString(suffix);
                                coloredSuffix.setSpan(new ForegroundColorSpan(Color.WHITE), 0, coloredSuffix.length(), 0);
                                TextActivity.this.textView.setText(TextUtils.concat(coloredPrefix, coloredMiddle, coloredSuffix));
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }

                            TextActivity.this.currentCode = TextActivity.this.currentChar;
                            // Maps the character to an index into the style arrays by subtracting
                            // 'A' from it. For example, 'C' gives index 2. Only the 26 letters
                            // 'A'..'Z' fall inside the arrays; any other character makes
                            // the array lookup below throw, and the enclosing catch only logs it.
                            TextActivity.this.letterIndex = TextActivity.this.currentCode - 'A';
                            // The letter drawable changes first; the mask decode below follows,
                            // and an OutOfMemoryError there retries once with inSampleSize 2,
                            // which halves each dimension.
                            TextActivity.this.frontImage.setImageResource(TextActivity.this.typeResIds[TextActivity.this.letterIndex]);

                            try {
                                TextActivity.this.currentBitmap = BitmapFactory.decodeResource(TextActivity.this.getResources(), TextActivity.this.maskResIds[TextActivity.this.letterIndex]);
                            } catch (OutOfMemoryError blocker) {
                                BitmapFactory.Options scaleOptions = new BitmapFactory.Options();
                                scaleOptions.inSampleSize = 2;
                                TextActivity.this.currentBitmap = BitmapFactory.decodeResource(TextActivity.this.getResources(), TextActivity.this.maskResIds[TextActivity.this.letterIndex], scaleOptions);
                                blocker.printStackTrace();
                            }

                            ++TextActivity.this.position;
                            // invalidateOnly is true, so the photo keeps the placement from the
                            // previous letter under the new mask.
                            TextActivity.this.renderImage(TextActivity.this.currentBitmap, TextActivity.this.firstFrameView, TextActivity.this.touchHandler.getMatrix(), EditorResources.sharedBitmap, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void finishWithResult() {
        try {
            // buildResult runs in map on the main thread, so resultBitmap is set before onComplete
            // calls setResult and finish.
            this.disposables.add(this.createEmptySource().map(this.activityRef.get()::buildResult).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<String>() {
                @Override
                protected void onStart() {
                    if (TextActivity.this.progressBar.getVisibility() == View.GONE) {
                        TextActivity.this.progressBar.setVisibility(View.VISIBLE);
                    }

                    super.onStart();
                }

                @Override
                public void onNext(String s) {
                }

                @Override
                public void onError(Throwable throwable) {
                }

                @Override
                public void onComplete() {
                    try {
                        if (TextActivity.this.progressBar.getVisibility() == View.VISIBLE) {
                            TextActivity.this.progressBar.setVisibility(View.GONE);
                        }

                        // The caller reads the static resultBitmap built in buildResult.
                        TextActivity.this.setResult(RESULT_OK);
                        TextActivity.this.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The output size comes from the first frame times position, and each frame is drawn at an
     * offset of the first frame's width or height. Example: a horizontal strip of three 300x300
     * frames with position 3 gives a 900x300 bitmap with frames at x = 0, 300 and 600. Only the
     * horizontal branch retries with RGB_565 after an OutOfMemoryError.
     */
    private Bitmap mergeBitmaps(ArrayList<Bitmap> bitmaps, boolean horizontal) {
        Bitmap resultBitmap = null;
        Paint imagePaint = new Paint();
        if (horizontal) {
            try {
                resultBitmap = Bitmap.createBitmap(bitmaps.get(0).getWidth() * this.position, bitmaps.get(0).getHeight(), Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError blocker) {
                resultBitmap = Bitmap.createBitmap(bitmaps.get(0).getWidth() * this.position, bitmaps.get(0).getHeight(), Bitmap.Config.RGB_565);
                blocker.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Canvas composer = new Canvas(resultBitmap);
            int offset = 0;

            for (int i = 0; i < bitmaps.size(); ++i) {
                composer.drawBitmap(bitmaps.get(i), offset, 0.0f, imagePaint);
                offset += bitmaps.get(0).getWidth();
            }

            return resultBitmap;
        } else {
            try {
                resultBitmap = Bitmap.createBitmap(bitmaps.get(0).getWidth(), bitmaps.get(0).getHeight() * this.position, Bitmap.Config.ARGB_8888);
                Canvas composer = new Canvas(resultBitmap);
                int offset = 0;

                for (int i = 0; i < bitmaps.size(); ++i) {
                    composer.drawBitmap(bitmaps.get(i), 0.0f, offset, imagePaint);
                    offset += bitmaps.get(0).getHeight();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return resultBitmap;
        }
    }

    /**
     * Each OutOfMemoryError retries the decode with the sample size raised by 2, so the sizes
     * tried are 2, 4, 6 and so on until a decode succeeds. Any other exception returns null.
     */
    private Bitmap decodeSampled(int sampleSize, int resourceId) {
        Bitmap sampledBitmap = null;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            sampledBitmap = BitmapFactory.decodeResource(this.getResources(), resourceId, options);
        } catch (OutOfMemoryError blocker) {
            sampledBitmap = this.decodeSampled(sampleSize + 2, resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sampledBitmap;
    }

    /**
     * Maps an adapter index to a filter type, with 0 for Normal and n for Filtern. Any index
     * outside 0..20 matches no case and leaves the view's type unchanged.
     */
    private void applyFilterType(CurvedImageView imageView, int filterType) {
        try {
            switch (filterType) {
                case 0: {
                    imageView.setType(FilterSpec.FilterType.Normal);
                    break;
                }
                case 1: {
                    imageView.setType(FilterSpec.FilterType.Filter1);
                    break;
                }
                case 2: {
                    imageView.setType(FilterSpec.FilterType.Filter2);
                    break;
                }
                case 3: {
                    imageView.setType(FilterSpec.FilterType.Filter3);
                    break;
                }
                case 4: {
                    imageView.setType(FilterSpec.FilterType.Filter4);
                    break;
                }
                case 5: {
                    imageView.setType(FilterSpec.FilterType.Filter5);
                    break;
                }
                case 6: {
                    imageView.setType(FilterSpec.FilterType.Filter6);
                    break;
                }
                case 7: {
                    imageView.setType(FilterSpec.FilterType.Filter7);
                    break;
                }
                case 8: {
                    imageView.setType(FilterSpec.FilterType.Filter8);
                    break;
                }
                case 9: {
                    imageView.setType(FilterSpec.FilterType.Filter9);
                    break;
                }
                case 10: {
                    imageView.setType(FilterSpec.FilterType.Filter10);
                    break;
                }
                case 11: {
                    imageView.setType(FilterSpec.FilterType.Filter11);
                    break;
                }
                case 12: {
                    imageView.setType(FilterSpec.FilterType.Filter12);
                    break;
                }
                case 13: {
                    imageView.setType(FilterSpec.FilterType.Filter13);
                    break;
                }
                case 14: {
                    imageView.setType(FilterSpec.FilterType.Filter14);
                    break;
                }
                case 15: {
                    imageView.setType(FilterSpec.FilterType.Filter15);
                    break;
                }
                case 16: {
                    imageView.setType(FilterSpec.FilterType.Filter16);
                    break;
                }
                case 17: {
                    imageView.setType(FilterSpec.FilterType.Filter17);
                    break;
                }
                case 18: {
                    imageView.setType(FilterSpec.FilterType.Filter18);
                    break;
                }
                case 19: {
                    imageView.setType(FilterSpec.FilterType.Filter19);
                    break;
                }
                case 20: {
                    imageView.setType(FilterSpec.FilterType.Filter20);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the bounding box of pixels whose ARGB value is not 0 and crops to it. A pixel counts
     * as empty only when all 32 bits are 0. Each later scan starts from the bounds found earlier
     * to shorten the search. If every pixel is 0, all four bounds keep their defaults and the
     * whole bitmap is returned.
     */
    private Bitmap trimBitmap(Bitmap bitmap) {
        int startX = 0;
        int startY = 0;
        int endX = bitmap.getWidth() - 1;
        int endY = bitmap.getHeight() - 1;
        // One int per pixel: a 1080x1920 layout needs 2,073,600 ints, about 8 MB, for each
        // capture.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        // Leftmost column holding a non-transparent pixel
        boolean found = false;
        for (int x = 0; x < bitmap.getWidth() && !found; ++x) {
            for (int y = 0; y < bitmap.getHeight(); ++y) {
                if (pixels[y * bitmap.getWidth() + x] != 0) {
                    startX = x;
                    found = true;
                    break;
                }
            }
        }

        // Topmost row, scanning from the left edge found above
        found = false;
        for (int y = 0; y < bitmap.getHeight() && !found; ++y) {
            for (int x = startX; x < bitmap.getWidth(); ++x) {
                if (pixels[y * bitmap.getWidth() + x] != 0) {
                    startY = y;
                    found = true;
                    break;
                }
            }
        }

        // Rightmost column
        found = false;
        for (int x = bitmap.getWidth() - 1; x >= startX && !found; --x) {
            for (int y = bitmap.getHeight() - 1; y >= startY; --y) {
                if (pixels[y * bitmap.getWidth() + x] != 0) {
                    endX = x;
                    found = true;
                    break;
                }
            }
        }

        // Bottommost row
        found = false;
        for (int y = bitmap.getHeight() - 1; y >= startY && !found; --y) {
            for (int x = bitmap.getWidth() - 1; x >= startX; --x) {
                if (pixels[y * bitmap.getWidth() + x] != 0) {
                    endY = y;
                    found = true;
                    break;
                }
            }
        }

        // endX and endY are the indices of the last opaque column and row themselves, so the width
        // and height take one more. For example, opaque columns 10..19 give a width of 10.
        return Bitmap.createBitmap(bitmap, startX, startY, endX - startX + 1, endY - startY + 1);
    }

    /**
     * Draws the view into a bitmap of its own size. If that fails with an exception, for example
     * because a width or height of 0 makes createBitmap throw, it falls back to the view's drawing
     * cache. A null view or a failed fallback returns null, and the log message carries the first
     * exception's message.
     */
    public Bitmap captureView(View view) {
        Bitmap cachedBitmap = null;

        if (view != null) {
            try {
                try {
                    cachedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError blocker) {
                    cachedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
                    blocker.printStackTrace();
                }

                Canvas canvas = new Canvas(cachedBitmap);
                view.draw(canvas);
            } catch (Exception e) {
                try {
                    view.setDrawingCacheEnabled(true);
                    view.layout(0, 0, view.getWidth(), view.getHeight());
                    view.buildDrawingCache(true);
                    cachedBitmap = Bitmap.createBitmap(view.getDrawingCache());
                    view.setDrawingCacheEnabled(false);
                } catch (Exception ex) {
                    Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
                }
            }
        }

        System.gc();
        return cachedBitmap;
    }

    /**
     * When invalidateOnly is false, the matrix gets an extra uniform scale so that the photo
     * covers the whole mask. Example: a 500x500 mask and a 1000x2000 photo give scaleX 0.5 and
     * scaleY 0.25, and the larger value 0.5 draws the photo at 500x1000, covering the width and
     * overflowing the height. The matrix is changed in place, so the scale stays for later drags,
     * and onActivityResult resets it before calling with false.
     */
    public void renderImage(Bitmap maskBitmap, ImageView imageView, Matrix matrix, Bitmap imageBitmap, boolean invalidateOnly) {
        try {
            Bitmap outputBitmap = null;
            try {
                outputBitmap = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError error) {
                // On OutOfMemoryError the output canvas falls back to createBlankBitmap, which
                // tries RGB_565 and then ARGB_4444. If that also yields null, no canvas is made,
                // both draws are skipped, and the view gets a null bitmap.
                System.gc();
                outputBitmap = this.createBlankBitmap(maskBitmap);
                error.printStackTrace();
            }

            Canvas canvas = null;
            if (outputBitmap != null) {
                canvas = new Canvas(outputBitmap);
            }

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            if (!invalidateOnly) {
                float scaleX = (float) maskBitmap.getWidth() / (float) imageBitmap.getWidth();
                float scaleY = (float) maskBitmap.getHeight() / (float) imageBitmap.getHeight();
                float scale = Math.max(scaleX, scaleY);
                matrix.postScale(scale, scale);
            }

            // On the first render from onCreate there is no photo, so only the mask is drawn onto
            // the empty bitmap, and the view shows a transparent, mask-sized bitmap.
            if (imageBitmap != null && !imageBitmap.isRecycled() && canvas != null) {
                canvas.drawBitmap(imageBitmap, matrix, null);
            }

            if (!maskBitmap.isRecycled() && canvas != null) {
                canvas.drawBitmap(maskBitmap, 0.0f, 0.0f, paint);
            }

            imageView.setImageBitmap(outputBitmap);
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs outside the try, so the view is invalidated even when drawing failed.
        imageView.invalidate();
        System.gc();
    }

    /**
     * Called by ImageTouchListener after every touch event with its own matrix, which is the same
     * instance renderImage uses.
     */
    public void updateMaskedImage(Matrix matrix) {
        try {
            this.applyMaskedImage(this.firstFrameView, this.currentBitmap, matrix, EditorResources.sharedBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapter callback: reloads the picked photo from imageUri with the chosen filter. If no photo
     * has been picked yet, loadImage ignores the call.
     */
    @Override
    public void onFilterSelected(FilterItem filterItem) {
        try {
            this.loadFilteredImage(filterItem.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK and data is handled. The "img_uri" extra is parsed
        // twice: once to load the bitmap, and once to keep the URI for later filter reloads.
        if (resultCode == RESULT_OK && requestCode == 1 && data != null) {
            try {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    // The matrix is reset before renderImage is called with invalidateOnly false,
                    // so the cover-fit scale starts from identity rather than stacking on an
                    // earlier placement.
                    this.touchHandler.matrix.reset();
                    EditorResources.sharedBitmap = BitmapLoader.load(this.getApplicationContext(), Uri.parse(extras.getString("img_uri")));
                    this.renderImage(this.currentBitmap, this.firstFrameView, this.touchHandler.getMatrix(), EditorResources.sharedBitmap, false);
                    this.imageUri = Uri.parse(extras.getString("img_uri"));
                }

                // Even when the extras are null, the filter pipeline, the four adjustments, the
                // slider bars and the adapter selection are all reset to their defaults.
                this.firstFrameView.setUpPipeline(this.activityRef.get(), FilterSpec.FilterType.Normal);
                this.firstFrameView.setBright(0.0f);
                this.firstFrameView.setContrast(0.0f);
                this.firstFrameView.setSaturation(0.0f);
                this.firstFrameView.setHue(0.0f);

                this.brightnessBar.reset();
                this.brightnessBar.setRange(-1000, 1000, 0, 1.0f);
                this.brightnessBar.setValue(0.1f);
                this.contrastBar.reset();
                this.contrastBar.setRange(-1000, 1000, 0, 1.0f);
                this.contrastBar.setValue(0.0f);
                this.saturationBar.reset();
                this.saturationBar.setRange(-1000, 1000, 0, 1.0f);
                this.saturationBar.setValue(0.0f);
                this.hueBar.reset();
                this.hueBar.setRange(-1000, 1000, 0, 1.0f);
                this.hueBar.setValue(0.0f);
                this.filterAdapter.setSelected(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes the filters panel if it is open; otherwise the activity is left. The slide-right
     * transition is applied in both cases.
     */
    @Override
    public void onBackPressed() {
        try {
            if (this.currentPage == PageState.EFFECTS_PAGE) {
                this.filtersLayout.startAnimation(this.zoomExitAnim);
                this.filtersLayout.setVisibility(View.INVISIBLE);
                this.effectsVisible = false;
                this.currentPage = PageState.HOMEPAGE;
            } else {
                super.onBackPressed();
            }

            this.overridePendingTransition(R.anim.slide_right_out, R.anim.slide_right_in);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility", "StaticFieldLeak"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            if (this.getSupportActionBar() != null) {
                this.getSupportActionBar().hide();
            }

            this.setContentView(R.layout.text_layout);
            this.activityRef = new WeakReference<>(this);
            this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            Bundle intentExtras = this.getIntent().getExtras();
            // If the intent has no extras, intentExtras is null, the NullPointerException is
            // caught by the outer catch, and none of the remaining views, listeners or arrays are
            // set up.
            this.frameCount = intentExtras.getInt(EditorResources.textCountKey);
            int textStyleType = intentExtras.getInt(EditorResources.textTypeKey);
            this.text = intentExtras.getString(EditorResources.textKey);
            this.horizontal = intentExtras.getBoolean(EditorResources.textStyleKey);
            this.zoomEnterAnim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.zoom_enter);
            this.zoomExitAnim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.zoom_exit);
            this.firstFrameView = this.findViewById(R.id.image_division2_first_frame_1);
            CurvedImageView secondFrameView = this.findViewById(R.id.image_division2_second_frame_corner);
            this.frontImage = this.findViewById(R.id.front_image1);
            ConstraintLayout effectsLayout = this.findViewById(R.id.effects_constraint_layout);
            this.slideDownAnim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slide_down);
            this.filtersLayout = this.findViewById(R.id.filters_rel_layout);
            this.recyclerView = this.findViewById(R.id.filters_recycle);
            this.brightnessBar = this.findViewById(R.id.brightness_seekBar);
            this.contrastBar = this.findViewById(R.id.contrast_seekBar);
            this.saturationBar = this.findViewById(R.id.saturation_seekBar);
            this.hueBar = this.findViewById(R.id.hue_seekBar);
            LinearLayout filterButton = this.findViewById(R.id.show_filter_relative_layout);
            LinearLayout editButton = this.findViewById(R.id.show_edit_relative_layout);
            this.brightnessValue = this.findViewById(R.id.brightness_value);
            this.contrastValue = this.findViewById(R.id.contrast_value);
            this.saturationValue = this.findViewById(R.id.saturation_value);
            this.hueValue = this.findViewById(R.id.hue_value);
            this.brightnessBar.reset();
            this.brightnessBar.setRange(-1000, 1000, 0, 1.0f);
            this.brightnessBar.setValue(0.1f);
            this.contrastBar.reset();
            this.contrastBar.setRange(-1000, 1000, 0, 1.0f);
            this.contrastBar.setValue(0.0f);
            this.saturationBar.reset();
            this.saturationBar.setRange(-1000, 1000, 0, 1.0f);
            this.saturationBar.setValue(0.0f);
            this.hueBar.reset();
            this.hueBar.setRange(-1000, 1000, 0, 1.0f);
            this.hueBar.setValue(0.0f);
            this.filtersBar = this.findViewById(R.id.filters_bar);
            this.editBar = this.findViewById(R.id.edit_bar);
            this.editLayout = this.findViewById(R.id.edit_linear_layout);
            filterButton.setOnClickListener(v -> TextActivity.this.showFiltersBar(v));
            editButton.setOnClickListener(v -> TextActivity.this.showEditBar(v));

            this.brightnessBar.setOnSeekChangeListener(new TwoLineSeekBar.OnSeekChangeListener() {
                @Override
                @SuppressLint("SetTextI18n")
                public void onValueChanged(float value1, float value2) {
                    try {
                        // The bar value is divided by 10 for both the label and the adjustment.
                        // For example, 250 shows "25" and passes 25.0, and -15 passes -1.5 but
                        // shows "-1", because the int cast truncates toward zero. The other three
                        // listeners work the same way.
                        TextActivity.this.brightnessValue.setText(Integer.toString((int) (value1 / 10.0f)));
                        TextActivity.this.firstFrameView.setBright(value1 / 10.0f);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTracking(float value1, float value2) {
                }
            });
            this.contrastBar.setOnSeekChangeListener(new TwoLineSeekBar.OnSeekChangeListener() {
                @Override
                @SuppressLint("SetTextI18n")
                public void onValueChanged(float value1, float value2) {
                    try {
                        TextActivity.this.contrastValue.setText(Integer.toString((int) (value1 / 10.0f)));
                        TextActivity.this.firstFrameView.setContrast(value1 / 10.0f);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTracking(float value1, float value2) {
                }
            });
            this.saturationBar.setOnSeekChangeListener(new TwoLineSeekBar.OnSeekChangeListener() {
                @Override
                @SuppressLint("SetTextI18n")
                public void onValueChanged(float value1, float value2) {
                    try {
                        TextActivity.this.saturationValue.setText(Integer.toString((int) (value1 / 10.0f)));
                        TextActivity.this.firstFrameView.setSaturation(value1 / 10.0f);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTracking(float value1, float value2) {
                }
            });
            this.hueBar.setOnSeekChangeListener(new TwoLineSeekBar.OnSeekChangeListener() {
                @Override
                @SuppressLint("SetTextI18n")
                public void onValueChanged(float value1, float value2) {
                    try {
                        TextActivity.this.hueValue.setText(Integer.toString((int) (value1 / 10.0f)));
                        TextActivity.this.firstFrameView.setHue(value1 / 10.0f);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTracking(float value1, float value2) {
                }
            });
            LinearLayoutManager layoutManager = new LinearLayoutManager(this.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
            this.recyclerView.setLayoutManager(layoutManager);
            this.progressBar = this.findViewById(R.id.progress_bar);
            // Must come after progressBar is found, because the chain's onStart reads progressBar
            // as soon as loadFilterAdapter subscribes.
            this.loadFilterAdapter();
            this.mainLayout = this.findViewById(R.id.main);
            this.textView = this.findViewById(R.id.text_view);
            // Clearing the shared photo makes Next and the effects toggle refuse until a new image
            // is picked, and keeps the first render photo-free.
            EditorResources.sharedBitmap = null;
            this.bitmapList = new ArrayList<>();
            ConstraintLayout nextButton = this.findViewById(R.id.next_constraint_layout);
            ConstraintLayout addImage = this.findViewById(R.id.add_image_constraint_layout);
            // The text needs at least one character: the substring calls below throw on an empty
            // string, and the outer catch then skips the rest of the setup, including the click
            // listeners.
            this.textView.setText(this.text);
            nextButton.setOnClickListener(v -> onNextClicked(v));
            // Initial highlight: the text before index position (1), which is the first letter,
            // gets the green color span, and the rest gets white. This matches the letter that is
            // loaded below from index 0.
            SpannableString highlightedPrefix = new SpannableString(this.text.substring(0, this.position));
            highlightedPrefix.setSpan(new ForegroundColorSpan(Color.GREEN), 0, highlightedPrefix.length(), 0);
            SpannableString remainingSuffix = new SpannableString(this.text.substring(this.position));
            remainingSuffix.setSpan(new ForegroundColorSpan(Color.WHITE), 0, remainingSuffix.length(), 0);
            this.textView.setText(TextUtils.concat(highlightedPrefix, remainingSuffix));
            this.touchHandler = new ImageTouchListener(new GestureConfig(), this.firstFrameView, this);
            // Touches land on secondFrameView, which holds a blank 500x500 bitmap. The listener
            // moves the shared matrix and redraws firstFrameView through updateMaskedImage.
            secondFrameView.setImageBitmap(Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888));
            secondFrameView.setOnTouchListener(this.touchHandler);
            this.currentChar = this.text.charAt(0);
            this.currentCode = this.currentChar;
            // Same subtraction as in advanceText; for example, 'A' gives index 0. A character
            // outside 'A'..'Z' makes the array lookups below throw, and the outer catch skips the
            // rest of the setup.
            this.letterIndex = this.currentCode - 'A';
            // Style types 0 to 3 select the pairs type1/mask1 to type4/mask4. Any other value
            // selects nothing, so typeResIds, maskResIds and currentBitmap stay null.
            switch (textStyleType) {
                case 0: {
                    this.frontImage.setImageResource(this.type1Ids[this.letterIndex]);

                    try {
                        this.currentBitmap = BitmapFactory.decodeResource(this.getResources(), this.mask1Ids[this.letterIndex]);
                    } catch (OutOfMemoryError blocker) {
                        // Here an OutOfMemoryError falls back to decodeSampled, which keeps
                        // raising the sample size, while advanceText retries only once at sample
                        // size 2.
                        this.currentBitmap = this.decodeSampled(2, this.mask1Ids[this.letterIndex]);
                        blocker.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    this.typeResIds = this.type1Ids;
                    this.maskResIds = this.mask1Ids;
                    break;
                }
                case 1: {
                    this.frontImage.setImageResource(this.type2Ids[this.letterIndex]);

                    try {
                        this.currentBitmap = BitmapFactory.decodeResource(this.getResources(), this.mask2Ids[this.letterIndex]);
                    } catch (OutOfMemoryError blocker) {
                        this.currentBitmap = this.decodeSampled(2, this.mask2Ids[this.letterIndex]);
                        blocker.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    this.typeResIds = this.type2Ids;
                    this.maskResIds = this.mask2Ids;
                    break;
                }
                case 2: {
                    this.frontImage.setImageResource(this.type3Ids[this.letterIndex]);

                    try {
                        this.currentBitmap = BitmapFactory.decodeResource(this.getResources(), this.mask3Ids[this.letterIndex]);
                    } catch (OutOfMemoryError blocker) {
                        this.currentBitmap = this.decodeSampled(2, this.mask3Ids[this.letterIndex]);
                        blocker.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    this.typeResIds = this.type3Ids;
                    this.maskResIds = this.mask3Ids;
                    break;
                }
                case 3: {
                    this.frontImage.setImageResource(this.type4Ids[this.letterIndex]);

                    try {
                        this.currentBitmap = BitmapFactory.decodeResource(this.getResources(), this.mask4Ids[this.letterIndex]);
                    } catch (OutOfMemoryError blocker) {
                        this.currentBitmap = this.decodeSampled(2, this.mask4Ids[this.letterIndex]);
                        blocker.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    this.typeResIds = this.type4Ids;
                    this.maskResIds = this.mask4Ids;
                }
            }

            // First render: no photo yet and invalidateOnly true, so only the mask-sized output is
            // set on firstFrameView.
            this.renderImage(this.currentBitmap, this.firstFrameView, this.touchHandler.getMatrix(), null, true);
            effectsLayout.setOnClickListener(v -> toggleEffectsPanel(v));
            addImage.setOnClickListener(v -> onAddImageClicked(v));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns touches into a matrix: one finger translates, and two fingers scale around their
     * midpoint and rotate around the view center. As an inner class, it reads the activity's
     * letterIndex and calls updateMaskedImage after every event.
     */
    public class ImageTouchListener implements View.OnTouchListener {
        /**
         * matrix is the live transform shared with renderImage through getMatrix. savedMatrix is
         * the snapshot taken when a gesture starts; each move rebuilds matrix from the snapshot,
         * so changes do not add up across events.
         */
        private final Matrix matrix;
        private float startDistance;
        private final PointF startPoint;
        private final PointF midPoint;
        private int touchMode;
        private final Matrix savedMatrix;
        private final ImageView imageView;
        /**
         * startAngle is the finger angle in degrees when the second finger goes down.
         * pointerCoords is non-null only during a two-finger gesture, and only that null check is
         * read, to allow rotation.
         */
        private float startAngle;
        private float[] pointerCoords;
        private final GestureHelper gestureHelper;
        private final GestureDetector gestureDetector;

        public ImageTouchListener(GestureConfig gestureConfig, ImageView imageView, TextActivity activity) {
            this.startAngle = 0.0f;
            this.startPoint = new PointF();
            this.midPoint = new PointF();
            this.startDistance = 1.0f;
            this.pointerCoords = null;
            this.touchMode = 0;
            this.gestureHelper = new GestureHelper(gestureConfig);
            this.imageView = imageView;
            this.matrix = new Matrix();
            this.savedMatrix = new Matrix();
            this.gestureDetector = new GestureDetector(activity);
        }

        /**
         * Average of the first two pointers; for example, (100, 200) and (300, 400) give (200,
         * 300).
         */
        private void midpoint(PointF midPoint, MotionEvent motionEvent) {
            float x = motionEvent.getX(0) + motionEvent.getX(1);
            float y = motionEvent.getY(0) + motionEvent.getY(1);
            midPoint.set(x / 2.0f, y / 2.0f);
        }

        /**
         * Angle of the line from pointer 1 to pointer 0, in degrees; for example, dx 100 and dy
         * 100 give 45.
         */
        private float angle(MotionEvent motionEvent) {
            float dx = motionEvent.getX(0) - motionEvent.getX(1);
            float dy = motionEvent.getY(0) - motionEvent.getY(1);
            double radians = Math.atan2(dy, dx);
            return (float) Math.toDegrees(radians);
        }

        /**
         * Straight-line distance between the first two pointers; for example, dx 30 and dy 40 give
         * 50.
         */
        private float spacing(MotionEvent motionEvent) {
            float dx = motionEvent.getX(0) - motionEvent.getX(1);
            float dy = motionEvent.getY(0) - motionEvent.getY(1);
            return (float) Math.sqrt(dx * dx + dy * dy);
        }

        public Matrix getMatrix() {
            return this.matrix;
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view, MotionEvent event) {
            ImageView imageView = (ImageView) view;
            // The GestureDetector is consulted only when gestureHelper handled the event. When
            // handled ends up false, the return line calls gestureHelper a second time.
            boolean handled = this.gestureHelper.handleTouch(imageView, event);
            if (handled) {
                handled = this.gestureDetector.onTouchEvent(event);
            }

            // The action is masked to get the action code without the pointer index. touchMode is
            // 0 for none, 1 for one-finger drag, and 2 for two-finger pinch and rotate.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    // Transparent pixel = touch non-image area; propagate to lower views
                    if (TextActivity.this.letterIndex > 1) {
                        try {
                            this.imageView.buildDrawingCache();
                            int pixelColor = this.imageView.getDrawingCache().getPixel((int) event.getX(), (int) event.getY());
                            if (pixelColor == 0) {
                                return false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Snapshots the matrix and the start point, then enters one-finger drag mode.
                    this.savedMatrix.set(this.matrix);
                    this.startPoint.set(event.getX(), event.getY());
                    this.touchMode = 1;
                    this.pointerCoords = null;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (this.touchMode == 1) {
                        this.matrix.set(this.savedMatrix);
                        // Example: a drag from (100, 100) to (130, 90) translates the snapshot by
                        // (30, -10).
                        this.matrix.postTranslate(event.getX() - this.startPoint.x, event.getY() - this.startPoint.y);
                    } else if (this.touchMode == 2 && event.getPointerCount() == 2) {
                        float distance = this.spacing(event);
                        this.matrix.set(this.savedMatrix);
                        // When the fingers are 10 pixels apart or less, the scale step is skipped
                        // and the matrix stays at the snapshot. Example: a start distance of 200
                        // and a current distance of 300 scale by 1.5 around the midpoint.
                        if (distance > 10.0f) {
                            float scale = distance / this.startDistance;
                            this.matrix.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
                        }

                        if (this.pointerCoords != null) {
                            float rotation = this.angle(event) - this.startAngle;
                            // The rotation is the change since the second finger went down,
                            // pivoting on the view center rather than the finger midpoint; for
                            // example, a start of 30 degrees and a current 45 degrees rotate by
                            // 15.
                            this.matrix.postRotate(rotation, (float) (imageView.getMeasuredWidth() / 2), (float) (imageView.getMeasuredHeight() / 2));
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_POINTER_DOWN: {
                    // Records the start spacing, midpoint and angle that ACTION_MOVE measures
                    // against, and switches to mode 2.
                    this.startDistance = this.spacing(event);
                    this.midpoint(this.midPoint, event);
                    this.touchMode = 2;
                    this.pointerCoords = new float[4];
                    this.pointerCoords[0] = event.getX(0);
                    this.pointerCoords[1] = event.getX(1);
                    this.pointerCoords[2] = event.getY(0);
                    this.pointerCoords[3] = event.getY(1);
                    this.startAngle = this.angle(event);
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    // Lifting either finger ends all transforming: mode 0 makes later moves do
                    // nothing until the next ACTION_DOWN.
                    this.touchMode = 0;
                    this.pointerCoords = null;
                }
            }

            // Runs after every event, including ones no case handled, so the masked image and the
            // touched view's matrix always follow the latest transform.
            TextActivity.this.updateMaskedImage(this.matrix);
            imageView.setImageMatrix(this.matrix);
            return handled || this.gestureHelper.handleTouch(imageView, event);
        }
    }
}
