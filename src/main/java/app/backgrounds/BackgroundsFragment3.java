/*
 * Shows a two-column grid of background images and hands the chosen one to the next screen. The
 * grid holds bundled drawables, then pattern images that are either saved in a local folder or
 * still remote URLs, with a full-width native ad row after every eight cells. onCreateView starts
 * subscribeToPatterns, which runs loadPatterns on an IO thread to fill patternItems and
 * adPositions and create the adapter, then calls setupGrid on the main thread to attach that
 * adapter. Tapping a local item opens it through openSelectedPattern; tapping a remote item
 * downloads it, then swaps the grid entry for the saved path, or restarts the activity if
 * onDestroyView ran meanwhile. patternItems, adPositions and selectedPosition are the state all
 * these paths share.
 */
package app.backgrounds;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.ralrodor.name.photo.editor.AsyncRunner;
import com.ralrodor.name.photo.editor.BackgroundSelectionActivity;
import com.ralrodor.name.photo.editor.DesignActivity;
import com.ralrodor.name.photo.editor.EditorResources;
import com.ralrodor.name.photo.editor.MediaScanner;
import com.ralrodor.name.photo.editor.R;
import com.ralrodor.name.photo.editor.SpinView;
import com.ralrodor.name.photo.editor.application.NameArtApplication;
import com.ralrodor.name.photo.editor.image_down_loading.ImageDownloader;

import ads.AdManager;
import com.bumptech.glide.Glide;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import network.NetworkUtils;
import sorting.FileComparators;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

public class BackgroundsFragment3 extends Fragment {

    private RecyclerView patternRecyclerView;
    private PatternAdapter patternAdapter;
    private GridLayoutManager gridLayoutManager;
    /**
     * Layout-manager state taken from the saved bundle or from the restart intent; setupGrid
     * applies it before the layout manager is attached.
     */
    private Parcelable restoredLayoutState;

    /**
     * Set in onItemClick: for a local item it is the grid index minus the ad rows before it, for a
     * remote item the raw grid index the download reads. It is sent on as the "sticker" extra and
     * saved across recreation.
     */
    private int selectedPosition;
    private boolean resultProcessStarted;
    /**
     * True when the activity was relaunched by the restart branch of onPostExecute; loadPatterns
     * acts on it once and then clears it.
     */
    private boolean restartFromDownload;
    /**
     * Grid index received as "scrollPosition" in the restart intent; loadPatterns scrolls to one
     * less than it.
     */
    private int restartScrollPosition;

    private File patternFolder;
    private String patternFolderPath;
    /**
     * Side of each square image cell in pixels, half the screen width because the grid has two
     * columns.
     */
    private int imageSize;

    /**
     * The grid's data: Integer drawable ids, String file paths or https URLs, and NativeAd objects
     * (or null until an ad loads) at the indexes in adPositions. Row type and tap behaviour are
     * decided from what each entry is.
     */
    private final ArrayList<Object> patternItems = new ArrayList<>();
    private Integer[] presetDrawables;
    private SpinView progressBar;
    private ImageDownloader downloadSpinner;

    /**
     * Reassigned in onCreateView and set to null in onDestroyView; onPostExecute reads null as the
     * sign that the view is gone.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    private AdManager adProvider;
    /**
     * Ascending grid indexes of the ad rows, read by getItemViewType, countAdsBefore and
     * loadNativeAds; countAdsBefore depends on the ascending order.
     */
    private final ArrayList<Integer> adPositions = new ArrayList<>();
    private final ArrayList<NativeAd> loadedNativeAds = new ArrayList<>();
    private NativeAdView adView;

    private NativeAd currentNativeAd;
    private NativeAd previousNativeAd;
    private NativeAd firstNativeAd;
    private NativeAd secondNativeAd;
    /**
     * Ad row params: full width, 300dp tall, with side and vertical margins. itemLayoutParams
     * (100dp tall) is used instead while a slot still has no ad.
     */
    private RelativeLayout.LayoutParams adLayoutParams;
    private RelativeLayout.LayoutParams itemLayoutParams;

