/*
 * Runs the main editing screen: a square canvas stacks a background image, a frame overlay, a
 * brush layer, a dot-stamp layer and a sticker layer, and an eight-entry tool bar drives
 * onItemSelected, which opens and closes bottom panels. In-place tools preview on live views and
 * are either discarded on cancel or merged into an ImageView by capturing views into bitmaps.
 * Other tools start activities whose results reach onActivityResult by request code and mostly
 * become stickers. Stroke lists, background-type fields and letter-set fields carry state between
 * these steps; finishing captures the canvas, saves it and opens the share screen.
 */
package com.ralrodor.name.photo.editor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.ralrodor.name.photo.editor.StickerView_String.StickerViewString;
import com.ralrodor.name.photo.editor.crop.CropImage;
import com.ralrodor.name.photo.editor.custom_gallery.GalleryActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Random;
import java.util.regex.Pattern;

import dialogs.StyledDialog;
import io.reactivex.disposables.CompositeDisposable;
import com.bumptech.glide.Glide;
import media.MediaItem;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import stickers.BitmapSticker;
import stickers.Sticker;
import stickers.TextSticker;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The int overload of onItemSelected serves ControlsAdapter.OnItemSelectListener for the
 * eight-entry tool bar, while the AdapterView overload serves the orientation spinner in the
 * photo-text dialog, and onItemClick serves the text-type grid in that same dialog. The
 * ImageOptionAdapter callbacks (onFancyTextClick, onBgColorClick, onDotClick, onFrameClick,
 * onBrushColorClick) each receive a position in the list that adapter was built with in onCreate
 * or in the swatch loaders.
 */