    /**
     * Maps each patternUrls entry to the patternFileUrls entry at the same index; the download
     * finds the address to fetch by the grid item's string.
     */
    private final HashMap<String, String> downloadUrls = new HashMap<>();
    /**
     * Pattern entries in patternFileUrls order, each an absolute local path or the remote URL from
     * patternUrls.
     */
    private final ArrayList<String> localPaths = new ArrayList<>();

    /**
     * Addresses shown in the grid and used as keys of downloadUrls; any grid item whose string
     * contains "https" is treated as remote.
     */
    private final String[] patternUrls = new String[]{
            "https://patterns.example/pattern/25.jpg",
            "https://patterns.example/pattern/26.jpg",
            "https://patterns.example/pattern/27.jpg",
            "https://patterns.example/pattern/28.jpg",
            "https://patterns.example/pattern/29.jpg",
            "https://patterns.example/pattern/30.jpg",
            "https://patterns.example/pattern/31.jpg",
            "https://patterns.example/pattern/32.jpg",
            "https://patterns.example/pattern/33.jpg",
            "https://patterns.example/pattern/34.jpg",
            "https://patterns.example/pattern/35.jpg",
            "https://patterns.example/pattern/36.jpg",
            "https://patterns.example/pattern/43.jpg",
            "https://patterns.example/pattern/38.jpg",
            "https://patterns.example/pattern/39.jpg",
            "https://patterns.example/pattern/40.jpg",
            "https://patterns.example/pattern/41.jpg",
            "https://patterns.example/pattern/42.jpg"};
    /**
     * Addresses actually fetched. The text after the last slash of each is the file name
     * loadPatternList looks for in the pattern folder, and buildUrlMap reads patternUrls at the
     * same indexes.
     */
    private final String[] patternFileUrls = new String[]{
            "https://patterns.example/pattern/25.jpg",
            "https://patterns.example/pattern/26.jpg",
            "https://patterns.example/pattern/27.jpg",
            "https://patterns.example/pattern/28.jpg",
            "https://patterns.example/pattern/29.jpg",
            "https://patterns.example/pattern/30.jpg",
            "https://patterns.example/pattern/31.jpg",
            "https://patterns.example/pattern/32.jpg",
            "https://patterns.example/pattern/33.jpg",
            "https://patterns.example/pattern/34.jpg",
            "https://patterns.example/pattern/35.jpg",
            "https://patterns.example/pattern/36.jpg",
            "https://patterns.example/pattern/43.jpg",
            "https://patterns.example/pattern/38.jpg",
            "https://patterns.example/pattern/39.jpg",
            "https://patterns.example/pattern/40.jpg",
            "https://patterns.example/pattern/41.jpg",
            "https://patterns.example/pattern/42.jpg"};
    /**
     * Bundled backgrounds, placed at the start of the grid before every pattern entry; they are
     * passed on by resource id, not by path.
     */
    private final Integer[] patternDrawables = new Integer[]{
            R.drawable.vintage_morris_pattern_coaster_background_image,
            R.drawable.blue_color_patterns_background_image,
            R.drawable.blue_orange_gradient_color_background_image,
            R.drawable.pink_gradient_color_water_paint_background_image,
            R.drawable.scretch_type_pink_color_background_image,
            R.drawable.orange_color_snow_background_image,
            R.drawable.violet_color_water_paint_background_image,
            R.drawable.air_flow_type_lines_on_pink_color_background_image,
            R.drawable.air_flow_type_lines_on_yellow_background_image,
            R.drawable.wood_pattern_design_background_image,
            R.drawable.blue_color_lights_blur_background_image,
            R.drawable.leaf_design_on_light_violet_color_background_image,
            R.drawable.white_color_flowers_design_on_pink_color_background_image,
            R.drawable.multicolor_vertical_lines_background_image,
            R.drawable.rounded_corner_sqares_multicolor_transparent__background_image,
            R.drawable.light_green_leafs_on_green_color_background_image,
            R.drawable.yellow_color_flowers_design_background_image,
            R.drawable.red_color_flowers_design_background_image,
            R.drawable.lights_blur__background_image,
            R.drawable.red_color_lights_background_image,
            R.drawable.yellow_color_background_image,
            R.drawable.white_and_grey_pattern_background_image,
            R.drawable.sparkles_on_pink_gradient_color_background_image,
            R.drawable.starts_on_pink_color_background_image};

    public static BackgroundsFragment3 newInstance() {
        return new BackgroundsFragment3();
    }

    /**
     * Scales dp by densityDpi / 160: 300dp on a 480dpi screen is 300 * 3 = 900 pixels. The cast
     * drops any fraction.
     */
    public int dpToPx(float dpVal, Context context) {
        return (int) (dpVal * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Emits one empty item whose only job is to carry loadPatterns through the map step of
     * subscribeToPatterns.
     */
    private static Observable<String> createPatternObservable() {
        return Observable.just("");
    }

    /**
     * Binds patternItems as two row kinds, ad rows (type 1) and image rows (type 0). It keeps the
     * index of the most recently downloaded item so that row shows the "new" card.
     */
    private class PatternAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * -1 means no row is marked as newly downloaded.
         */
        private int selectedIndex = -1;
        private PatternViewHolder currentHolder;

        @SuppressLint("InflateParams")
        PatternAdapter(String str) {
        }

        @Override
        public int getItemCount() {
            return patternItems.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {
            if (getItemViewType(holder.getAdapterPosition()) == 1) {
                try {
                    AdViewHolder adHolder = (AdViewHolder) holder;
                    // Each ad bind inflates a fresh ad layout and stores its NativeAdView in the
                    // fragment field adView, which onDestroyView destroys.
                    View adLayout = getLayoutInflater().inflate(R.layout.ad_unified, null);
                    adView = (NativeAdView) adLayout.findViewById(R.id.ad);
                    try {
                        currentNativeAd = (NativeAd) patternItems.get(holder.getAdapterPosition());
                    } catch (ClassCastException ex) {
                        ex.printStackTrace();
                    }
                    // A null entry means the ad for this slot has not loaded yet, so the slot
                    // takes the 100dp itemLayoutParams instead of the 300dp ad params.
                    if (currentNativeAd != null) {
                        try {
                            NameArtApplication.getInstance().getAdHelper().populateNativeAdView(currentNativeAd, adView, false);
                            adHolder.adContainer.removeAllViews();
                            // A view that already has a parent cannot be added to another
                            // container, so it is detached first.
                            if (adLayout.getParent() != null) {
                                ((ViewGroup) adLayout.getParent()).removeView(adLayout);
                            }
                            adHolder.adContainer.addView(adLayout);
                            adHolder.adContainer.setLayoutParams(adLayoutParams);
                            adHolder.adContainer.invalidate();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        adHolder.adContainer.setLayoutParams(itemLayoutParams);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    currentHolder = (PatternViewHolder) holder;
                    // Forces each image cell to an imageSize square, e.g. 540 by 540 on a
                    // 1080-pixel-wide screen.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imageSize, imageSize);
                    currentHolder.container.setLayoutParams(params);
                    // Local paths and drawable ids have no "https", so only remote entries show
                    // the download icon. Both views' visibility is set in every branch because
                    // recycled holders would otherwise keep an earlier row's state.
                    if (patternItems.get(holder.getAdapterPosition()).toString().contains("https")) {
                        Glide.with(requireActivity()).load(patternItems.get(holder.getAdapterPosition())).placeholder(R.drawable.loading).into(currentHolder.imageView);
                        currentHolder.downloadIcon.setVisibility(View.VISIBLE);
                        currentHolder.newCardView.setVisibility(View.GONE);
                    } else if (i == selectedIndex) {
                        // Here i equals selectedIndex, so this loads the same entry as the bound
                        // position.
                        Glide.with(requireActivity()).load(patternItems.get(selectedIndex)).placeholder(R.drawable.loading).into(currentHolder.imageView);
                        currentHolder.newCardView.setVisibility(View.VISIBLE);
                        currentHolder.downloadIcon.setVisibility(View.GONE);
                    } else {
                        Glide.with(requireActivity()).load(patternItems.get(holder.getAdapterPosition())).placeholder(R.drawable.loading).into(currentHolder.imageView);
                        currentHolder.newCardView.setVisibility(View.GONE);
                        currentHolder.downloadIcon.setVisibility(View.GONE);
                    }
                    // The listener captures both the holder and the bound index i; onItemClick
                    // uses the holder's current position for lookups and i for the ad-adjusted
                    // index.
                    currentHolder.imageView.setOnClickListener(view -> onItemClick(holder, i, view));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public int getItemViewType(int i) {
            // An index listed in adPositions is an ad row (1); every other index is an image row
            // (0). The span lookup in setupGrid relies on exactly these two values.
            return (adPositions.contains(i)) ? 1 : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v;
            RecyclerView.ViewHolder viewHolder;
            // Ad rows are inflated without a parent, image rows against the RecyclerView so their
            // layout params are kept.
            if (i == 1) {
                v = getLayoutInflater().inflate(R.layout.grid_ad_view1, null, false);
                viewHolder = new AdViewHolder(v);
            } else {
                v = getLayoutInflater().inflate(R.layout.sticker_gridview_item, viewGroup, false);
                viewHolder = new PatternViewHolder(v);
            }
            return viewHolder;
        }

        /**
         * Stores the index and rebinds that row so its "new" card follows the change; passing -1
         * clears the mark.
         */
        public void setSelectedIndex(int selected) {
            try {
                selectedIndex = selected;
                notifyItemChanged(selected);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        /**
         * Decides by the tapped entry: an entry without "https" is opened at once, an https entry
         * is downloaded first, but only when the device is online.
         */
        private void onItemClick(RecyclerView.ViewHolder holder, int i, View view) {
            try {
                int pos = holder.getAdapterPosition();
                try {
                    // The "new" card disappears on the first tap of a freshly downloaded item.
                    if (((PatternViewHolder) holder).newCardView.getVisibility() == View.VISIBLE) {
                        ((PatternViewHolder) holder).newCardView.setVisibility(View.GONE);
                    }
                    if (!patternItems.get(pos).toString().contains("https")) {
                        try {
                            // Ad rows are taken out of the index: tapping grid index 20 with ads
                            // at 8 and 17 gives 20 - 2 = 18.
                            selectedPosition = i - countAdsBefore(i);
                            openSelectedPattern(pos);
                        } catch (ActivityNotFoundException exception) {
                            // On ActivityNotFoundException the open is attempted once more.
                            openSelectedPattern(pos);
                            exception.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The download reads patternItems at this index, so here it stays the raw
                        // grid index, ad rows included.
                        selectedPosition = pos;
                        if (NetworkUtils.isConnected(requireActivity())) {
                            startDownload();
                        } else {
                            Toast.makeText(requireActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Holds one image row's square container, image, download icon and "new" card.
         */
        class PatternViewHolder extends RecyclerView.ViewHolder {
            private final ImageView imageView;
            private final LinearLayout container;
            private final ImageView downloadIcon;
            private final CardView newCardView;

            PatternViewHolder(View view) {
                super(view);
                imageView = view.findViewById(R.id.iv_gridview_sticker_item);
                container = view.findViewById(R.id.rl_grid_item);
                downloadIcon = view.findViewById(R.id.download_ic);
                newCardView = view.findViewById(R.id.new_card_view);
            }
        }
    }

    /**
     * Holds the frame that receives the inflated native ad layout.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder {
        private final FrameLayout adContainer;

        AdViewHolder(View view) {
            super(view);
            this.adContainer = view.findViewById(R.id.popup_adplaceholder);
        }
    }

    /**
     * Writes the keys onCreateView reads back on recreation; "rPosition" carries the grid's scroll
     * state.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        try {
            bundle.putInt("selectedPosition", selectedPosition);
            bundle.putBoolean("isResultProcessStarted", resultProcessStarted);
            if (resultProcessStarted) {
                bundle.putBoolean("isActivityResult", true);
            }
            // The layout manager is attached only after loading completes, so it can still be
            // absent here.
            if (patternRecyclerView.getLayoutManager() != null) {
                bundle.putParcelable("rPosition", patternRecyclerView.getLayoutManager().onSaveInstanceState());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        View rootView = layoutInflater.inflate(R.layout.backgrounds_fragment, viewGroup, false);
        try {
            // A saved bundle takes priority; only without one are the activity intent's restart
            // extras, written by onPostExecute, consulted.
            if (bundle != null) {
                selectedPosition = bundle.getInt("selectedPosition");
                restoredLayoutState = bundle.getParcelable("rPosition");
                resultProcessStarted = bundle.getBoolean("isResultProcessStarted", false);
            } else {
                Bundle extras = requireActivity().getIntent().getExtras();
                if (extras != null) {
                    restartFromDownload = extras.getBoolean("restart", false);
                    if (restartFromDownload) {
                        restartScrollPosition = extras.getInt("scrollPosition", 0);
                        restoredLayoutState = extras.getParcelable("rPosition");
                    }
                }
            }
            progressBar = rootView.findViewById(R.id.progress_bar);
            // Blocking dialog, not cancellable, shown while a pattern downloads.
            downloadSpinner = ImageDownloader.create(BackgroundsFragment3.this.requireContext())
                    .setStyle(ImageDownloader.ProgressStyle.SPIN_INDETERMINATE)
                    .setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.white))
                    .setDimAmount(0.5f)
                    .setCornerRadius(2f)
                    .setCancellable(false)
                    .setLabel("Downloading Frame...", BackgroundsFragment3.this.getResources().getColor(R.color.grey_600))
                    .setAnimationSpeed(2);
            patternRecyclerView = rootView.findViewById(R.id.crowns_gridview);
            // onDestroyView left null here; a view made again gets a fresh one.
            disposables = new CompositeDisposable();
            // Runs after patternRecyclerView and progressBar are assigned, since loadPatterns and
            // the observer both use them.
            subscribeToPatterns();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * loadPatterns runs through map on an IO thread; onStart shows the progress bar, and
     * onComplete, on the main thread, hides it and attaches the grid. onError does nothing, so a
     * failed stream would leave the grid unattached.
     */
    private void subscribeToPatterns() {
        disposables.add(createPatternObservable()
                .map(this::loadPatterns)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<String>() {
                    @Override
                    protected void onStart() {
                        super.onStart();
                        try {
                            progressBar.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public void onNext(String str) {
                    }

                    @Override
                    public void onError(Throwable th) {
                    }

                    @Override
                    public void onComplete() {
                        try {
                            progressBar.setVisibility(View.GONE);
                            setupGrid();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }));
    }

    /**
     * Builds the grid's data off the main thread: layout params, cell size, the pattern folder,
     * patternItems (presets, then patterns), the adapter and the ad slots. The returned string is
     * ignored by the observer.
     */
    private String loadPatterns(String str) {
        try {
            presetDrawables = patternDrawables;
            adLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(300f, requireActivity()));
            int xMargin = dpToPx(10f, requireActivity());
            int yMargin = dpToPx(15f, requireActivity());
            adLayoutParams.setMargins(xMargin, yMargin, xMargin, yMargin);
            itemLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(100f, requireActivity()));
            // Downloads are saved here and loadPatternList looks for saved patterns here; the
            // folder is created again wherever it might be missing.
            patternFolderPath = EditorResources.getStorageDirectory(requireActivity()) + "/NameArt/.Pattern Frames";
            imageSize = getResources().getDisplayMetrics().widthPixels / 2;
            File tempFile = new File(patternFolderPath);
            if (!tempFile.exists()) {
                tempFile.mkdirs();
            }
            // Clearing first keeps a repeated run from appending the same entries twice.
            patternItems.clear();
            buildUrlMap();
            loadPatternList();
            if (presetDrawables != null) {
                patternItems.addAll(Arrays.asList(presetDrawables));
            }
            if (restartFromDownload) {
                patternAdapter = new PatternAdapter("downloaded_latest");
            } else {
                patternAdapter = new PatternAdapter("downloaded_previously");
            }
            // The ad the manager holds now is placed in every slot; onNativeAdLoaded later puts
            // each slot's own ad in its place.
            adProvider = NameArtApplication.getInstance().getAdHelper().getAdManager();
            if (adProvider != null) {
                currentNativeAd = adProvider.getNativeAd();
            }
            // Pattern entries come after the preset drawables, so entry k of localPaths sits at
            // grid index presetDrawables.length + k before ads are inserted.
            patternItems.addAll(localPaths);
            // Every ninth slot of the grid holds a native ad
            for (int i = 8; i < patternItems.size(); i += 9) {
                // With 24 presets and 18 patterns the list starts at 42 entries; ads go in at 8,
                // 17, 26, 35 and 44. Each insert grows the list and the bound is rechecked, so the
                // loop stops at 53 with 47 entries.
                adPositions.add(i);
                patternItems.add(i, currentNativeAd);
            }
            if (restartFromDownload) {
                // Scrolls to the item before the one downloaded ahead of the restart, e.g.
                // scrollPosition 20 gives 19.
                patternRecyclerView.scrollToPosition(restartScrollPosition - 1);
                restartFromDownload = false;
            }
            // Offline, no ad requests are made and the slots keep the ad or null placed above.
            if (NetworkUtils.isConnected(requireActivity())) {
                loadNativeAds();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Two columns: image rows take one span and ad rows take both, so every ad fills a whole row.
     * The saved state is restored before the layout manager is attached so the first layout
     * already uses it.
     */
    private void setupGrid() {
        try {
            patternRecyclerView.setHasFixedSize(true);
            gridLayoutManager = new GridLayoutManager(requireContext(), 2);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = patternAdapter.getItemViewType(position);

                    switch (type) {
                        case 0:
                            return 1;
                        case 1:
                            return 2;
                        default:
                            // Reached only for a type getItemViewType never returns.
                            return -1;
                    }
                }
            });
            if (restoredLayoutState != null) {
                gridLayoutManager.onRestoreInstanceState(restoredLayoutState);
            }
            patternRecyclerView.setLayoutManager(gridLayoutManager);
            patternRecyclerView.setAdapter(patternAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs entries by index, so both arrays must list their addresses in the same order for a
     * download to fetch the file its grid item shows.
     */
    private void buildUrlMap() {
        try {
            for (int i = 0; i < patternFileUrls.length; i++) {
                downloadUrls.put(patternUrls[i], patternFileUrls[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds localPaths in patternFileUrls order: for each address, the folder file whose name
     * equals the text after its last slash, else the patternUrls entry at that index. A missing,
     * empty or unreadable folder gives all remote URLs.
     */
    private void loadPatternList() {
        try {
            localPaths.clear();
            File listFie = new File(patternFolderPath);
            if (!listFie.exists()) {
                listFie.mkdirs();
            }
            File[] filesList = listFie.listFiles();
            boolean found = false;
            if (filesList != null && filesList.length > 0) {
                if (patternFileUrls.length > 0) {
                    // Prefer an already downloaded copy, else fall back to the remote URL
                    for (int i = 0; i < patternFileUrls.length; i++) {
                        String nameKey = patternFileUrls[i].substring(patternFileUrls[i].lastIndexOf("/") + 1);
                        int fileIndex = 0;
                        while (true) {
                            if (fileIndex >= filesList.length) {
                                break;
                            }
                            File file = filesList[fileIndex];
                            if (!nameKey.equals(file.getName())) {
                                fileIndex++;
                            } else {
                                localPaths.add(file.getAbsolutePath());
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            localPaths.add(patternUrls[i]);
                        } else {
                            // found is shared across addresses, so it is reset before the next
                            // one.
                            found = false;
                        }
                    }
                } else {
                    addFilesToList(filesList);
                }
            } else if (patternUrls.length > 0) {
                Collections.addAll(localPaths, patternUrls);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts with FileComparators.FILE_ORDER and adds every file whose name does not end in "txt".
     */
    private void addFilesToList(File[] filesArr) {
        try {
            Arrays.sort(filesArr, FileComparators.FILE_ORDER);
            for (File tmpFile : filesArr) {
                if (!tmpFile.getName().endsWith("txt")) {
                    localPaths.add(tmpFile.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests one ad per slot; each callback gets its slot index back so onNativeAdLoaded fills
     * the right entry.
     */
    private void loadNativeAds() {
        try {
            for (int i = 0; i < adPositions.size(); i++) {
                NameArtApplication.getInstance().getAdHelper().loadNativeAd(adPositions.get(i), getString(R.string.native_ad_unit), this::onNativeAdLoaded);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts ad slots at or before position and stops at the first larger slot: with slots 8 and
     * 17, position 8 gives 1, position 7 gives 0 and position 20 gives 2.
     */
    private int countAdsBefore(int position) {
        int count = 0;
        if (adPositions.size() > 0) {
            for (int index = 0; index < adPositions.size() && position >= adPositions.get(index); index++) {
                count++;
            }
        }
        return count;
    }

    /**
     * Sends on the entry at grid index i: an Integer as "selected_image", anything else as the
     * string "selected_imagePath", with selectedPosition as "sticker". The flag picks between
     * starting DesignActivity and returning RESULT_OK to the caller; both paths then finish the
     * activity.
     */
    private void openSelectedPattern(int i) {
        try {
            if (!BackgroundSelectionActivity.sIsBirthdayVisible) {
                Intent intent = new Intent(requireActivity().getApplicationContext(), DesignActivity.class);
                if (patternItems.get(i) instanceof Integer) {
                    intent.putExtra("selected_image", (Integer) patternItems.get(i));
                } else {
                    intent.putExtra("selected_imagePath", patternItems.get(i).toString());
                }
                intent.putExtra("sticker", selectedPosition);
                startActivity(intent);
            } else {
                Intent myIntent = new Intent();
                if (patternItems.get(i) instanceof Integer) {
                    myIntent.putExtra("selected_image", (Integer) patternItems.get(i));
                } else {
                    myIntent.putExtra("selected_imagePath", patternItems.get(i).toString());
                }
                myIntent.putExtra("sticker", selectedPosition);
                requireActivity().setResult(Activity.RESULT_OK, myIntent);
            }
            requireActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the activity is going away no row will show the ad, so it is destroyed. Otherwise it is
     * kept and placed at position, which must still be the slot index from adPositions.
     */
    private void onNativeAdLoaded(NativeAd nativeAd, int position) {
        try {
            if (requireActivity().isDestroyed() || requireActivity().isFinishing() || requireActivity().isChangingConfigurations()) {
                nativeAd.destroy();
            } else {
                loadedNativeAds.add(nativeAd);
                // Fills the reserved ad slot with this ad, and has the adapter bind that row again.
                patternItems.set(position, loadedNativeAds.get(loadedNativeAds.size() - 1));
                patternAdapter.notifyItemChanged(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the folder the download writes into, then checks the connection again because it may
     * have dropped since the tap.
     */
    private void startDownload() {
        try {
            patternFolder = new File(patternFolderPath);
            if (!patternFolder.exists()) {
                patternFolder.mkdirs();
            }
            if (NetworkUtils.isConnected(requireActivity())) {
                downloadSelectedPattern();
            } else {
                Toast.makeText(requireActivity(), "No Internet", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the dialog, then in the background fetches the address downloadUrls gives for
     * patternItems[selectedPosition] and saves it in patternFolder. The result string is
     * "absolutePath:index", split on ":" by onPostExecute to update the grid.
     */
    private void downloadSelectedPattern() {
        try {
            if (downloadSpinner != null && !downloadSpinner.isShowing()) {
                downloadSpinner.show();
            }
            AsyncRunner.execute(new AsyncRunner.AsyncCallback<String>() {
                @Override
                public void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                public String doInBackground() {
                    InputStream in = null;
                    FileOutputStream fileOutputStream = null;
                    HttpURLConnection urlConnection = null;
                    File file = null;
                    try {
                        // Copied before the network work so the result carries the index this
                        // download started with, even if selectedPosition changes meanwhile.
                        int selectedPos = selectedPosition;
                        URL url = new URL(downloadUrls.get(patternItems.get(selectedPosition).toString()));
                        String path = url.getPath();
                        String fileName = null;
                        if (path != null) {
                            // fileName keeps the leading slash; the File(parent, child)
                            // constructor places it under patternFolder.
                            fileName = path.substring(path.lastIndexOf('/'));
                        }
                        if (fileName != null) {
                            file = new File(patternFolder, fileName);
                        }
                        urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setDoInput(true);
                        urlConnection.connect();
                        in = urlConnection.getInputStream();
                        if (file != null) {
                            fileOutputStream = new FileOutputStream(file);
                        } else {
                            fileOutputStream = null;
                        }
                        // Copies in 4096-byte chunks until read returns -1 at end of stream.
                        byte[] buffer = new byte[4096];
                        while (true) {
                            int availableBytes = in.read(buffer);
                            if (availableBytes == -1) {
                                break;
                            }
                            fileOutputStream.write(buffer, 0, availableBytes);
                        }
                        if (fileOutputStream != null) {
                            fileOutputStream.flush();
                            fileOutputStream.close();
                        }
                        if (file != null) {
                            // Hands the saved path to MediaScanner.
                            new MediaScanner(requireActivity(), file.getAbsolutePath());
                        }
                        if (file != null) {
                            // A file saved for grid index 30 yields its absolute path followed by
                            // ":30".
                            return file.getAbsolutePath() + ":" + selectedPos;
                        }
                        try {
                            in.close();
                            return null;
                        } catch (IOException e) {
                            e.printStackTrace();
                            return null;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // A copy cut short is removed, so the folder never lists it as downloaded.
                        if (fileOutputStream != null) {
                            file.delete();
                        }
                        if (in != null) {
                            try {
                                in.close();
                                return null;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } finally {
                        // Closes the stream, the file and the connection on every exit, including
                        // the returns above.
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (fileOutputStream != null) {
                            try {
                                fileOutputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (urlConnection != null) {
                            urlConnection.disconnect();
                        }
                    }
                    return null;
                }

                @Override
                public void onPostExecute(String result) {
                    try {
                        if (downloadSpinner != null && downloadSpinner.isShowing()) {
                            downloadSpinner.dismiss();
                        }
                        // The view was torn down during the download: restart the screen instead
                        if (disposables == null) {
                            try {
                                // The relaunched activity reads "restart", "scrollPosition" and
                                // "rPosition" in onCreateView and loadPatterns to come back to the
                                // same grid position.
                                Bundle b = new Bundle();
                                b.putParcelable("rPosition", gridLayoutManager.onSaveInstanceState());
                                Intent myIntent = requireActivity().getIntent();
                                myIntent.putExtra("restart", true);
                                myIntent.putExtra("scrollPosition", selectedPosition);
                                myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                myIntent.putExtras(b);
                                requireActivity().finish();
                                startActivity(myIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (result != null) {
                            try {
                                // The index is the part after ":"; the part before it is the saved
                                // file's path.
                                String[] arrayString = result.split(":");
                                String imagePath = arrayString[0];
                                int pos = Integer.parseInt(arrayString[1]);
                                int previousSelectedPosition = patternAdapter.getSelectedIndex();
                                // Clears the previous "new" mark before marking the downloaded
                                // row.
                                if (patternAdapter.getSelectedIndex() > -1) {
                                    patternAdapter.setSelectedIndex(-1);
                                    patternAdapter.notifyItemChanged(previousSelectedPosition);
                                }
                                patternAdapter.setSelectedIndex(pos);
                                // Replacing the URL with the local path makes later taps on this
                                // row open the file instead of downloading it again.
                                patternItems.set(pos, imagePath);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(requireActivity(), "Something Went Wrong Please Try Again", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Disposes the subscription and sets it to null, so a download finishing later takes the
     * restart branch in onPostExecute. It then releases loaded ads, the ad view and every ad
     * reference.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            disposables.dispose();
            disposables = null;
            if (adProvider != null) {
                // The ads loaded for the slots are released, except the last one loaded, which
                // the AdManager keeps for the next screen.
                for (NativeAd ad : loadedNativeAds) {
                    // Compared by identity with whatever adProvider.getNativeAd() returns at this
                    // moment; that ad is left alive.
                    if (ad != adProvider.getNativeAd()) {
                        ad.destroy();
                    }
                }
                loadedNativeAds.clear();
                adProvider = null;
            }
            if (adView != null) {
                adView.destroy();
                adView = null;
            }
            if (currentNativeAd != null) {
                currentNativeAd = null;
            }
            if (previousNativeAd != null) {
                previousNativeAd = null;
            }
            if (firstNativeAd != null) {
                firstNativeAd = null;
            }
            if (secondNativeAd != null) {
                secondNativeAd = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