public class DesignActivity extends AppCompatActivity implements ImageOptionAdapter.FancyTextListener, ImageOptionAdapter.BgColorListener,
        ImageOptionAdapter.DotListener, ImageOptionAdapter.FrameListener, AdapterView.OnItemSelectedListener,
        AdapterView.OnItemClickListener, ControlsAdapter.OnItemSelectListener, ImageOptionAdapter.BrushColorListener {
    /**
     * Button tinted by the brush sub-panel toggles; like opacityButton and colorButton it turns
     * R.color.sweety while its own panel is open and white otherwise, so after any toggle at most
     * one of the three is tinted.
     */
    private ImageButton bsButton;
    /**
     * Finish button wired to finishEditing. Panels that carry their own done and cancel buttons
     * (brush, dots, frames, background colours) hide it while open, and their done and cancel
     * buttons show it again.
     */
    private ImageButton okButton;
    private ImageView backgroundImage;
    /**
     * Image under the dot layer; flattenDropLayer replaces its bitmap with the old image plus the
     * captured stamps, so committed dots live here.
     */
    private ImageView dropImage;
    /**
     * Frame overlay: onFrameClick puts a preview into it, and resetFrames either restores the
     * committed frame or clears it.
     */
    private ImageView effectImage;
    /**
     * Image under the brush layer; flattenPaint replaces its bitmap with itself plus the captured
     * strokes, so committed paint accumulates here across brush sessions.
     */
    private ImageView paintImage;
    private RecyclerView bgColorRecycler;
    /**
     * Bitmap for the default and bitmap background types, kept so a colour preview can be undone:
     * cancelBgColor and restoreBgPreview put it back whenever backgroundType is not int_type. It
     * stays null when neither the launch intent nor a selection supplied an image.
     */
    private Bitmap backgroundBitmap;
    private StyledDialog loadingDialog;
    /**
     * Shown from onStart of the loadImageAsync observer and dismissed in its onComplete;
     * loadingDialog, by contrast, is only dismissed in onDestroy.
     */
    private StyledDialog progressDialog;
    /**
     * Holds the loadImageAsync subscription; onDestroy clears it, which disposes the chain so its
     * main-thread callbacks do not reach the dialogs of a destroyed activity.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private Animation slideUpAnim;
    private Animation slideDownAnim;
    private RecyclerView controlsRecycler;
    /**
     * Text field of the photo-text dialog. Its input filter drops anything but ASCII letters and
     * spaces, and its watcher caps the text at 20 characters and keeps textLength and typedText
     * current.
     */
    private EditText textInput;
    private ImageButton opacityButton;
    private ImageButton colorButton;

    private RecyclerView paintColorRecycler;
    /**
     * Container the single StampView is added to while the dots tool is open; clearDropView and
     * flattenDropLayer detach it again with removeAllViews.
     */
    private FrameLayout dropLayout;
    private SeekBar opacitySeek;
    private SeekBar sizeSeek;
    /**
     * Path of the image picked for a photo sticker, written on an io thread by loadImagePath and
     * handed on to the crop and mask activities.
     */
    private String imagePath;
    /**
     * Extras of the request-100 gallery result, stored on the main thread before loadImageAsync
     * reads them on an io thread.
     */
    private Bundle resultExtras;
    /**
     * Read by StampView on every draw and touch; while false it draws nothing and throws its
     * stamps away. Set to true when the dots tool opens.
     */
    private boolean dotsEnabled;
    /**
     * Index of the stamp set, 0 to 11, given to each new Stamp; onDotClick sets it to the tapped
     * position. Values outside that range make drawStamps skip the stamp.
     */
    private int dotStyle = 1;
    private File tempPhotoFile;
    /**
     * Grid position currently drawn with the dark highlight in the photo-text dialog; onItemClick
     * uses it to clear the old highlight before moving it.
     */
    private int selectedColorIndex = 0;
    /**
     * Text type sent to TextActivity under EditorResources.textTypeKey; it is the position in the
     * four-entry text-type list built in onCreate and goes back to 0 when the dialog is dismissed.
     */
    private int selectedTextType = 0;
    private FrameLayout brushLayout;
    /**
     * Created on the first opening of the dots tool and reused after that, so its twelve stamp
     * sets are decoded only once.
     */
    private StampView stampView;
    /**
     * Crop-or-mask choice shown once loadImageAsync has read the picked path; its two buttons
     * launch CroppingActivity with request 10 and MaskImageActivity with request 11.
     */
    private Dialog buttonDialog;
    /**
     * Bottom panels switched by the tool bar and by their own buttons. Opening one usually sets
     * the others INVISIBLE, and the toggles compare visibility with INVISIBLE rather than GONE, so
     * these panels are expected to move only between VISIBLE and INVISIBLE.
     */
    private ConstraintLayout bgColorLayout;
    private ConstraintLayout textsLayout;
    private ConstraintLayout bgsLayout;
    private ConstraintLayout canvasLayout;
    private ConstraintLayout paintLayout;
    private ConstraintLayout dotsLayout;
    private ConstraintLayout fancyLayout;
    private ConstraintLayout framesLayout;
    /**
     * Whether applyFrames has committed a frame; resetFrames restores appliedFrameId when true and
     * clears the overlay when false.
     */
    private boolean frameApplied = false;
    /**
     * Sticker layer on the canvas. Every photo, text, letter and picked sticker is added here, and
     * its listener reports edit taps back to this activity.
     */
    private StickerViewString stickerLayout;

    /**
     * Letter set chosen in onFancyTextClick, or -1 when none is pending. It is stored in each
     * letter sticker so an edit can reopen the dialog with the same set, and set back to -1 once a
     * sticker is built.
     */
    private int letterSetIndex = -1;
    /**
     * Brush history buttons. Alpha 0.5 with clickable false is the disabled look and alpha 1.0
     * with clickable true the enabled one; the code changes both together.
     */
    private FrameLayout undoLayout;
    private FrameLayout redoLayout;
    private FrameLayout clearLayout;
    /**
     * Screen width in pixels, also the side of the square canvas set in onCreate and the base of
     * the extra width given to text stickers in request 143.
     */
    private int screenWidth;
    /**
     * Set when the user taps edit on a sticker; the next finished text or letter sticker first
     * calls stickerLayout.resetPending and clears this flag, then adds the new sticker.
     */
    private boolean stickerPending = false;
    private String stickerText = null;
    /**
     * Strokes shown by DrawView. The list belongs to the activity, not to a DrawView, so
     * undoStroke and redoStroke can throw one DrawView away and create another that draws the same
     * strokes.
     */
    public ArrayList<Stroke> strokes = new ArrayList<>();
    /**
     * Redo stack: undoStroke pushes onto its end, redoStroke pops from its end, and any new
     * touch-down empties it.
     */
    public ArrayList<Stroke> undoneStrokes = new ArrayList<>();
    private FrameLayout seekbarLayout;

    /**
     * How the current background was set, so a colour preview can be rolled back: int_type redraws
     * bgColorResource, while bitmap_type (cropped gallery image) and default_type (launch intent
     * or background selection) both redraw backgroundBitmap.
     */
    private enum BackgroundType {
        int_type,
        bitmap_type,
        default_type
    }

    /**
     * Brush settings captured into each Stroke at touch-down. Size comes from a 0 to 100 seek bar
     * with 0 raised to 1, opacity from a 0 to 255 seek bar used directly as alpha, and colour from
     * paletteColorNames.
     */
    private int brushColor = Color.BLACK;
    private int brushSize = 50;
    private int brushOpacity = 150;
    private int screenHeight;
    /**
     * Dialog for letter-set text; it owns textField and ends in onFancyTextDone or
     * onFancyTextCancel.
     */
    private Dialog textDialog;
    /**
     * Dialog for photo text; it owns textInput, the orientation spinner and colorGrid, and ends in
     * onPhotoTextDone or onPhotoTextCancel.
     */
    private Dialog photoTextDialog;
    private BackgroundType backgroundType;
    private GridView colorGrid;
    /**
     * Per-character bitmaps for the letter sticker being built. onFancyTextClick empties it and
     * onFancyTextDone appends one per character and then draws them by index from 0, so it must be
     * empty when a build starts.
     */
    private final ArrayList<Bitmap> letterBitmaps = new ArrayList<>();
    private DrawView drawView;
    /**
     * Index j here selects letterIds[j]; the typed text is upper-cased first, so only A to Z find
     * a letter image and every other character becomes a blank gap.
     */
    private final char[] alphabetChars = {
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
            'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'
    };
    /**
     * Letter-image resources of the chosen set, assigned by onFancyTextClick and indexed in
     * alphabet order; null until the first set is chosen.
     */
    private Integer[] letterIds;
    /**
     * One colour per tool, handed to ControlsAdapter together with toolLabels and toolIconRes, so
     * the three arrays hold eight entries in the same order.
     */
    private final String[] cardColorNames = {
            "#26A69A", "#42A5F5", "#AB47BC", "#26C6DA", "#F57C00",
            "#5C6BC0", "#7E57C2", "#EF5350"
    };

    /**
     * Brush colours indexed by the tapped position in the paint colour list. The swatches in that
     * list are drawn from EditorResources.colorIds at the same position, so the two must stay in
     * the same order for the drawn colour to match the swatch shown.
     */
    private final String[] paletteColorNames = {
            "#ffffff", "#9e9c9c", "#000000", "#920101", "#cc0202",
            "#ff0000", "#ff0072", "#fc00ff", "#bf00ff", "#7200ff",
            "#2a00ff", "#0060ff", "#00a2ff", "#00f0ff", "#027916",
            "#01460c", "#48ff00", "#baff00", "#A6ffffff",
            "#ff9600"
    };

    /**
     * Order defines the tool positions handled by onItemSelected: 0 background, 1 add photo, 2
     * text, 3 photo text, 4 paint, 5 dots, 6 frames, 7 stickers. Reordering these without the
     * switch would run the wrong tool for a tap.
     */
    private final String[] toolLabels = {
            "Background", "Add Photo", "Text", "Photo Text",
            "Paint", "Dots", "Frames", "Stickers"
    };

    private final int[] toolIconRes = {
            R.drawable.ic_bgs,
            R.drawable.addphoto_icon,
            R.drawable.ic_text_format_white_24px,
            R.drawable.ic_photointext,
            R.drawable.ic_paint,
            R.drawable.ic_touch_dot,
            R.drawable.ic_frameicon,
            R.drawable.sticker_icon
    };

    /**
     * Text field of the letter-set dialog; onFancyTextDone reads and upper-cases it, and editing a
     * letter sticker refills it with that sticker's text.
     */
    private TextInputEditText textField;
    /**
     * Lets highlightFirstColor act only until its first successful pass, since its layout listener
     * stays registered.
     */
    private boolean firstHighlight = true;
    /**
     * Orientation for photo text, true while the spinner shows position 0 (HORIZONTAL); sent under
     * EditorResources.textStyleKey.
     */
    private boolean horizontalLayout = true;
    /**
     * Current photo-text length; onPhotoTextDone refuses to continue while it is 0.
     */
    private int textLength;
    /**
     * Frame last tapped (preview) and frame last confirmed (applied). applyFrames copies the first
     * into the second; both start at 0, which setImageResource treats as no image.
     */
    private int previewFrameId;
    private int appliedFrameId;
    /**
     * Upper-cased photo text from afterTextChanged, sent to TextActivity under
     * EditorResources.textKey.
     */
    private String typedText;
    /**
     * Weak reference to this activity used for adapters, dialogs, Glide and the media save helper;
     * onDestroy clears it and sets it to null, so code running after that no longer reaches the
     * activity through it.
     */
    private WeakReference<DesignActivity> activityRef;
    /**
     * Colour resource tapped in the background colour list; 0 until the first tap, which
     * applyBgColor treats as nothing picked.
     */
    private int pickedColor;
    private int bgColorResource;

    /**
     * Done button of the colour panel: commits the colour being previewed so later cancels and
     * back presses restore it instead of the bitmap, then returns to the backgrounds panel with
     * the finish button shown.
     */
    private void applyBgColor(View view) {
        try {
            // pickedColor is only set when a swatch is tapped; with no tap, the previous value is
            // applied, and before any tap the background stays.
            if (pickedColor != 0) {
                bgColorResource = pickedColor;
                // With int_type set, cancelBgColor and restoreBgPreview redraw bgColorResource
                // rather than backgroundBitmap.
                backgroundType = BackgroundType.int_type;
                backgroundImage.setImageResource(bgColorResource);
            }
            bgColorLayout.setVisibility(View.INVISIBLE);
            bgsLayout.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismiss listener of the photo-text dialog; whether it closes by done, cancel or an outside
     * tap, the grid highlight and text type go back to the first entry so the next opening starts
     * there.
     */
    private void onPhotoTextDialogDismiss(DialogInterface dialogInterface) {
        try {
            // Child 0 is highlighted again below, so only a highlight on another cell has to be
            // cleared first.
            if (selectedColorIndex != 0) {
                colorGrid.getChildAt(selectedColorIndex).setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.transparent_color));
            }
            selectedColorIndex = 0;
            selectedTextType = 0;
            colorGrid.getChildAt(0).setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.DarkGray));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Text-type grid tap: moves the dark highlight from the old cell to the tapped one and records
     * the type. getChildAt counts the cells currently attached, so a position matches its child
     * index only while the grid shows its items starting from the first one.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        try {
            colorGrid.getChildAt(selectedColorIndex).setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.transparent_color));
            selectedColorIndex = i;
            colorGrid.getChildAt(i).setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.DarkGray));
            selectedTextType = i;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Orientation spinner: position 0 is the HORIZONTAL entry added first in onCreate, and any
     * other position means vertical.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        horizontalLayout = i == 0;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * A background colour tap only previews: the image shows the resource now, but backgroundType
     * is untouched until applyBgColor, so cancel or back reverts to the last committed background.
     */
    @Override
    public void onBgColorClick(int i) {
        try {
            backgroundImage.setImageResource(EditorResources.colorIds[i]);
            pickedColor = EditorResources.colorIds[i];
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tool bar tap; i is the tool position in toolLabels. Most cases follow one pattern: toggle
     * their own panel, hide the others, discard any uncommitted dots or frame preview with
     * clearDropView and resetFrames and, if the brush panel was open, discard its strokes with
     * resetPaintMode. Cases 0 to 7 each catch and print their own exceptions and return.
     */
    @Override
    public void onItemSelected(int i) {
        // Hides sticker handles before any tool runs, so a selected sticker does not stay
        // highlighted under the new panel.
        deselectSticker();
        switch (i) {
            case 0:
                try {
                    okButton.setVisibility(View.VISIBLE);
                    // Background tool toggles: opening slides the backgrounds panel up and hides
                    // the rest, a second tap slides it down.
                    if (bgsLayout.getVisibility() == View.INVISIBLE) {
                        bgsLayout.setVisibility(View.VISIBLE);
                        fancyLayout.setVisibility(View.INVISIBLE);
                        textsLayout.setVisibility(View.INVISIBLE);
                        bgColorLayout.setVisibility(View.INVISIBLE);
                        dotsLayout.setVisibility(View.INVISIBLE);
                        dropLayout.setVisibility(View.INVISIBLE);
                        framesLayout.setVisibility(View.INVISIBLE);
                        bgsLayout.startAnimation(slideUpAnim);
                    } else {
                        bgsLayout.setVisibility(View.INVISIBLE);
                        bgsLayout.startAnimation(slideDownAnim);
                    }
                    // The opening branch has already hidden dots, drop and frames, so there this
                    // test passes only while the brush panel is open; in the closing branch any of
                    // the four can trigger it.
                    if (dotsLayout.getVisibility() == View.VISIBLE || dropLayout.getVisibility() == View.VISIBLE || paintLayout.getVisibility() == View.VISIBLE || framesLayout.getVisibility() == View.VISIBLE) {
                        clearDropView();
                        resetFrames();
                    }
                    if (paintLayout.getVisibility() == View.VISIBLE) {
                        resetPaintMode();
                        return;
                    }
                    return;
                } catch (Exception exception) {
                    exception.printStackTrace();
                    return;
                }
            // Add photo: hides the panels and opens the gallery with request 100; the result goes
            // through loadImageAsync to the crop-or-mask dialog and ends as a sticker.
            case 1:
                try {
                    okButton.setVisibility(View.VISIBLE);
                    if (dotsLayout.getVisibility() == View.VISIBLE || dropLayout.getVisibility() == View.VISIBLE || paintLayout.getVisibility() == View.VISIBLE || framesLayout.getVisibility() == View.VISIBLE) {
                        clearDropView();
                        resetFrames();
                    }
                    bgsLayout.setVisibility(View.INVISIBLE);
                    textsLayout.setVisibility(View.INVISIBLE);
                    framesLayout.setVisibility(View.INVISIBLE);
                    fancyLayout.setVisibility(View.INVISIBLE);
                    openGalleryForBg();
                    if (paintLayout.getVisibility() == View.VISIBLE) {
                        resetPaintMode();
                        return;
                    }
                    return;
                } catch (Exception exception) {
                    exception.printStackTrace();
                    return;
                }
            // Text tool toggles the texts panel, which holds the letter-set and customise-text
            // entries.
            case 2:
                try {
                    okButton.setVisibility(View.VISIBLE);
                    if (textsLayout.getVisibility() == View.INVISIBLE) {
                        textsLayout.setVisibility(View.VISIBLE);
                        textsLayout.startAnimation(slideUpAnim);
                        bgsLayout.setVisibility(View.INVISIBLE);
                        fancyLayout.setVisibility(View.INVISIBLE);
                        bgColorLayout.setVisibility(View.INVISIBLE);
                        dotsLayout.setVisibility(View.INVISIBLE);
                        dropLayout.setVisibility(View.INVISIBLE);
                        framesLayout.setVisibility(View.INVISIBLE);
                    } else {
                        textsLayout.setVisibility(View.INVISIBLE);
                        textsLayout.startAnimation(slideDownAnim);
                    }
                    if (dotsLayout.getVisibility() == View.VISIBLE || dropLayout.getVisibility() == View.VISIBLE || paintLayout.getVisibility() == View.VISIBLE || framesLayout.getVisibility() == View.VISIBLE) {
                        clearDropView();
                        resetFrames();
                    }
                    if (paintLayout.getVisibility() == View.VISIBLE) {
                        resetPaintMode();
                        return;
                    }
                    return;
                } catch (Exception exception) {
                    exception.printStackTrace();
                    return;
                }
            // Photo text: hides every bottom panel and opens the photo-text dialog.
            case 3:
                try {
                    if (textsLayout.getVisibility() == View.VISIBLE) {
                        textsLayout.setVisibility(View.INVISIBLE);
                    }
                    bgsLayout.setVisibility(View.INVISIBLE);
                    fancyLayout.setVisibility(View.INVISIBLE);
                    bgColorLayout.setVisibility(View.INVISIBLE);
                    dotsLayout.setVisibility(View.INVISIBLE);
                    dropLayout.setVisibility(View.INVISIBLE);
                    framesLayout.setVisibility(View.INVISIBLE);
                    if (dotsLayout.getVisibility() == View.VISIBLE || dropLayout.getVisibility() == View.VISIBLE) {
                        flattenDropLayer();
                    }
                    // Posted to the main looper with a 200 ms delay, so the dialog and keyboard
                    // appear after this tap has been handled and the panels have been hidden.
                    new Handler().postDelayed(() -> {
                        DesignActivity.this.showPhotoTextDialog();
                    }, 200L);
                    if (paintLayout.getVisibility() == View.VISIBLE) {
                        resetPaintMode();
                        return;
                    }
                    return;
                } catch (Exception exception) {
                    exception.printStackTrace();
                    return;
                }
            // Brush tool. A second tap while the panel is open discards the uncommitted strokes
            // and closes it; otherwise a fresh session starts with an empty stroke list and the
            // history buttons disabled.
            case 4:
                try {
                    if (paintLayout.getVisibility() == View.VISIBLE) {
                        paintLayout.startAnimation(slideDownAnim);
                        resetPaintMode();
                        okButton.setVisibility(View.VISIBLE);
                        return;
                    }
                    // The finish button stays hidden for the whole brush session; donePaint,
                    // cancelPaint, back and a second tap on this tool show it again.
                    okButton.setVisibility(View.INVISIBLE);
                    paintLayout.setVisibility(View.VISIBLE);
                    paintLayout.startAnimation(slideUpAnim);
                    brushLayout.setVisibility(View.VISIBLE);
                    fancyLayout.setVisibility(View.INVISIBLE);
                    bgsLayout.setVisibility(View.INVISIBLE);
                    textsLayout.setVisibility(View.INVISIBLE);
                    bgColorLayout.setVisibility(View.INVISIBLE);
                    dotsLayout.setVisibility(View.INVISIBLE);
                    dropLayout.setVisibility(View.INVISIBLE);
                    framesLayout.setVisibility(View.INVISIBLE);
                    undoLayout.setClickable(false);
                    undoLayout.setAlpha(0.5f);
                    redoLayout.setClickable(false);
                    redoLayout.setAlpha(0.5f);
                    clearLayout.setClickable(false);
                    clearLayout.setAlpha(0.5f);
                    if (dotsLayout.getVisibility() == View.VISIBLE || dropLayout.getVisibility() == View.VISIBLE || framesLayout.getVisibility() == View.VISIBLE) {
                        clearDropView();
                        resetFrames();
                    }
                    // The DrawView is created lazily, though the size seek bar listener may
                    // already have made one; either way the shared stroke list is emptied so
                    // strokes left from a cancelled session do not reappear.
                    if (drawView == null) {
                        drawView = new DrawView(getApplicationContext(), screenWidth, screenHeight);
                    }
                    drawView.clear();
                    drawView.cursorVisible = true;
                    // A view can have only one parent and addView throws IllegalStateException for
                    // a view that still has one, so the container is emptied first even when it
                    // already holds this same DrawView.
                    brushLayout.removeAllViews();
                    brushLayout.addView(drawView);
                    return;
                } catch (Exception exception) {
                    exception.printStackTrace();
                    return;
                }
            // Dots tool. It opens only when both the dots panel and its drop layer are hidden;
            // otherwise this tap closes them and discards the unmerged stamps.
            case 5:
                try {
                    if (paintLayout.getVisibility() == View.VISIBLE) {
                        resetPaintMode();
                    }
                    if (dotsLayout.getVisibility() == View.INVISIBLE && dropLayout.getVisibility() == View.INVISIBLE) {
                        if (framesLayout.getVisibility() == View.VISIBLE) {
                            resetFrames();
                        }
                        dotsLayout.setVisibility(View.VISIBLE);
                        dropLayout.setVisibility(View.VISIBLE);
                        paintLayout.setVisibility(View.INVISIBLE);
                        fancyLayout.setVisibility(View.INVISIBLE);
                        bgsLayout.setVisibility(View.INVISIBLE);
                        textsLayout.setVisibility(View.INVISIBLE);
                        bgColorLayout.setVisibility(View.INVISIBLE);
                        framesLayout.setVisibility(View.INVISIBLE);
                        okButton.setVisibility(View.INVISIBLE);
                        dotsLayout.startAnimation(slideUpAnim);
                        dotsLayout.setVisibility(View.VISIBLE);
                        dotsEnabled = true;
                        // Building a StampView decodes all of its stamp bitmaps, so it is built
                        // once; on reuse, removeAllViews detaches it from dropLayout before it is
                        // added again below.
                        if (stampView == null) {
                            stampView = new StampView(getApplicationContext(), screenWidth, screenHeight);
                        } else {
                            dropLayout.removeAllViews();
                        }
                        // Stamps from a previous cancelled session are still held by the view, so
                        // they are cleared before it is shown.
                        stampView.clear();
                        dropLayout.addView(stampView);
                        return;
                    }
                    dotsLayout.setVisibility(View.INVISIBLE);
                    dropLayout.setVisibility(View.INVISIBLE);
                    clearDropView();
                    dotsLayout.startAnimation(slideDownAnim);
                    return;
                } catch (Exception exception) {
                    exception.printStackTrace();
                    return;
                }
            // Frames tool. Opening hides the other panels and the finish button; a second tap
            // closes the panel and resetFrames drops the preview in favour of the committed frame.
            case 6:
                try {
                    if (paintLayout.getVisibility() == View.VISIBLE) {
                        resetPaintMode();
                    }
                    if (framesLayout.getVisibility() == View.INVISIBLE) {
                        // Unmerged dots are discarded, not merged, when switching to frames.
                        if (dotsLayout.getVisibility() == View.VISIBLE || dropLayout.getVisibility() == View.VISIBLE) {
                            clearDropView();
                        }
                        framesLayout.setVisibility(View.VISIBLE);
                        dotsLayout.setVisibility(View.INVISIBLE);
                        textsLayout.setVisibility(View.INVISIBLE);
                        paintLayout.setVisibility(View.INVISIBLE);
                        fancyLayout.setVisibility(View.INVISIBLE);
                        bgsLayout.setVisibility(View.INVISIBLE);
                        bgColorLayout.setVisibility(View.INVISIBLE);
                        framesLayout.startAnimation(slideUpAnim);
                        okButton.setVisibility(View.INVISIBLE);
                        return;
                    }
                    framesLayout.setVisibility(View.INVISIBLE);
                    resetFrames();
                    framesLayout.startAnimation(slideDownAnim);
                    return;
                } catch (Exception exception) {
                    exception.printStackTrace();
                    return;
                }
            // Stickers tool: opens the sticker picker with request 2; its result decodes the
            // chosen image and adds it as a BitmapSticker.
            case 7:
                try {
                    okButton.setVisibility(View.VISIBLE);
                    if (dotsLayout.getVisibility() == View.VISIBLE || dropLayout.getVisibility() == View.VISIBLE || framesLayout.getVisibility() == View.VISIBLE) {
                        clearDropView();
                        resetFrames();
                    }
                    fancyLayout.setVisibility(View.INVISIBLE);
                    bgsLayout.setVisibility(View.INVISIBLE);
                    textsLayout.setVisibility(View.INVISIBLE);
                    bgColorLayout.setVisibility(View.INVISIBLE);
                    dotsLayout.setVisibility(View.INVISIBLE);
                    dropLayout.setVisibility(View.INVISIBLE);
                    framesLayout.setVisibility(View.INVISIBLE);
                    startActivityForResult(new Intent(getApplicationContext(), Stickers_Activity.class), 2);
                    if (paintLayout.getVisibility() == View.VISIBLE) {
                        resetPaintMode();
                        return;
                    }
                    return;
                } catch (Exception exception) {
                    exception.printStackTrace();
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Hides the keyboard using the window token of the letter-set dialog's field; hideKeyboard
     * does the same for the photo-text field.
     */
    public void hideKeyboardFromDialog() {
        try {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(textField.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * toggleSoftInput toggles, so calling this while the keyboard is already up hides it instead
     * of showing it.
     */
    public void showKeyboard() {
        try {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dot style tap; the new style applies to stamps placed after it, while existing stamps keep
     * the type they were created with.
     */
    @Override
    public void onDotClick(int i) {
        dotStyle = i;
    }

    public void hideKeyboard() {
        try {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(textInput.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Keeps only letters and spaces
    public InputFilter createLetterFilter() {
        // InputFilter contract: returning null keeps the inserted text as typed, while returning a
        // sequence replaces source[start, end) with it. Example: pasting "Ab1 c" leaves "Ab c".
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                SpannableString replaced;
                // Collects the characters that pass, in order; if any is rejected, this builder
                // becomes the replacement text.
                StringBuilder charBuilder = new StringBuilder(end - start);
                boolean allCharactersOk = true;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (isAllowedChar(c)) {
                        charBuilder.append(c);
                    } else {
                        allCharactersOk = false;
                    }
                }
                if (allCharactersOk) {
                    return null;
                } else if (source instanceof Spanned) {
                    replaced = new SpannableString(charBuilder);
                    TextUtils.copySpansFrom((Spanned) source, start, charBuilder.length(), null, replaced, 0);
                    return replaced;
                } else {
                    return charBuilder;
                }
            }

            // Checks one character at a time against ASCII letters and the space, so digits,
            // punctuation and accented letters are dropped. The pattern is compiled anew on every
            // call.
            private boolean isAllowedChar(char c) {
                return Pattern.compile("[a-zA-Z ]+").matcher(String.valueOf(c)).matches();
            }
        };
    }

    /**
     * A frame tap previews the frame on the overlay; only applyFrames commits it. The id is stored
     * before decoding, so a frame shown through the smaller fallback is still the one applied.
     */
    @Override
    public void onFrameClick(int i) {
        previewFrameId = EditorResources.frameIds[i];
        try {
            effectImage.setImageResource(EditorResources.frameIds[i]);
        } catch (OutOfMemoryError e) {
            Bitmap bitmap = decodeSampled(2, EditorResources.frameIds[i]);
            effectImage.setImageBitmap(bitmap);
            e.printStackTrace();
        }
    }

    /**
     * Adapter for the four text types in the photo-text grid; each cell shows the two drawables of
     * one IntegerPair, loaded with Glide.
     */
    private class ColorAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private final ArrayList<IntegerPair> colors;

        ColorAdapter(Context context, ArrayList<IntegerPair> list) {
            this.colors = list;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public IntegerPair getItem(int i) {
            return this.colors.get(i);
        }

        @Override
        public int getCount() {
            return this.colors.size();
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ColorHolder myHolder;
            // View-holder reuse: a new cell is inflated and its two image views cached in its tag,
            // while a recycled cell gets its holder back from the tag.
            if (view == null) {
                myHolder = new ColorHolder();
                View inflate = this.inflater.inflate(R.layout.spinner_layout, viewGroup, false);
                myHolder.primaryImage = inflate.findViewById(R.id.img);
                myHolder.secondaryImage = inflate.findViewById(R.id.img1);
                inflate.setTag(myHolder);
                view = inflate;
            } else {
                myHolder = (ColorHolder) view.getTag();
            }
            if (myHolder != null) {
                try {
                    // Glide refuses loads for an activity that is being destroyed by throwing
                    // IllegalArgumentException; the catch then repeats both loads with the
                    // application context.
                    Glide.with(DesignActivity.this.activityRef.get()).load(this.colors.get(i).getFirst()).into(myHolder.primaryImage);
                    Glide.with(DesignActivity.this.activityRef.get()).load(this.colors.get(i).getSecond()).into(myHolder.secondaryImage);
                } catch (IllegalArgumentException unused) {
                    Glide.with(DesignActivity.this.getApplicationContext()).load(this.colors.get(i).getFirst()).into(myHolder.primaryImage);
                    Glide.with(DesignActivity.this.getApplicationContext()).load(this.colors.get(i).getSecond()).into(myHolder.secondaryImage);
                }
            }
            return view;
        }

        private class ColorHolder {
            ImageView primaryImage;
            ImageView secondaryImage;
        }
    }

    /**
     * A Path that also remembers the brush colour, width and alpha at the moment it was started,
     * so later brush changes do not restyle strokes already drawn.
     */
    private static class Stroke extends Path {
        private int strokeColor;
        private int strokeWidth;
        private int strokeAlpha;

        Stroke(int color, int width, int alpha) {
            try {
                this.strokeColor = color;
                this.strokeWidth = width;
                this.strokeAlpha = alpha;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Live brush layer: draws every stroke in the activity's strokes list plus a cursor, and turns
     * touches into new strokes. The activity can swap instances freely because the strokes live in
     * the activity, not here.
     */
    public class DrawView extends View {
        private float cursorX;
        private float cursorY;
        Paint circlePaint;
        Paint dotPaint;
        protected boolean cursorVisible = true;
        private Stroke currentStroke;
        private Paint strokePaint;

        public DrawView(Context context, int width, int height) {
            super(context);
            try {
                strokePaint = new Paint();
                // The cursor starts at the screen centre; the division is on ints, so a width of
                // 1081 gives 540.
                cursorX = width / 2;
                cursorY = height / 2;
                circlePaint = new Paint();
                circlePaint.setColor(Color.RED);
                circlePaint.setAntiAlias(true);
                circlePaint.setStyle(Paint.Style.STROKE);
                circlePaint.setStrokeWidth(3.0f);
                dotPaint = new Paint();
                dotPaint.setColor(Color.GREEN);
                dotPaint.setAntiAlias(true);
                dotPaint.setStyle(Paint.Style.FILL);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void clear() {
            try {
                strokes.clear();
                invalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            try {
                // The single Paint is reconfigured for each stroke from that stroke's own values
                // before the stroke is drawn.
                for (Stroke stroke : strokes) {
                    strokePaint.setAntiAlias(true);
                    strokePaint.setColor(stroke.strokeColor);
                    strokePaint.setStyle(Paint.Style.STROKE);
                    strokePaint.setStrokeJoin(Paint.Join.ROUND);
                    strokePaint.setStrokeCap(Paint.Cap.ROUND);
                    strokePaint.setStrokeWidth(stroke.strokeWidth);
                    // setColor also sets alpha from the colour value, so the stroke's own alpha is
                    // applied after it; swapping these two lines would lose the opacity setting.
                    strokePaint.setAlpha(stroke.strokeAlpha);
                    canvas.drawPath(stroke, strokePaint);
                }
                // Cursor: a filled 10 px dot plus a ring of radius brushSize / 2, so the ring's
                // diameter equals the current stroke width; size 50 gives a ring of radius 25.
                if (cursorVisible) {
                    canvas.drawCircle(cursorX, cursorY, 10.0f, dotPaint);
                    canvas.drawCircle(cursorX, cursorY, brushSize / 2.0f, circlePaint);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Down starts a stroke with the current brush settings and adds it to strokes at once,
         * move extends it with a straight segment, and up ends it; any other action only moves the
         * cursor. Returning true keeps the move and up events of the gesture coming here.
         */
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouchEvent(MotionEvent motionEvent) {
            float x = motionEvent.getX();
            float y = motionEvent.getY();
            cursorX = motionEvent.getX();
            cursorY = motionEvent.getY();
            int action = motionEvent.getAction();
            if (action != MotionEvent.ACTION_DOWN) {
                if (action != MotionEvent.ACTION_UP) {
                    if (action == MotionEvent.ACTION_MOVE) {
                        // Relies on a down earlier in the same gesture having set currentStroke.
                        currentStroke.lineTo(x, y);
                    }
                } else {
                    currentStroke = null;
                }
            } else {
                // A new stroke makes the redo stack stale, so it is emptied and redo is disabled
                // below, while undo and clear become available.
                undoneStrokes.clear();
                currentStroke = new Stroke(brushColor, brushSize, brushOpacity);
                currentStroke.moveTo(x, y);
                strokes.add(currentStroke);
                if (strokes.size() > 0) {
                    undoLayout.setClickable(true);
                    undoLayout.setAlpha(1.0f);
                    clearLayout.setClickable(true);
                    clearLayout.setAlpha(1.0f);
                } else {
                    undoLayout.setClickable(false);
                    undoLayout.setAlpha(0.5f);
                }
                if (undoneStrokes.size() > 0) {
                    redoLayout.setClickable(true);
                    redoLayout.setAlpha(1.0f);
                } else {
                    redoLayout.setClickable(false);
                    redoLayout.setAlpha(0.5f);
                }
            }
            // Redraws on every event, which also moves the cursor ring to the finger.
            invalidate();
            return true;
        }
    }

    /**
     * Bitmaps from makeColorSwatch go to an ImageOptionAdapter in BG_COLOR mode; tapping one calls
     * onBgColorClick with its position.
     */
    private void setBgColorAdapter(ArrayList list) {
        bgColorRecycler.setAdapter(new ImageOptionAdapter(activityRef.get(), list, EditorResources.EditorTab.BG_COLOR, Boolean.TRUE));
    }

    /**
     * Runs on the background thread started in onCreate: builds 20 swatches from
     * EditorResources.colorIds, then posts adapter creation to the UI thread, since views may only
     * be touched there. Fewer than 20 colour ids would throw, be printed, and leave the list
     * without an adapter.
     */
    private void loadBgColors() {
        try {
            ArrayList swatches = new ArrayList();
            for (int i = 0; i < 20; i++) {
                swatches.add(makeColorSwatch(ContextCompat.getColor(getApplicationContext(), EditorResources.colorIds[i])));
            }
            runOnUiThread(() -> {
                DesignActivity.this.setBgColorAdapter(swatches);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Letter-set panel toggle in the texts panel: opening hides the other panels, a second tap
     * slides it down.
     */
    private void toggleFancyPanel(View view) {
        try {
            if (fancyLayout.getVisibility() == View.INVISIBLE) {
                fancyLayout.setVisibility(View.VISIBLE);
                bgsLayout.setVisibility(View.INVISIBLE);
                bgColorLayout.setVisibility(View.INVISIBLE);
                dotsLayout.setVisibility(View.INVISIBLE);
                dropLayout.setVisibility(View.INVISIBLE);
                textsLayout.setVisibility(View.INVISIBLE);
                framesLayout.setVisibility(View.INVISIBLE);
                fancyLayout.startAnimation(slideUpAnim);
            } else {
                fancyLayout.setVisibility(View.INVISIBLE);
                fancyLayout.startAnimation(slideDownAnim);
            }
            if (dotsLayout.getVisibility() == View.VISIBLE || dropLayout.getVisibility() == View.VISIBLE) {
                flattenDropLayer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancel button of the colour panel: restores the last committed background for the current
     * backgroundType and returns to the backgrounds panel, with the same steps as
     * restoreBgPreview.
     */
    private void cancelBgColor(View view) {
        try {
            switch (backgroundType) {
                case int_type:
                    backgroundImage.setImageResource(bgColorResource);
                    break;
                case bitmap_type:
                case default_type:
                    backgroundImage.setImageBitmap(backgroundBitmap);
                    break;
                default:
                    break;
            }
            bgColorLayout.setVisibility(View.INVISIBLE);
            bgsLayout.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the text customiser with request 143; its result becomes a multi-coloured TextSticker.
     * Open dots are merged into the image first rather than lost.
     */
    private void openCustomiseText(View view) {
        try {
            startActivityForResult(new Intent(getApplicationContext(), CustomiseText_Activity.class), 143);
            if (dotsLayout.getVisibility() == View.VISIBLE || dropLayout.getVisibility() == View.VISIBLE) {
                flattenDropLayer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finish button: sticker controls are switched off and the layer refreshed before shareDesign
     * captures the canvas, so the capture is taken with the controls hidden.
     */
    private void finishEditing(View view) {
        try {
            if (stickerLayout != null) {
                stickerLayout.setShowControls(false);
                stickerLayout.refresh();
            }
            shareDesign();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Brush size sub-panel toggle. The three sub-panels share seekbarLayout and exclude each
     * other: opening one hides the other two and tints only its own button. Closing one leaves
     * seekbarLayout visible; resetPaintMode and flattenPaint set it GONE.
     */
    private void toggleSizePanel(View view) {
        try {
            seekbarLayout.setVisibility(View.VISIBLE);
            if (sizeSeek.getVisibility() == View.VISIBLE) {
                sizeSeek.setVisibility(View.INVISIBLE);
                bsButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
            } else {
                sizeSeek.setVisibility(View.VISIBLE);
                opacitySeek.setVisibility(View.INVISIBLE);
                paintColorRecycler.setVisibility(View.INVISIBLE);
                opacityButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                colorButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                bsButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.sweety));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opacity sub-panel toggle, following the same pattern as toggleSizePanel.
     */
    private void toggleOpacityPanel(View view) {
        try {
            seekbarLayout.setVisibility(View.VISIBLE);
            if (opacitySeek.getVisibility() == View.VISIBLE) {
                opacitySeek.setVisibility(View.INVISIBLE);
                opacityButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                return;
            }
            opacitySeek.setVisibility(View.VISIBLE);
            sizeSeek.setVisibility(View.INVISIBLE);
            paintColorRecycler.setVisibility(View.INVISIBLE);
            opacityButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.sweety));
            colorButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
            bsButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Brush colour sub-panel toggle, following the same pattern as toggleSizePanel.
     */
    private void toggleColorPanel(View view) {
        try {
            seekbarLayout.setVisibility(View.VISIBLE);
            if (paintColorRecycler.getVisibility() == View.VISIBLE) {
                paintColorRecycler.setVisibility(View.INVISIBLE);
                colorButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                return;
            }
            paintColorRecycler.setVisibility(View.VISIBLE);
            opacitySeek.setVisibility(View.INVISIBLE);
            sizeSeek.setVisibility(View.INVISIBLE);
            opacityButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
            colorButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.sweety));
            bsButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redo: moves the most recently undone stroke back onto strokes, then replaces the DrawView
     * with a new instance that draws the updated list; the new view starts with its cursor at the
     * screen centre. Undo becomes available, and redo is disabled once the stack is empty.
     */
    private void redoStroke(View view) {
        try {
            if (undoneStrokes.size() <= 0 || drawView == null) {
                return;
            }
            strokes.add(undoneStrokes.remove(undoneStrokes.size() - 1));
            brushLayout.removeView(drawView);
            drawView = new DrawView(getApplicationContext(), screenWidth, screenHeight);
            brushLayout.addView(drawView);
            brushLayout.invalidate();
            System.gc();
            if (undoneStrokes.size() <= 0) {
                redoLayout.setAlpha(0.5f);
                redoLayout.setClickable(false);
            }
            undoLayout.setAlpha(1.0f);
            undoLayout.setClickable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Discards the dots session: StampView is detached without merging and both dots layers are
     * hidden. The stamps stay inside StampView until the next opening clears them.
     */
    private void clearDropView() {
        try {
            dropLayout.removeAllViews();
            dotsLayout.setVisibility(View.INVISIBLE);
            dropLayout.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clear button: empties the shared stroke list and disables all three history buttons.
     * undoneStrokes is left as it is; the next touch-down empties it.
     */
    private void clearAllStrokes(View view) {
        try {
            drawView.clear();
            undoLayout.setClickable(false);
            undoLayout.setAlpha(0.5f);
            redoLayout.setClickable(false);
            redoLayout.setAlpha(0.5f);
            clearLayout.setClickable(false);
            clearLayout.setAlpha(0.5f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Undo: moves the last stroke onto the redo stack and swaps in a new DrawView that draws what
     * remains. Example: with three strokes, one undo leaves two drawn and one redoable, with both
     * undo and redo enabled.
     */
    private void undoStroke(View view) {
        try {
            if (strokes.size() > 0) {
                brushLayout.removeView(drawView);
                undoneStrokes.add(strokes.remove(strokes.size() - 1));
                drawView = new DrawView(getApplicationContext(), screenWidth, screenHeight);
                brushLayout.addView(drawView);
                brushLayout.invalidate();
                if (strokes.size() <= 0) {
                    undoLayout.setAlpha(0.5f);
                    undoLayout.setClickable(false);
                }
                redoLayout.setAlpha(1.0f);
                redoLayout.setClickable(true);
            }
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as setBgColorAdapter but in BRUSH_COLOR mode, so taps reach onBrushColorClick.
     */
    private void setPaintColorAdapter(ArrayList list) {
        paintColorRecycler.setAdapter(new ImageOptionAdapter(activityRef.get(), list, EditorResources.EditorTab.BRUSH_COLOR, Boolean.TRUE));
    }

    /**
     * Builds the 20 brush swatches on the background thread started in onCreate and posts the
     * adapter to the UI thread; unlike loadBgColors it has no catch of its own.
     */
    private void loadPaintColors() {
        ArrayList swatches = new ArrayList();
        for (int i = 0; i < 20; i++) {
            swatches.add(makeColorSwatch(ContextCompat.getColor(getApplicationContext(), EditorResources.colorIds[i])));
        }
        runOnUiThread(() -> {
            DesignActivity.this.setPaintColorAdapter(swatches);
        });
    }

    /**
     * Cancel button of the dots panel: drops every stamp and hides both layers; StampView stays
     * attached to the hidden dropLayout until the next opening removes it.
     */
    private void closeDropPanel(View view) {
        try {
            stampView.clear();
            dotsLayout.setVisibility(View.INVISIBLE);
            dropLayout.setVisibility(View.INVISIBLE);
            okButton.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets a static flag on BackgroundSelectionActivity before launching it with request 12; the
     * result supplies either a resource id or a file path for the new background.
     */
    private void openBackgroundSelection(View view) {
        try {
            BackgroundSelectionActivity.sIsBirthdayVisible = true;
            startActivityForResult(new Intent(getApplicationContext(), BackgroundSelectionActivity.class), 12);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Colour panel toggle in the backgrounds panel. The finish button is hidden while it is open
     * because the panel has its own done and cancel.
     */
    private void toggleBgColorPanel(View view) {
        try {
            if (bgColorLayout.getVisibility() == View.INVISIBLE) {
                bgColorLayout.setVisibility(View.VISIBLE);
                bgsLayout.setVisibility(View.INVISIBLE);
                fancyLayout.setVisibility(View.INVISIBLE);
                okButton.setVisibility(View.INVISIBLE);
                return;
            }
            bgColorLayout.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Image option of the backgrounds panel: gallery result 1 goes to startCrop with a 1:1 aspect,
     * and the crop result 400 becomes the background as bitmap_type.
     */
    private void openGallery(View view) {
        try {
            startActivityForResult(new Intent(getApplicationContext(), GalleryActivity.class), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Crop choice of buttonDialog: CroppingActivity receives the picked path, and on result 10 its
     * static croppedBitmap is added as a sticker.
     */
    private void openCropping(View view) {
        try {
            buttonDialog.dismiss();
            Intent intent = new Intent(getApplicationContext(), CroppingActivity.class);
            intent.putExtra("image_path", imagePath);
            startActivityForResult(intent, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mask choice of buttonDialog: on result 11 the file path in the final extra is decoded and
     * added as a sticker.
     */
    private void openMasking(View view) {
        try {
            buttonDialog.dismiss();
            Intent intent = new Intent(getApplicationContext(), MaskImageActivity.class);
            intent.putExtra("image_path", imagePath);
            startActivityForResult(intent, 11);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancel button of the brush panel: resetPaintMode drops the strokes without merging them.
     */
    private void cancelPaint(View view) {
        try {
            resetPaintMode();
            okButton.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Done button of the brush panel: disables history, then flattenPaint merges the strokes into
     * paintImage. The finish button is shown outside the try, so it reappears even if merging
     * fails.
     */
    private void donePaint(View view) {
        try {
            paintLayout.startAnimation(slideDownAnim);
            undoLayout.setClickable(false);
            undoLayout.setAlpha(0.5f);
            redoLayout.setClickable(false);
            redoLayout.setAlpha(0.5f);
            clearLayout.setClickable(false);
            clearLayout.setAlpha(0.5f);
            flattenPaint();
        } catch (Exception e) {
            e.printStackTrace();
        }
        okButton.setVisibility(View.VISIBLE);
    }

    /**
     * Done button of the dots panel: merges the stamps into dropImage and closes the panel.
     */
    private void applyDots(View view) {
        try {
            flattenDropLayer();
            okButton.setVisibility(View.VISIBLE);
            dotsLayout.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cancelFrames(View view) {
        try {
            resetFrames();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Done button of the frames panel: commits the previewed frame. Example: with no frame tapped,
     * previewFrameId is 0, so the applied frame becomes 0 and resetFrames would later clear the
     * overlay.
     */
    private void applyFrames(View view) {
        try {
            frameApplied = true;
            appliedFrameId = previewFrameId;
            framesLayout.setVisibility(View.INVISIBLE);
            okButton.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void focusTextField(View view) {
        try {
            textField.setFocusable(true);
            textField.setFocusableInTouchMode(true);
            textField.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Done button of the photo-text dialog: needs at least one character, then starts TextActivity
     * with request 3, passing length, text type, upper-cased text and orientation. The field is
     * emptied after the intent is built, so the extras keep the values read before.
     */
    private void onPhotoTextDone(View view) {
        try {
            if (textLength > 0) {
                hideKeyboard();
                photoTextDialog.dismiss();
                Intent intent = new Intent(getApplicationContext(), TextActivity.class);
                intent.putExtra(EditorResources.textCountKey, textLength);
                intent.putExtra(EditorResources.textTypeKey, selectedTextType);
                intent.putExtra(EditorResources.textKey, typedText);
                intent.putExtra(EditorResources.textStyleKey, horizontalLayout);
                startActivityForResult(intent, 3);
                textInput.setText("");
            } else {
                Toast.makeText(getApplicationContext(), "Please Enter Some Text", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Focus listener of the letter-set field: gaining focus forces the keyboard up, losing it
     * hides the keyboard using the window token of the dialog's root view passed in from onCreate.
     */
    private void onTextFocusChanged(View dialogView, View field, boolean hasFocus) {
        try {
            if (hasFocus) {
                textField.requestFocus();
                textField.setCursorVisible(true);
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                Objects.requireNonNull(inputMethodManager);
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            } else {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                Objects.requireNonNull(inputMethodManager);
                inputMethodManager.hideSoftInputFromWindow(dialogView.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void focusTextFieldInTouchMode(View view) {
        try {
            textField.setFocusableInTouchMode(true);
            textField.setFocusable(true);
            textField.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the letter-set dialog and focuses its field before toggling the keyboard on; reached
     * 200 ms after a letter set is chosen or a letter sticker is edited.
     */
    private void showTextDialog() {
        textDialog.show();
        textField.setFocusableInTouchMode(true);
        textField.setFocusable(true);
        textField.requestFocus();
        showKeyboard();
    }

    /**
     * Cancel button of the photo-text dialog: hides the keyboard and empties the field before
     * dismissing, and the dismiss then runs onPhotoTextDialogDismiss.
     */
    private void onPhotoTextCancel(View view) {
        try {
            hideKeyboard();
            textInput.setText("");
            photoTextDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs inside the map step of loadImageAsync on an io thread and stores the img_uri extra in
     * imagePath. The empty string it returns is what reaches onNext, which ignores it.
     */
    private String loadImagePath(String path) {
        try {
            imagePath = resultExtras.getString("img_uri");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Cancel button of the letter-set dialog: empties the field, hides the keyboard, and brings
     * the letter-set panel and the tool bar back.
     */
    private void onFancyTextCancel(View view) {
        try {
            textField.setText("");
            hideKeyboardFromDialog();
            textDialog.dismiss();
            fancyLayout.setVisibility(View.VISIBLE);
            controlsRecycler.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Builds one sticker bitmap by placing the letter images of the chosen set side by side
    private void onFancyTextDone(View view) {
        // Reads the dialog text, upper-cases it and refuses empty text; then measures each
        // character's bitmap, lays them out left to right on one canvas and adds the result as a
        // BitmapSticker that records the text and letter set for later edits.
        try {
            if (textField.getText() != null) {
                Paint paint = new Paint();
                stickerText = textField.getText().toString().toUpperCase();
                if (stickerText.length() == 0) {
                    Toast.makeText(getApplicationContext(), "please enter some text", Toast.LENGTH_SHORT).show();
                    return;
                }
                int totalWidth = 0;
                int letterHeight = 0;
                // Each character is matched against the 26 letters. Example: AB with two 120 px
                // wide letters gives totalWidth 240, while A B adds a 40 px gap for the space and
                // gives 280.
                for (int i = 0; i < stickerText.length(); i++) {
                    boolean found = false;
                    for (int j = 0; j < alphabetChars.length; j++) {
                        if (stickerText.charAt(i) == alphabetChars[j]) {
                            // letterIds must have been set by onFancyTextClick; while it is still
                            // null the exception is caught and no sticker is made.
                            Bitmap letter = BitmapFactory.decodeResource(getResources(), letterIds[j].intValue());
                            letterBitmaps.add(letter);
                            totalWidth += letter.getWidth();
                            // The height comes from the latest letter decoded, so the combined
                            // bitmap assumes the letters of one set share a height.
                            letterHeight = letter.getHeight();
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        // characters without a letter image become an empty gap
                        Bitmap gap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
                        letterBitmaps.add(gap);
                        totalWidth += gap.getWidth();
                        // A gap's 20 px height is used only when no letter has been decoded before
                        // it.
                        if (letterHeight == 0) {
                            letterHeight = gap.getHeight();
                        }
                    }
                }
                // The text is non-empty here and each character adds some width, so createBitmap
                // gets positive sizes.
                Bitmap combined = Bitmap.createBitmap(totalWidth, letterHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(combined);
                int left = 0;
                // Reads letterBitmaps by position from 0, which lines up with the characters only
                // because onFancyTextClick emptied the list before this build.
                for (int i = 0; i < stickerText.length(); i++) {
                    canvas.drawBitmap(letterBitmaps.get(i), left, 0.0f, paint);
                    left += letterBitmaps.get(i).getWidth();
                }
                textField.setText("");
                hideKeyboardFromDialog();
                textDialog.dismiss();
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                fancyLayout.setVisibility(View.VISIBLE);
                controlsRecycler.setVisibility(View.VISIBLE);
                // When this build comes from a sticker edit, the pending state is reset before the
                // new sticker is added.
                if (stickerPending) {
                    stickerLayout.resetPending();
                    stickerPending = false;
                }
                // Results wider than 1500 px are scaled to 1500 wide, keeping the aspect. Example:
                // 3000 by 200 becomes 1500 by 100, and Math.max keeps the height at least 1 for
                // very wide, short results.
                if (totalWidth > 1500) {
                    Bitmap scaled = Bitmap.createScaledBitmap(combined, 1500, Math.max(1, letterHeight * 1500 / totalWidth), true);
                    Sticker sticker = new BitmapSticker(scaled);
                    sticker.setMovable(true);
                    sticker.setShadowed(false);
                    sticker.setLetterSetIndex(letterSetIndex);
                    sticker.setText(stickerText);
                    stickerLayout.addSticker(sticker);
                } else {
                    Sticker sticker = new BitmapSticker(combined);
                    sticker.setMovable(true);
                    sticker.setLetterSetIndex(letterSetIndex);
                    sticker.setShadowed(false);
                    sticker.setText(stickerText);
                    stickerLayout.addSticker(sticker);
                }
                // Back to -1 now that the set index is stored in the new sticker.
                letterSetIndex = -1;
                fancyLayout.setVisibility(View.VISIBLE);
                controlsRecycler.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only RESULT_OK results are handled. Request codes: 1 gallery for background, 2 sticker
     * picker, 3 photo text, 10 crop, 11 mask, 12 background selection, 100 gallery for photo
     * sticker, 143 customised text, 400 cropped background.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            startCrop(extras.getString("img_uri"));
                        } else {
                            Toast.makeText(getApplicationContext(), "Something Went Wrong Please Try Again", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;

                case 2:
                    if (data != null) {
                        // fromTab picks the sticker category array, defaulting to 1, and position
                        // the entry within it; a tab value without a case leaves the bitmap null.
                        int type = data.getIntExtra("fromTab", 1);
                        int position = data.getIntExtra("position", 0);
                        Bitmap originalBm = null;
                        // Each category is decoded at full size first, and through decodeSampled
                        // from sample size 2 if that runs out of memory.
                        switch (type) {
                            case 1:
                                try {
                                    originalBm = BitmapFactory.decodeResource(getResources(), EditorResources.faceStickerIds[position]);
                                } catch (OutOfMemoryError error) {
                                    originalBm = decodeSampled(2, EditorResources.faceStickerIds[position]);
                                }
                                break;
                            case 2:
                                try {
                                    originalBm = BitmapFactory.decodeResource(getResources(), EditorResources.kissStickerIds[position]);
                                } catch (OutOfMemoryError error) {
                                    originalBm = decodeSampled(2, EditorResources.kissStickerIds[position]);
                                }
                                break;
                            case 3:
                                try {
                                    originalBm = BitmapFactory.decodeResource(getResources(), EditorResources.loveStickerIds[position]);
                                } catch (OutOfMemoryError error) {
                                    originalBm = decodeSampled(2, EditorResources.loveStickerIds[position]);
                                }
                                break;
                            case 4:
                                try {
                                    originalBm = BitmapFactory.decodeResource(getResources(), EditorResources.friendStickerIds[position]);
                                } catch (OutOfMemoryError error) {
                                    originalBm = decodeSampled(2, EditorResources.friendStickerIds[position]);
                                }
                                break;
                            case 5:
                                try {
                                    originalBm = BitmapFactory.decodeResource(getResources(), EditorResources.flowerStickerIds[position]);
                                } catch (OutOfMemoryError error) {
                                    originalBm = decodeSampled(2, EditorResources.flowerStickerIds[position]);
                                }
                                break;
                            case 6:
                                try {
                                    originalBm = BitmapFactory.decodeResource(getResources(), EditorResources.birthdayStickerIds[position]);
                                } catch (OutOfMemoryError error) {
                                    originalBm = decodeSampled(2, EditorResources.birthdayStickerIds[position]);
                                }
                                break;
                            case 7:
                                try {
                                    originalBm = BitmapFactory.decodeResource(getResources(), EditorResources.noteStickerIds[position]);
                                } catch (OutOfMemoryError error) {
                                    originalBm = decodeSampled(2, EditorResources.noteStickerIds[position]);
                                }
                                break;
                            case 8:
                                try {
                                    originalBm = BitmapFactory.decodeResource(getResources(), EditorResources.peopleStickerIds[position]);
                                } catch (OutOfMemoryError error) {
                                    originalBm = decodeSampled(2, EditorResources.peopleStickerIds[position]);
                                }
                                break;
                            case 9:
                                try {
                                    originalBm = BitmapFactory.decodeResource(getResources(), EditorResources.coupleStickerIds[position]);
                                } catch (OutOfMemoryError error) {
                                    originalBm = decodeSampled(2, EditorResources.coupleStickerIds[position]);
                                }
                                break;
                            case 11:
                                try {
                                    originalBm = BitmapFactory.decodeResource(getResources(), EditorResources.wordStickerIds[position]);
                                } catch (OutOfMemoryError error) {
                                    originalBm = decodeSampled(2, EditorResources.wordStickerIds[position]);
                                }
                                break;
                            default:
                                break;
                        }
                        stickerLayout.addSticker(new BitmapSticker(originalBm));
                    }
                    break;

                case 3:
                    try {
                        // TextActivity hands its bitmap back through a static field rather than
                        // through the intent.
                        stickerLayout.addSticker(new BitmapSticker(TextActivity.resultBitmap));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 10:
                    try {
                        stickerLayout.addSticker(new BitmapSticker(CroppingActivity.croppedBitmap));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 11:
                    try {
                        if (data != null && data.getExtras() != null) {
                            stickerLayout.addSticker(new BitmapSticker(BitmapFactory.decodeFile(data.getExtras().getString("final"))));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 12:
                    if (data != null) {
                        try {
                            // A resource id wins; the path extra is read only when no id (-1) came
                            // back, the same rule onCreate applies to its launch extras.
                            int resId = data.getIntExtra("selected_image", -1);
                            String path = null;
                            if (resId == -1) {
                                path = data.getStringExtra("selected_imagePath");
                            }
                            if (resId != -1) {
                                try {
                                    backgroundBitmap = BitmapFactory.decodeResource(getResources(), resId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (path != null) {
                                try {
                                    backgroundBitmap = BitmapFactory.decodeFile(new File(path).getAbsolutePath());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            backgroundImage.setImageBitmap(backgroundBitmap);
                            // Committed as default_type, so a later colour cancel restores this
                            // bitmap.
                            backgroundType = BackgroundType.default_type;
                            backgroundImage.invalidate();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case 100:
                    if (data != null) {
                        try {
                            // Kept in a field because loadImageAsync reads it later on an io
                            // thread.
                            resultExtras = data.getExtras();
                            if (resultExtras != null) {
                                loadImageAsync();
                            } else {
                                Toast.makeText(getApplicationContext(), "Something Went Wrong Please Try Again", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case 143:
                    try {
                        // Text and styling come back from the customiser; empty text only shows a
                        // toast.
                        String text = data.getStringExtra("ENTERED_TEXT");
                        if (text.length() > 0) {
                            if (stickerPending) {
                                stickerLayout.resetPending();
                                stickerPending = false;
                            }
                            // Preview size of the customiser's text view, defaulting to 100 by 50
                            // when the extras are absent.
                            int previewWidth = data.getIntExtra("preview_tv_width", 100);
                            int previewHeight = data.getIntExtra("preview_tv_height", 50);
                            int colorPosition = data.getIntExtra("COLOR_POSITION_IN_GRIDVIEW", -1);
                            String fontPath = data.getStringExtra("typefaceForSticker_");
                            ArrayList<Integer> colors = (ArrayList<Integer>) data.getSerializableExtra("COLORS_LIST");
                            // Width is widened by a fifteenth of the screen width; on a 1080 px
                            // screen a 300 px preview becomes 372 px.
                            TextSticker textSticker = new TextSticker(activityRef.get(), previewWidth + (screenWidth / 15), previewHeight, 25);
                            Spannable spannableString = new SpannableString(text);
                            // One foreground colour span per character, so COLORS_LIST must hold
                            // at least as many entries as the text has characters; a shorter list
                            // throws, is caught, and no sticker is added.
                            for (int i = 0; i < text.length(); i++) {
                                spannableString.setSpan(new ForegroundColorSpan(colors.get(i)), i, i + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                            textSticker.setSpannable(spannableString);
                            // The font is loaded from assets using the path the customiser
                            // returned; the same path is stored on the sticker so an edit can send
                            // it back as FONT_NAME.
                            textSticker.setTypeface(Typeface.createFromAsset(getAssets(), fontPath));
                            textSticker.setAlignment(Layout.Alignment.ALIGN_CENTER);
                            textSticker.build();
                            textSticker.setShadowed(true);
                            stickerLayout.setEditable(true);
                            textSticker.setMovable(true);
                            textSticker.setText(text);
                            textSticker.setFontName(fontPath);
                            textSticker.setColors(colors);
                            textSticker.setColorPosition(colorPosition);
                            stickerLayout.addSticker(textSticker);
                        } else {
                            Toast.makeText(getApplicationContext(), "Please Add Some Text", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 400:
                    if (data != null) {
                        try {
                            // A cropped gallery image becomes the background as bitmap_type.
                            backgroundType = BackgroundType.bitmap_type;
                            backgroundBitmap = BitmapFactory.decodeFile(data.getStringExtra("image-path"));
                            backgroundImage.setImageBitmap(backgroundBitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Back closes one level per press, checked in this order: open brush sub-panels, brush panel
     * (strokes discarded), dots (stamps discarded), backgrounds, colour panel (preview reverted),
     * frames (preview dropped), letter-set panel (back to texts), texts. Only with none of them
     * open does the activity finish, with a slide-out transition.
     */
    @Override
    public void onBackPressed() {
        try {
            if (paintColorRecycler.getVisibility() == View.VISIBLE || opacitySeek.getVisibility() == View.VISIBLE || sizeSeek.getVisibility() == View.VISIBLE) {
                paintColorRecycler.setVisibility(View.INVISIBLE);
                opacitySeek.setVisibility(View.INVISIBLE);
                sizeSeek.setVisibility(View.INVISIBLE);
                opacityButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                colorButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                bsButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
            } else if (paintLayout.getVisibility() == View.VISIBLE) {
                paintLayout.startAnimation(slideDownAnim);
                resetPaintMode();
                okButton.setVisibility(View.VISIBLE);
            } else if (dotsLayout.getVisibility() == View.VISIBLE) {
                okButton.setVisibility(View.VISIBLE);
                dotsLayout.startAnimation(slideDownAnim);
                clearDropView();
            } else if (bgsLayout.getVisibility() == View.VISIBLE) {
                bgsLayout.startAnimation(slideDownAnim);
                bgsLayout.setVisibility(View.INVISIBLE);
            } else if (bgColorLayout.getVisibility() == View.VISIBLE) {
                // Leaving the colour panel returns to the backgrounds panel and puts the committed
                // background back in place of the preview.
                bgsLayout.setVisibility(View.VISIBLE);
                bgsLayout.startAnimation(slideUpAnim);
                restoreBgPreview();
                bgColorLayout.startAnimation(slideDownAnim);
                bgColorLayout.setVisibility(View.INVISIBLE);
            } else if (framesLayout.getVisibility() == View.VISIBLE) {
                framesLayout.setVisibility(View.INVISIBLE);
                framesLayout.startAnimation(slideDownAnim);
                resetFrames();
            } else if (fancyLayout.getVisibility() == View.VISIBLE) {
                fancyLayout.setVisibility(View.INVISIBLE);
                fancyLayout.startAnimation(slideDownAnim);
                textsLayout.setVisibility(View.VISIBLE);
                textsLayout.startAnimation(slideUpAnim);
            } else if (textsLayout.getVisibility() == View.VISIBLE) {
                textsLayout.startAnimation(slideDownAnim);
                textsLayout.setVisibility(View.INVISIBLE);
            } else {
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_right_out, R.anim.slide_right_in);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires up the screen: finds the views, builds the three dialogs and all option lists, decodes
     * the starting background, starts the two swatch threads and attaches the click, seek bar and
     * sticker listeners. Everything runs inside one try, so a failure part way through leaves the
     * listeners after that point unset.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_design);
        try {
            tempPhotoFile = new File(getExternalCacheDir(), "temp_photo.jpg");
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            controlsRecycler = findViewById(R.id.controls_rv);
            seekbarLayout = findViewById(R.id.seekbar_buttons_lay);
            // The weak reference is created before the adapters and layout managers below, which
            // all receive activityRef.get().
            activityRef = new WeakReference<>(this);
            controlsRecycler.setLayoutManager(new LinearLayoutManager(activityRef.get(), LinearLayoutManager.HORIZONTAL, false));
            controlsRecycler.setAdapter(new ControlsAdapter(activityRef.get(), toolLabels, toolIconRes, cardColorNames));
            fancyLayout = findViewById(R.id.fancy_recyclerview_layout);
            ImageButton cancelBgBtn = findViewById(R.id.fancy_cancel);
            bgColorLayout = findViewById(R.id.bg_color_recyclerview_relative);
            framesLayout = findViewById(R.id.frames_recycler_relative);
            stickerLayout = findViewById(R.id.sticker_layout);
            ImageButton doneBgBtn = findViewById(R.id.color_done);
            ImageButton cancelBtn = findViewById(R.id.color_cancel);
            ImageButton framesCancelBtn = findViewById(R.id.frames_cancel);
            ImageButton framesDoneBtn = findViewById(R.id.frames_done);
            ImageView dotsCancelBtn = findViewById(R.id.dots_cancel);
            ImageView dotsDoneBtn = findViewById(R.id.dots_done);
            bsButton = findViewById(R.id.ib_bs);
            colorButton = findViewById(R.id.ib_color);
            opacityButton = findViewById(R.id.ib_opacity);
            LinearLayout colorLl = findViewById(R.id.ib_color_lay);
            LinearLayout bsLl = findViewById(R.id.ib_bs_lay);
            LinearLayout opacityLl = findViewById(R.id.ib_opacity_lay);
            LinearLayout undoLl = findViewById(R.id.ib_undo_lay);
            LinearLayout redoLl = findViewById(R.id.ib_redo_lay);
            LinearLayout clearLl = findViewById(R.id.ib_clear_lay);
            effectImage = findViewById(R.id.effect_image);
            backgroundImage = findViewById(R.id.imageview_bg);
            RecyclerView fancyTextRecycler = findViewById(R.id.recyclerview);
            bgColorRecycler = findViewById(R.id.bg_color_recyclerview);
            RecyclerView dotsRecycler = findViewById(R.id.dots_recycler);
            RecyclerView framesRecycler = findViewById(R.id.frames_recycler);
            bgsLayout = findViewById(R.id.bgs_linearlayout);
            LinearLayout bgLl = findViewById(R.id.bg_LL);
            LinearLayout colorsLl = findViewById(R.id.color_LL);
            LinearLayout imageLl = findViewById(R.id.image_LL);
            ArrayList<Integer> list = new ArrayList<>();
            ArrayList<Integer> list2 = new ArrayList<>();
            ArrayList<Integer> list3 = new ArrayList<>();
            canvasLayout = findViewById(R.id.bg_rl);
            brushLayout = findViewById(R.id.brushLayout);
            paintLayout = findViewById(R.id.paint_layout);
            dotsLayout = findViewById(R.id.dots_recycler_relative);
            paintImage = findViewById(R.id.paint_imageview);
            dropImage = findViewById(R.id.drop_relative);
            dropLayout = findViewById(R.id.dropLayout);
            undoLayout = findViewById(R.id.undo);
            redoLayout = findViewById(R.id.redo);
            clearLayout = findViewById(R.id.brush_clear);
            okButton = findViewById(R.id.ok_btn);
            paintColorRecycler = findViewById(R.id.paint_color_recyclerview);
            sizeSeek = findViewById(R.id.brushSizeSeekBar);
            opacitySeek = findViewById(R.id.brushOpacitySeekBar);
            LinearLayout fancyLl = findViewById(R.id.fancy_ll);
            LinearLayout textLl = findViewById(R.id.text_ll);
            textsLayout = findViewById(R.id.texts_sub_layout);
            ImageButton cancelPaintBtn = findViewById(R.id.paint_cancel);
            ImageButton donePaintBtn = findViewById(R.id.paints_done);
            slideUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
            slideDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
            loadingDialog = new StyledDialog(this, R.style.Custom);
            progressDialog = new StyledDialog(this, R.style.Custom2);
            redoLayout.setAlpha(0.5f);
            undoLayout.setAlpha(0.5f);
            clearLayout.setAlpha(0.5f);
            // Starting background from the launch extras: a resource id in selected_image, or else
            // a file path in selected_imagePath.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                int resIntent = extras.getInt("selected_image", -1);
                String path;
                if (resIntent == -1) {
                    path = extras.getString("selected_imagePath", null);
                } else {
                    path = null;
                }
                if (resIntent != -1) {
                    try {
                        backgroundBitmap = BitmapFactory.decodeResource(getResources(), resIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (path != null) {
                    try {
                        backgroundBitmap = BitmapFactory.decodeFile(new File(path).getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // With neither extra, backgroundBitmap stays null and the background view shows
            // nothing.
            backgroundType = BackgroundType.default_type;
            backgroundImage.setImageBitmap(backgroundBitmap);
            cancelBgBtn.setOnClickListener(this::closeFancyPanel);
            doneBgBtn.setOnClickListener(this::applyBgColor);
            cancelBtn.setOnClickListener(this::cancelBgColor);
            dotsCancelBtn.setOnClickListener(this::closeDropPanel);
            dotsDoneBtn.setOnClickListener(this::applyDots);
            framesCancelBtn.setOnClickListener(this::cancelFrames);
            framesDoneBtn.setOnClickListener(this::applyFrames);
            // Letter-set dialog: no title bar and a full-height window with a transparent
            // background, so only the inflated layout is drawn.
            textDialog = new Dialog(this);
            textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            textDialog.setCancelable(true);
            textDialog.getWindow().getAttributes().height = ViewGroup.LayoutParams.MATCH_PARENT;
            textDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
            textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            View inflate = getLayoutInflater().inflate(R.layout.dialog_layout, null);
            textDialog.setContentView(inflate);
            textField = inflate.findViewById(R.id.edittext_dialog);
            CardView cancelBtn2 = inflate.findViewById(R.id.cancel_btn_dialog);
            CardView doneBtn2 = inflate.findViewById(R.id.ok_btn_dialog);
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // Screen size in pixels; the width also sets both sides of the canvas below, and both
            // values go to DrawView and StampView for their starting cursor.
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
            // square canvas, centred vertically in the parent
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(screenWidth, screenWidth);
            layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            canvasLayout.setLayoutParams(layoutParams);
            photoTextDialog = new Dialog(activityRef.get());
            photoTextDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            photoTextDialog.setCancelable(true);
            photoTextDialog.getWindow().getAttributes().height = ViewGroup.LayoutParams.MATCH_PARENT;
            photoTextDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
            photoTextDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            View inflate2 = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.photo_text_dialog_layout, null);
            photoTextDialog.setContentView(inflate2);
            if (photoTextDialog.getWindow() != null) {
                photoTextDialog.getWindow().setGravity(Gravity.CENTER);
                photoTextDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            colorGrid = inflate2.findViewById(R.id.my_grid);
            textField.setOnClickListener(this::focusTextField);
            // The dialog root is passed along so the focus handler can hide the keyboard with its
            // window token.
            textField.setOnFocusChangeListener((view, z) -> onTextFocusChanged(inflate, view, z));
            textField.setOnClickListener(this::focusTextFieldInTouchMode);
            photoTextDialog.setCancelable(true);
            photoTextDialog.setOnDismissListener(this::onPhotoTextDialogDismiss);
            textInput = inflate2.findViewById(R.id.edit_text);
            ImageButton editTextDoneBtn = inflate2.findViewById(R.id.ok);
            ImageButton editTextCancel = inflate2.findViewById(R.id.cancel);
            Spinner horizontalVerticalSpinner = inflate2.findViewById(R.id.spinner);
            // Orientation choices; position 0 must stay HORIZONTAL for onItemSelected to map it to
            // horizontalLayout = true.
            ArrayList<LabelledIcon> orientations = new ArrayList<>();
            orientations.add(new LabelledIcon("HORIZONTAL", R.drawable.horizontal));
            orientations.add(new LabelledIcon("VERTICAL", R.drawable.vertical));
            ImageTextAdapter spinnerAdapter = new ImageTextAdapter(this, R.layout.spinner_layout1, R.id.txt, orientations, R.color.black);
            horizontalVerticalSpinner.setAdapter(spinnerAdapter);
            horizontalVerticalSpinner.setOnItemSelectedListener(this);
            // Text types shown in the grid; a cell's list position is the type sent to
            // TextActivity.
            ArrayList<IntegerPair> textTypes = new ArrayList<>();
            textTypes.add(new IntegerPair(R.drawable.a1, R.drawable.b1));
            textTypes.add(new IntegerPair(R.drawable.a2, R.drawable.b2));
            textTypes.add(new IntegerPair(R.drawable.a3, R.drawable.b3));
            textTypes.add(new IntegerPair(R.drawable.a4, R.drawable.b4));
            ColorAdapter adapter = new ColorAdapter(this, textTypes);
            colorGrid.setAdapter(adapter);
            colorGrid.setOnItemClickListener(this);
            // Grid children exist only after layout, so the first cell is highlighted from a
            // global layout listener; the listener keeps firing on later layouts, but
            // firstHighlight limits the work to the first successful pass.
            colorGrid.getViewTreeObserver().addOnGlobalLayoutListener(this::highlightFirstColor);
            textInput.setFilters(new InputFilter[]{createLetterFilter()});
            textInput.addTextChangedListener(new TextWatcher() {
                // count is the number of characters inserted by this one change, not the field
                // length; afterTextChanged then overwrites textLength with the full length.
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        textLength = count;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        typedText = editable.toString().toUpperCase();
                        // Caps the text at 20 characters while the field has focus. setText
                        // re-enters this watcher, and the second pass sees 20 or fewer characters
                        // and stops. Example: typing a 21st letter keeps the first 20 and shows a
                        // toast.
                        if (textInput.isFocused() && DesignActivity.this.textInput.getText().toString().trim().length() > 20) {
                            textInput.setText(editable.toString().substring(0, 20));
                            try {
                                textInput.setSelection(textInput.length());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Toast.makeText(getApplicationContext(), "Maximum number of characters reached.", Toast.LENGTH_SHORT).show();
                        }
                        textLength = DesignActivity.this.textInput.getText().toString().length();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            editTextDoneBtn.setOnClickListener(this::onPhotoTextDone);
            editTextCancel.setOnClickListener(this::onPhotoTextCancel);
            canvasLayout.setOnClickListener(this::onCanvasClick);
            cancelBtn2.setOnClickListener(this::onFancyTextCancel);
            doneBtn2.setOnClickListener(this::onFancyTextDone);
            for (int i = 0; i < EditorResources.layoutIcons.length; i++) {
                list.add(Integer.valueOf(EditorResources.layoutIcons[i]));
            }
            for (int i = 0; i < EditorResources.dotIcons.length; i++) {
                list2.add(Integer.valueOf(EditorResources.dotIcons[i]));
            }
            int i = 0;
            while (i < EditorResources.frameIds.length) {
                list3.add(Integer.valueOf(EditorResources.frameIds[i]));
                i++;
            }
            fancyTextRecycler.setLayoutManager(new LinearLayoutManager(activityRef.get(), LinearLayoutManager.HORIZONTAL, false));
            fancyTextRecycler.setAdapter(new ImageOptionAdapter(activityRef.get(), list, EditorResources.EditorTab.FANCYTEXT));
            dotsRecycler.setLayoutManager(new LinearLayoutManager(activityRef.get(), LinearLayoutManager.HORIZONTAL, false));
            dotsRecycler.setAdapter(new ImageOptionAdapter(activityRef.get(), list2, EditorResources.EditorTab.DOTS));
            framesRecycler.setLayoutManager(new LinearLayoutManager(activityRef.get(), LinearLayoutManager.HORIZONTAL, false));
            framesRecycler.setAdapter(new ImageOptionAdapter(activityRef.get(), list3, EditorResources.EditorTab.FRAMES));
            bgColorRecycler.setLayoutManager(new LinearLayoutManager(activityRef.get(), LinearLayoutManager.HORIZONTAL, false));
            // Swatch bitmaps are built off the UI thread; the adapter is attached later through
            // runOnUiThread.
            new Thread(this::loadBgColors).start();
            fancyLl.setOnClickListener(this::toggleFancyPanel);
            textLl.setOnClickListener(this::openCustomiseText);
            okButton.setOnClickListener(this::finishEditing);
            bsLl.setOnClickListener(this::toggleSizePanel);
            opacityLl.setOnClickListener(this::toggleOpacityPanel);
            colorLl.setOnClickListener(this::toggleColorPanel);
            redoLl.setOnClickListener(this::redoStroke);
            clearLl.setOnClickListener(this::clearAllStrokes);
            undoLl.setOnClickListener(this::undoStroke);
            paintColorRecycler.setLayoutManager(new LinearLayoutManager(activityRef.get(), LinearLayoutManager.HORIZONTAL, false));
            new Thread(this::loadPaintColors).start();
            // Size range 0 to 100 with 0 raised to 1, since a Paint stroke width of 0 draws a
            // hairline rather than a sized stroke.
            sizeSeek.setMax(100);
            sizeSeek.setProgress(brushSize);
            sizeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    try {
                        if (progress <= 0) {
                            brushSize = 1;
                        } else {
                            brushSize = progress;
                        }
                        // A DrawView may be created here before the brush tool has ever opened,
                        // only so the cursor ring can be redrawn at the new size; the brush tool
                        // then reuses it.
                        if (drawView == null) {
                            drawView = new DrawView(getApplicationContext(), screenWidth, screenHeight);
                        }
                        drawView.invalidate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            // Opacity range 0 to 255, the Paint alpha range, used directly as the alpha of each
            // new stroke.
            opacitySeek.setMax(255);
            opacitySeek.setProgress(brushOpacity);
            opacitySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    try {
                        if (progress < 0) {
                            brushOpacity = 1;
                        } else {
                            brushOpacity = progress;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            bgLl.setOnClickListener(this::openBackgroundSelection);
            colorsLl.setOnClickListener(this::toggleBgColorPanel);
            imageLl.setOnClickListener(this::openGallery);
            // Full-screen transparent dialog offering crop or mask for the picked photo; back or
            // an outside tap cancels it.
            buttonDialog = new Dialog(activityRef.get());
            buttonDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View inflate3 = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_button, null);
            buttonDialog.setContentView(inflate3);
            if (buttonDialog.getWindow() != null) {
                buttonDialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
                buttonDialog.getWindow().getAttributes().height = ViewGroup.LayoutParams.MATCH_PARENT;
                buttonDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
                buttonDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            buttonDialog.setCancelable(true);
            buttonDialog.setCanceledOnTouchOutside(true);
            ((ImageButton) inflate3.findViewById(R.id.ib_hand_crop)).setOnClickListener(this::openCropping);
            ((ImageButton) inflate3.findViewById(R.id.ib_mask)).setOnClickListener(this::openMasking);

            cancelPaintBtn.setOnClickListener(this::cancelPaint);
            donePaintBtn.setOnClickListener(this::donePaint);
            // Only edit taps are handled. A text sticker reopens the customiser with its colours,
            // font, text and colour position, while a letter sticker refills the letter-set field
            // and replays its letter set. Either way stickerPending makes the next finished
            // sticker call stickerLayout.resetPending first.
            stickerLayout.setStickerListener(new StickerViewString.StickerListener() {
                @Override
                public void onStickerEdit(Sticker sticker) {
                    try {
                        stickerPending = true;
                        if (sticker.isTextSticker()) {
                            Intent intent = new Intent(getApplicationContext(), CustomiseText_Activity.class);
                            intent.putExtra("COLORS_LIST", sticker.getColors());
                            intent.putExtra("FONT_NAME", sticker.getFontName());
                            intent.putExtra("TEXT_STRING", sticker.getText());
                            intent.putExtra("COLOR_POSITION_IN_GRIDVIEW", sticker.getColorPosition());
                            startActivityForResult(intent, 143);
                        } else {
                            textField.setText(sticker.getText());
                            // Puts the caret after the refilled text.
                            textField.setSelection(Objects.requireNonNull(textField.getText()).toString().length());
                            onFancyTextClick(sticker.getLetterSetIndex());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStickerAdded(Sticker sticker) {
                }

                @Override
                public void onStickerRemoved(Sticker sticker) {
                }

                @Override
                public void onStickerMoved(Sticker sticker) {
                }

                @Override
                public void onStickerSelected(Sticker sticker) {
                }

                @Override
                public void onStickerRotated(Sticker sticker) {
                }

                @Override
                public void onStickerScaled(Sticker sticker) {
                }

                @Override
                public void onStickerFlipped(Sticker sticker) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the disposables so loadImageAsync callbacks stop, then drops the weak reference and
     * closes loadingDialog if it is still showing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.clear();
        try {
            if (activityRef != null) {
                activityRef.clear();
                activityRef = null;
            }
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dot stamping layer: touches drop small images of the chosen style, each picked at random
     * from the nine of its set, and onDraw paints them plus a touch ring. dotsEnabled from the
     * activity switches drawing and stamping on.
     */
    public class StampView extends View {
        private final ArrayList<Stamp> stamps = new ArrayList<>();
        private Bitmap[] stampFrames0, stampFrames1;
        private Bitmap[] stampFrames2;
        private Bitmap[] stampFrames3;
        private Bitmap[] stampFrames4;
        private Bitmap[] stampFrames5;
        private Bitmap[] stampFrames6;
        private Bitmap[] stampFrames7;
        private Bitmap[] stampFrames8;
        private Bitmap[] stampFrames9;
        private Bitmap[] stampFrames10;
        private Bitmap[] stampFrames11;
        private float touchX;
        private float touchY;
        private Paint touchPaint;
        private Paint stampPaint;
        private boolean pressed = false;
        private int touchCount = 0;

        /**
         * One placed stamp: its position, its set index (dotStyle at creation) and the frame
         * within that set.
         */
        private class Stamp {
            int stampX;
            int stampY;
            int stampType;
            int stampIndex;

            Stamp(int x, int y, int type) {
                setPosition(x, y);
                this.stampType = type;
                // nextInt(9) gives 0 to 8, one of the nine bitmaps each set holds.
                this.stampIndex = new Random().nextInt(9);
            }

            void setPosition(int x, int y) {
                this.stampX = x;
                this.stampY = y;
            }
        }

        /**
         * Decodes twelve sets of nine bitmaps, 108 in all, up front, so each
         * EditorResources.dotSet array needs at least nine entries. A failure caught here leaves
         * the remaining entries null.
         */
        public StampView(Context context, int width, int height) {
            super(context);
            try {
                int frameCount = 9;
                this.stampFrames0 = new Bitmap[frameCount];
                this.stampFrames1 = new Bitmap[frameCount];
                this.stampFrames2 = new Bitmap[frameCount];
                this.stampFrames3 = new Bitmap[frameCount];
                this.stampFrames4 = new Bitmap[frameCount];
                this.stampFrames5 = new Bitmap[frameCount];
                this.stampFrames6 = new Bitmap[frameCount];
                this.stampFrames7 = new Bitmap[frameCount];
                this.stampFrames8 = new Bitmap[frameCount];
                this.stampFrames9 = new Bitmap[frameCount];
                this.stampFrames10 = new Bitmap[frameCount];
                this.stampFrames11 = new Bitmap[frameCount];
                for (int i = 0; i < this.stampFrames0.length; i++) {
                    this.stampFrames0[i] = BitmapFactory.decodeResource(getResources(), EditorResources.dotSet1[i]);
                    this.stampFrames1[i] = BitmapFactory.decodeResource(getResources(), EditorResources.dotSet2[i]);
                    this.stampFrames2[i] = BitmapFactory.decodeResource(getResources(), EditorResources.dotSet3[i]);
                    this.stampFrames3[i] = BitmapFactory.decodeResource(getResources(), EditorResources.dotSet4[i]);
                    this.stampFrames4[i] = BitmapFactory.decodeResource(getResources(), EditorResources.dotSet5[i]);
                    this.stampFrames5[i] = BitmapFactory.decodeResource(getResources(), EditorResources.dotSet6[i]);
                    this.stampFrames6[i] = BitmapFactory.decodeResource(getResources(), EditorResources.dotSet7[i]);
                    this.stampFrames7[i] = BitmapFactory.decodeResource(getResources(), EditorResources.dotSet8[i]);
                    this.stampFrames8[i] = BitmapFactory.decodeResource(getResources(), EditorResources.dotSet9[i]);
                    this.stampFrames9[i] = BitmapFactory.decodeResource(getResources(), EditorResources.dotSet10[i]);
                    this.stampFrames10[i] = BitmapFactory.decodeResource(getResources(), EditorResources.dotSet11[i]);
                    this.stampFrames11[i] = BitmapFactory.decodeResource(getResources(), EditorResources.dotSet12[i]);
                }
                // Shifting by one halves the size, so the ring starts at the screen centre.
                this.touchX = width >> 1;
                this.touchY = height >> 1;
                this.touchPaint = new Paint();
                this.touchPaint.setColor(Color.GREEN);
                this.touchPaint.setAntiAlias(true);
                this.touchPaint.setStyle(Paint.Style.STROKE);
                this.touchPaint.setStrokeWidth(3.0f);
                this.stampPaint = new Paint();
                this.stampPaint.setAntiAlias(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Draws each stamp from the bitmap array of its type at its frame index, offset 10 px up
         * and left of the touch point; types outside 0 to 11 are skipped. While dots are disabled,
         * the stamps are discarded instead of drawn.
         */
        private void drawStamps(Canvas canvas) {
            if (dotsEnabled) {
                try {
                    for (int i = 0; i < this.stamps.size(); i++) {
                        Stamp stamp = this.stamps.get(i);
                        this.stampPaint.setAlpha(255);
                        int type = stamp.stampType;
                        if (type == 0) {
                            canvas.drawBitmap(this.stampFrames0[stamp.stampIndex], (float) (stamp.stampX - 10), (float) (stamp.stampY - 10), this.stampPaint);
                        } else if (type == 1) {
                            canvas.drawBitmap(this.stampFrames1[stamp.stampIndex], (float) (stamp.stampX - 10), (float) (stamp.stampY - 10), this.stampPaint);
                        } else if (type == 2) {
                            canvas.drawBitmap(this.stampFrames2[stamp.stampIndex], (float) (stamp.stampX - 10), (float) (stamp.stampY - 10), this.stampPaint);
                        } else if (type == 3) {
                            canvas.drawBitmap(this.stampFrames3[stamp.stampIndex], (float) (stamp.stampX - 10), (float) (stamp.stampY - 10), this.stampPaint);
                        } else if (type == 4) {
                            canvas.drawBitmap(this.stampFrames4[stamp.stampIndex], (float) (stamp.stampX - 10), (float) (stamp.stampY - 10), this.stampPaint);
                        } else if (type == 5) {
                            canvas.drawBitmap(this.stampFrames5[stamp.stampIndex], (float) (stamp.stampX - 10), (float) (stamp.stampY - 10), this.stampPaint);
                        } else if (type == 6) {
                            canvas.drawBitmap(this.stampFrames6[stamp.stampIndex], (float) (stamp.stampX - 10), (float) (stamp.stampY - 10), this.stampPaint);
                        } else if (type == 7) {
                            canvas.drawBitmap(this.stampFrames7[stamp.stampIndex], (float) (stamp.stampX - 10), (float) (stamp.stampY - 10), this.stampPaint);
                        } else if (type == 8) {
                            canvas.drawBitmap(this.stampFrames8[stamp.stampIndex], (float) (stamp.stampX - 10), (float) (stamp.stampY - 10), this.stampPaint);
                        } else if (type == 9) {
                            canvas.drawBitmap(this.stampFrames9[stamp.stampIndex], (float) (stamp.stampX - 10), (float) (stamp.stampY - 10), this.stampPaint);
                        } else if (type == 10) {
                            canvas.drawBitmap(this.stampFrames10[stamp.stampIndex], (float) (stamp.stampX - 10), (float) (stamp.stampY - 10), this.stampPaint);
                        } else if (type == 11) {
                            canvas.drawBitmap(this.stampFrames11[stamp.stampIndex], (float) (stamp.stampX - 10), (float) (stamp.stampY - 10), this.stampPaint);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    if (this.stamps.size() > 0) {
                        // Removing the list from itself empties it.
                        this.stamps.removeAll(this.stamps);
                        System.gc();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }

        public void clear() {
            try {
                this.stamps.clear();
                invalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The touch ring is drawn only while pressed, and the stamps go on top of it.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            try {
                if (this.pressed) {
                    canvas.drawCircle(this.touchX, this.touchY, 25.0f, this.touchPaint);
                }
                drawStamps(canvas);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Each touch event flips pressed, so the ring blinks during a drag, and ACTION_UP forces
         * it off. touchCount keeps running across gestures and clear, so stamp spacing carries on
         * from the last gesture. Example: starting from a count of 0, a drag of 12 events places
         * stamps on events 5 and 10.
         */
        @Override
        @SuppressLint({"ClickableViewAccessibility"})
        public boolean onTouchEvent(MotionEvent motionEvent) {
            super.onTouchEvent(motionEvent);
            this.touchX = motionEvent.getX();
            this.touchY = motionEvent.getY();
            if (dotsEnabled) {
                this.pressed = !this.pressed;
                this.touchCount++;
                // only every fifth touch event places a stamp
                if (this.touchCount % 5 == 0) {
                    this.stamps.add(new Stamp((int) motionEvent.getX(), (int) motionEvent.getY(), dotStyle));
                }
            } else {
                try {
                    if (this.stamps.size() > 0) {
                        this.stamps.removeAll(this.stamps);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                this.pressed = false;
            }
            invalidate();
            return true;
        }
    }

    /**
     * Parses the hex string at the tapped position; an out-of-range position or bad string is
     * caught and leaves brushColor unchanged.
     */
    @Override
    public void onBrushColorClick(int i) {
        try {
            brushColor = Color.parseColor(paletteColorNames[i]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Letter set tap: records the set, points letterIds at its images, empties letterBitmaps for
     * the next build and opens the letter-set dialog after 200 ms. Positions 0 to 7 map to the
     * pattern sets listed; any other position leaves letterIds at its previous set.
     */
    @Override
    public void onFancyTextClick(int i) {
        try {
            letterSetIndex = i;
            letterBitmaps.clear();
            switch (letterSetIndex) {
                case 0:
                    letterIds = EditorResources.patternSet1;
                    break;
                case 1:
                    letterIds = EditorResources.patternSet3;
                    break;
                case 2:
                    letterIds = EditorResources.patternSet4;
                    break;
                case 3:
                    letterIds = EditorResources.patternSet5;
                    break;
                case 4:
                    letterIds = EditorResources.patternSet6;
                    break;
                case 5:
                    letterIds = EditorResources.patternSet7;
                    break;
                case 6:
                    letterIds = EditorResources.patternSet9;
                    break;
                case 7:
                    letterIds = EditorResources.patternSet10;
                    break;
                default:
                    break;
            }
            new Handler().postDelayed(() -> {
                DesignActivity.this.showTextDialog();
            }, 200L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tapping empty canvas hides the sticker handles.
     */
    private void onCanvasClick(View view) {
        try {
            if (stickerLayout != null) {
                stickerLayout.setShowControls(false);
                stickerLayout.refresh();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders a view into a new bitmap of its size. ARGB_8888 falls back to RGB_565 on
     * OutOfMemoryError, halving memory but dropping alpha: a 1080 by 1080 capture takes 4,665,600
     * bytes in 8888 and 2,332,800 in 565. Any other exception, such as a zero size, tries the
     * drawing cache instead. Returns null for a null view or when both ways fail.
     */
    private Bitmap captureView(View view) {
        Bitmap capture = null;
        if (view != null) {
            try {
                try {
                    capture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError error) {
                    capture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
                    error.printStackTrace();
                }
                Canvas canvas = new Canvas(capture);
                view.draw(canvas);
            } catch (Exception drawError) {
                try {
                    view.setDrawingCacheEnabled(true);
                    view.layout(0, 0, view.getWidth(), view.getHeight());
                    view.buildDrawingCache(true);
                    capture = Bitmap.createBitmap(view.getDrawingCache());
                    view.setDrawingCacheEnabled(false);
                } catch (Exception e) {
                    Log.d("DesignActivity", "Failed to capture screenshot because:" + drawError.getMessage());
                }
            }
        }
        System.gc();
        return capture;
    }

    /**
     * Hides sticker handles; called at the start of every tool tap.
     */
    private void deselectSticker() {
        try {
            if (stickerLayout != null) {
                stickerLayout.setShowControls(false);
                stickerLayout.refresh();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Retries with a larger sample size when the full resource does not fit in memory
    private Bitmap decodeSampled(int sampleSize, int resId) {
        // Sample sizes go 2, 4, 6 and so on, one step per OutOfMemoryError; BitmapFactory rounds
        // values that are not powers of two down, so 6 acts like 4. Size 2 halves width and
        // height, a quarter of the pixels. Any other exception returns null, so recursion ends
        // only on success or such an exception.
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            return BitmapFactory.decodeResource(getResources(), resId, options);
        } catch (OutOfMemoryError e) {
            return decodeSampled(sampleSize + 2, resId);
        } catch (Exception e3) {
            e3.printStackTrace();
            return null;
        }
    }

    /**
     * Makes a 70 by 70 square swatch: white is painted first and the colour over it, so a
     * translucent colour shows blended with white instead of with transparency.
     */
    private Bitmap makeColorSwatch(int c) {
        Rect rect_ = new Rect(0, 0, 70, 70);
        Bitmap bitmap = Bitmap.createBitmap(70, 70, Bitmap.Config.ARGB_8888);
        Bitmap mutableBitmap = bitmap.copy(bitmap.getConfig(), true);
        Canvas canvas_ = new Canvas(mutableBitmap);

        Paint paint_ = new Paint();
        paint_.setColor(c);
        paint_.setStyle(Paint.Style.FILL);
        paint_.setAntiAlias(true);

        Paint paint2 = new Paint();
        paint2.setColor(Color.WHITE);
        paint2.setStyle(Paint.Style.FILL);
        paint2.setAntiAlias(true);

        canvas_.drawRect(rect_, paint2);
        canvas_.drawRect(rect_, paint_);

        return mutableBitmap;
    }

    /**
     * Launches the crop screen for a 1:1 square crop with scaling on; its result, request 400,
     * reads back the image-path extra as the new background.
     */
    private void startCrop(String imageUri) {
        try {
            tempPhotoFile.getPath();
            Intent intent = new Intent(getApplicationContext(), CropImage.class);
            intent.putExtra("image-path", imageUri);
            intent.putExtra("scale", true);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            startActivityForResult(intent, 400);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gallery for a photo sticker; result 100 stores the extras and starts loadImageAsync.
     */
    private void openGalleryForBg() {
        try {
            startActivityForResult(new Intent(getApplicationContext(), GalleryActivity.class), 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Captures the whole canvas, saves it under the current time in milliseconds and opens
     * MyShareActivity with a MediaItem whose file name is that time plus .jpg. A null capture
     * shows a toast, and a null save result does nothing.
     */
    private void shareDesign() {
        Bitmap capture = captureView(canvasLayout);
        if (capture != null) {
            try {
                long timeMills = System.currentTimeMillis();
                Uri saveBitmap = MediaFileHelper.saveBitmap(activityRef.get(), capture, timeMills);
                if (saveBitmap != null) {
                    if (stickerLayout != null) {
                        stickerLayout.setShowControls(false);
                        stickerLayout.refresh();
                    }
                    MediaItem mediaObject = new MediaItem();
                    mediaObject.setUri(saveBitmap.toString());
                    mediaObject.setFileName(timeMills + ".jpg");
                    Intent intent = new Intent(getApplicationContext(), MyShareActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("media_object", mediaObject);
                    intent.putExtras(bundle);
                    intent.putExtra("isFrom", true);
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Something Went Wrong Please Try Again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * One empty string and then completion: a single item for loadImageAsync to map, so its work
     * runs once on the io scheduler.
     */
    private Observable<String> createTextObservable() {
        return Observable.just("");
    }

    /**
     * Shows the photo-text dialog with the caret after any existing text, then toggles the
     * keyboard on.
     */
    private void showPhotoTextDialog() {
        photoTextDialog.show();
        textInput.requestFocus();
        textInput.setSelection(textInput.length());
        textInput.setCursorVisible(true);
        showKeyboard();
    }

    // Reads the picked image path off the main thread, then offers the crop/mask choice
    private void loadImageAsync() {
        // Order of events: onStart runs on the subscribing main thread and shows progressDialog,
        // map runs loadImagePath on an io thread, and onComplete runs on the main thread to hide
        // the progress and show the crop-or-mask dialog. The method reference binds to the
        // activity held by activityRef when the chain is built.
        try {
            disposables.add(createTextObservable().map(activityRef.get()::loadImagePath)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<String>() {
                        @Override
                        public void onComplete() {
                            try {
                                if (DesignActivity.this.progressDialog != null && DesignActivity.this.progressDialog.isShowing()) {
                                    DesignActivity.this.progressDialog.dismiss();
                                }
                                if (DesignActivity.this.buttonDialog != null && !DesignActivity.this.buttonDialog.isShowing()) {
                                    DesignActivity.this.buttonDialog.show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        protected void onStart() {
                            if (DesignActivity.this.progressDialog != null && !DesignActivity.this.progressDialog.isShowing()) {
                                DesignActivity.this.progressDialog.show();
                            }
                            super.onStart();
                        }

                        @Override
                        public void onError(Throwable th) {
                        }

                        @Override
                        public void onNext(String str) {
                        }
                    }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancel button of the letter-set panel: slides it away and returns to the texts panel.
     */
    private void closeFancyPanel(View view) {
        try {
            fancyLayout.setVisibility(View.INVISIBLE);
            textsLayout.setVisibility(View.VISIBLE);
            fancyLayout.startAnimation(slideDownAnim);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Merges the dots layer into the image underneath it
    private void flattenDropLayer() {
        // Captures the dots layer and the image under it, draws the layer over the image at (0, 0)
        // on a bitmap of the image's size and sets the result back, so both views are expected to
        // cover the same area. The StampView is then detached and the dots layers hidden; the
        // RGB_565 fallback on OutOfMemoryError drops transparency.
        try {
            Bitmap dropBitmap = captureView(dropLayout);
            Bitmap imageBitmap = captureView(dropImage);
            Bitmap mergedBitmap;
            try {
                mergedBitmap = Bitmap.createBitmap(dropImage.getWidth(), dropImage.getHeight(), Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e2) {
                mergedBitmap = Bitmap.createBitmap(dropImage.getWidth(), dropImage.getHeight(), Bitmap.Config.RGB_565);
                e2.printStackTrace();
            }
            Canvas canvas = new Canvas(mergedBitmap);
            canvas.drawBitmap(imageBitmap, 0.0f, 0.0f, null);
            canvas.drawBitmap(dropBitmap, 0.0f, 0.0f, null);
            dropImage.setImageBitmap(mergedBitmap);
            dropLayout.removeAllViews();
            dotsLayout.setVisibility(View.INVISIBLE);
            dropLayout.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverts the background to its last committed state and returns to the backgrounds panel;
     * back uses it when leaving the colour panel.
     */
    public void restoreBgPreview() {
        try {
            switch (backgroundType) {
                case int_type:
                    backgroundImage.setImageResource(bgColorResource);
                    break;
                case bitmap_type:
                case default_type:
                    backgroundImage.setImageBitmap(backgroundBitmap);
                    break;
                default:
                    break;
            }
            bgColorLayout.setVisibility(View.INVISIBLE);
            bgsLayout.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops a frame preview: the overlay goes back to the committed frame or to nothing, the
     * finish button returns, and an open frames panel slides down.
     */
    private void resetFrames() {
        try {
            if (frameApplied) {
                effectImage.setImageResource(appliedFrameId);
            } else {
                effectImage.setImageResource(0);
            }
            okButton.setVisibility(View.VISIBLE);
            if (framesLayout.getVisibility() == View.VISIBLE) {
                framesLayout.startAnimation(slideDownAnim);
                framesLayout.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends a brush session without merging: hides the brush panels and the cursor, empties the
     * shared strokes and detaches the DrawView. It expects drawView to exist; a null throws before
     * the button tints are reset, and the exception is caught.
     */
    public void resetPaintMode() {
        try {
            okButton.setVisibility(View.VISIBLE);
            seekbarLayout.setVisibility(View.GONE);
            paintColorRecycler.setVisibility(View.INVISIBLE);
            opacitySeek.setVisibility(View.INVISIBLE);
            sizeSeek.setVisibility(View.INVISIBLE);
            paintLayout.setVisibility(View.INVISIBLE);
            drawView.cursorVisible = false;
            drawView.clear();
            brushLayout.removeAllViews();
            paintImage.invalidate();
            fancyLayout.setVisibility(View.INVISIBLE);
            opacityButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
            colorButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
            bsButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Merges the brush strokes into the paint image
    public void flattenPaint() {
        // Hides the cursor before capture, because captureView calls draw and onDraw reads
        // cursorVisible. The strokes are drawn over the current paint image on a same-size bitmap,
        // falling back from ARGB_8888 to ARGB_4444 to RGB_565 as memory allows. The strokes list
        // stays filled here; the next brush session empties it.
        try {
            paintColorRecycler.setVisibility(View.INVISIBLE);
            opacitySeek.setVisibility(View.INVISIBLE);
            sizeSeek.setVisibility(View.INVISIBLE);
            seekbarLayout.setVisibility(View.GONE);
            paintLayout.setVisibility(View.INVISIBLE);
            drawView.cursorVisible = false;
            Bitmap strokeBitmap = captureView(brushLayout);
            Bitmap imageBitmap = captureView(paintImage);
            Bitmap mergedBitmap;
            try {
                mergedBitmap = Bitmap.createBitmap(paintImage.getWidth(), paintImage.getHeight(), Bitmap.Config.ARGB_8888);
            } catch (Exception | OutOfMemoryError exception) {
                try {
                    mergedBitmap = Bitmap.createBitmap(paintImage.getWidth(), paintImage.getHeight(), Bitmap.Config.ARGB_4444);
                } catch (Exception | OutOfMemoryError e2) {
                    mergedBitmap = Bitmap.createBitmap(paintImage.getWidth(), paintImage.getHeight(), Bitmap.Config.RGB_565);
                    e2.printStackTrace();
                }
                exception.printStackTrace();
            }

            Canvas canvas = new Canvas(mergedBitmap);
            canvas.drawBitmap(imageBitmap, 0, 0, null);
            canvas.drawBitmap(strokeBitmap, 0, 0, null);
            paintImage.setImageBitmap(mergedBitmap);
            brushLayout.removeAllViews();
            paintImage.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First-layout highlight for the text-type grid: marks cell 0 as selected, matching
     * selectedTextType 0.
     */
    private void highlightFirstColor() {
        try {
            if (firstHighlight) {
                selectedColorIndex = 0;
                colorGrid.getChildAt(0).setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.DarkGray));
                firstHighlight = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
