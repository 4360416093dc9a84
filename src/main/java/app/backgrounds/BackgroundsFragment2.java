/*
 * Builds a two-column grid of backgrounds: built-in drawable ids first, then remote image URLs or
 * their downloaded local copies, with a native ad slot after every eight entries. onCreateView
 * restores saved or relaunch state, then loadBackgrounds runs buildItems on an io thread, and
 * setupGrid attaches the adapter on the main thread once the item list is filled. Tapping a remote
 * item downloads it into the frames folder on a background task and swaps the local path into
 * items; tapping a local item sends its drawable id or path to DesignActivity or back to the
 * calling activity, then finishes the activity. onDestroyView disposes the subscription, sets
 * disposables to null (which the download callback reads as a torn-down view) and releases the
 * loaded ads.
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

/**
 * This fragment is responsible to show all the available backgrounds.
 * You can get the new instance of this fragment with {@link #newInstance()}.
 */
public
class BackgroundsFragment2 extends Fragment
{
    /**
     * Created in setupGrid; onPostExecute reads it to save the scroll state when relaunching the
     * activity.
     */
    private
    GridLayoutManager layoutManager;
    /**
     * Holds two kinds of index: the raw list index (ad slots included) for a remote item about to
     * download, or the ad-free background index for a local item, which is sent as the "sticker"
     * extra.
     */
    private
    int selectedPosition;
    /**
     * Mixed list indexed by grid position: Integer drawable ids, String URLs or file paths, and
     * NativeAd objects or null at the ad slots.
     */
    private
    final ArrayList<Object> items = new ArrayList<Object>();
    /**
     * Layout manager state from the saved instance or the relaunch intent, applied in setupGrid
     * before the adapter is set.
     */
    private
    Parcelable scrollState;
    private
    RecyclerView recyclerView;
    /**
     * Side length in pixels of each square background cell, set to half the screen width in
     * buildItems.
     */
    private
    int imageSize;
    private
    BackgroundAdapter adapter;
    /**
     * Set from the relaunch intent's "restart" extra so buildItems scrolls back to where the user
     * was.
     */
    private
    boolean restartRequested;
    /**
     * Position passed back through the "scrollPosition" extra; buildItems scrolls to one less than
     * this value.
     */
    private
    int restartScrollPosition;
    private
    SpinView progressBar;
    /**
     * Modal, non-cancellable progress dialog shown while a background downloads.
     */
    private
    ImageDownloader downloadProgress;
    private
    AdManager adLoader;
    /**
     * Ad used to fill every ad slot when the list is built, and also the last ad bound in
     * onBindViewHolder.
     */
    private
    NativeAd currentAd;
    /**
     * Points at the most recently inflated ad layout; onDestroyView destroys only this one.
     */
    private
    NativeAdView nativeAdView;
    private
    Integer[] builtinImages;
    /**
     * Saved and restored with the instance state under "isResultProcessStarted".
     */
    private
    boolean resultProcessStarted;
    /**
     * Holds the loading subscription; onDestroyView disposes it and sets it to null, and
     * onPostExecute treats null as a view that is already gone.
     */
    private
    CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Raw list indexes of ad slots, added in ascending order in buildItems; getItemViewType and
     * countAdsBefore both rely on it.
     */
    private
    final ArrayList<Integer> adPositions = new ArrayList<Integer>();
    /**
     * Folder under the app storage directory where downloaded backgrounds are saved and looked up
     * by file name.
     */
    private
    String frameFolderPath;
    private
    File frameFolder;
    /**
     * Full-width, 300dp-high params with margins for a slot that holds an ad.
     */
    private
    RelativeLayout.LayoutParams adLayoutParams;
    /**
     * Full-width, 100dp-high params for an ad slot that has no ad yet.
     */
    private
    RelativeLayout.LayoutParams placeholderLayoutParams;
    /**
     * Every ad delivered to onAdLoaded, kept so onDestroyView can destroy them.
     */
    private
    final ArrayList<NativeAd> loadedAds = new ArrayList<NativeAd>();
    private
    NativeAd pendingAd;
    private
    NativeAd spareAd;
    private
    NativeAd extraAd;
    /**
     * Maps each remote item string to the URL downloadImage fetches; filled by fillUrlMap.
     */
    private
    final HashMap<String, String> urlMap = new HashMap<String, String>();
    /**
     * Remote URLs or local file paths for the downloadable backgrounds, in the fixed URL order;
     * appended to items after the built-in ids.
     */
    private
    final ArrayList<String> imagePaths = new ArrayList<String>();

    /**
     * Derived from RecyclerView.Adapter and used to associates the data.
     * This combines the data with the any view and represents it.
     */
    private
    class BackgroundAdapter extends RecyclerView.Adapter <RecyclerView.ViewHolder>
    {
        /**
         * Returned for every position not listed in adPositions; setupGrid gives it a span of 1.
         */
        private static final
        int ITEM_VIEW_TYPE_BG = 0;
        /**
         * Returned for positions in adPositions; setupGrid gives it a span of 2 so ads fill the
         * full row.
         */
        private static final
        int ITEM_VIEW_TYPE_AD = 1;
        private
        ItemViewHolder currentHolder;
        /**
         * Adapter-side index of the most recently downloaded item, which gets the "new" badge; -1
         * means none. It shadows the fragment field of the same name.
         */
        private
        int selectedPosition = -1;

        @SuppressLint("InflateParams")
        BackgroundAdapter(String adapterType)
        {

        }

        /**
         * Returns the ad view type for ad slots and the background view type otherwise.
         *
         * @param position is the position of the item.
         * @return returns the view type of the item.
         */
        @Override
        public
        int getItemViewType(int position)
        {

            // Positions are raw list indexes, so this matches the slots where buildItems inserted
            // ads.
            return adPositions.contains(position) ? ITEM_VIEW_TYPE_AD : ITEM_VIEW_TYPE_BG;

        }

        /**
         * This method is called when the RecyclerView binds an item
         * at the specified position with the View ViewHolder.
         *
         * @param holder   is the reference of the view holder.
         * @param position is the current position of the item to be bind.
         */
        @Override
        public
        void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
        {
            // The type is taken from the holder's current adapter position, while the click
            // listener below still captures the bound position argument.
            if (getItemViewType(holder.getAdapterPosition()) == ITEM_VIEW_TYPE_AD)
            {
                try
                {
                    AdViewHolder viewHolder = (AdViewHolder) holder;
                    // A fresh ad layout is inflated on each bind and nativeAdView is pointed at
                    // it, so only the last bound ad view is destroyed in onDestroyView.
                    View view = getLayoutInflater().inflate(R.layout.ad_unified, null);
                    nativeAdView = (NativeAdView) view.findViewById(R.id.ad);
                    try
                    {
                        // A null slot casts to null and leads to the placeholder branch; a non-ad
                        // object fails the cast and leaves currentAd holding its previous value.
                        currentAd = (NativeAd) items.get(holder.getAdapterPosition());
                    }
                    catch (ClassCastException e)
                    {
                        e.printStackTrace();
                    }
                    if (currentAd != null)
                    {
                        try
                        {
                            NameArtApplication.getInstance().getAdHelper().populateNativeAdView(currentAd, nativeAdView, false);
                            viewHolder.adContainer.removeAllViews();
                            if (view.getParent() != null)
                            {
                                ((ViewGroup) view.getParent()).removeView(view);
                            }
                            viewHolder.adContainer.addView(view);
                            // Full-height params are used only once an ad has been populated; the
                            // else branch shrinks an empty slot to 100dp.
                            viewHolder.adContainer.setLayoutParams(adLayoutParams);
                            viewHolder.adContainer.invalidate();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        viewHolder.adContainer.setLayoutParams(placeholderLayoutParams);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                try
                {
                    currentHolder = (ItemViewHolder) holder;
                    // Forces each cell to imageSize by imageSize pixels, so two cells fill the
                    // screen width.
                    final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imageSize, imageSize);
                    currentHolder.itemLayout.setLayoutParams(params);
                    // A remote URL string contains "https", while an Integer id prints only
                    // digits, so this separates items still to download from local ones.
                    if (items.get(holder.getAdapterPosition()).toString().contains("https"))
                    {
                        Glide.with(requireActivity()).load(items.get(holder.getAdapterPosition())).placeholder(R.drawable.loading).into(currentHolder.thumbnail);
                        currentHolder.downloadIcon.setVisibility(View.VISIBLE);
                        currentHolder.newCardView.setVisibility(View.GONE);
                    }
                    else
                    {
                        // This compares with the adapter's selectedPosition, set after a download,
                        // so only the freshly downloaded cell shows the "new" badge.
                        if (position == selectedPosition)
                        {
                            Glide.with(requireActivity()).load(items.get(selectedPosition)).placeholder(R.drawable.loading).into(currentHolder.thumbnail);
                            currentHolder.newCardView.setVisibility(View.VISIBLE);
                            currentHolder.downloadIcon.setVisibility(View.GONE);
                        }
                        else
                        {
                            Glide.with(requireActivity()).load(items.get(holder.getAdapterPosition())).placeholder(R.drawable.loading).into(currentHolder.thumbnail);
                            currentHolder.newCardView.setVisibility(View.GONE);
                            currentHolder.downloadIcon.setVisibility(View.GONE);
                        }
                    }

                    // The listener is replaced on every bind so it captures this holder and bound
                    // position.
                    currentHolder.thumbnail.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public
                        void onClick(View view)
                        {
                            onItemClicked(holder, position, view);
                        }
                    });
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Inflates the ad layout or the background grid item layout for the given view type.
         *
         * @param parent   is the parent of the new view.
         * @param viewType is the view type used to inflate layout.
         * @return returns the new view holder.
         */
        @Override
        public
        RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            RecyclerView.ViewHolder holder;
            if (viewType == ITEM_VIEW_TYPE_AD)
            {
                // Inflated with no parent, so XML layout params on the root are not applied;
                // onBindViewHolder sets the container's params itself.
                View gridViewItem = getLayoutInflater().inflate(R.layout.grid_ad_view1, null, false);
                holder = new AdViewHolder(gridViewItem);
            }
            else
            {
                // Passing the parent with attach set to false lets the item's XML layout params
                // apply without adding it to the grid yet.
                View gridViewItem = getLayoutInflater().inflate(R.layout.sticker_gridview_item, parent, false);
                holder = new ItemViewHolder(gridViewItem);
            }
            return holder;
        }

        /**
         * This method is used to get the current data items size.
         */
        @Override
        public
        int getItemCount()
        {
            return items.size();
        }

        class ItemViewHolder extends RecyclerView.ViewHolder
        {
            private final ImageView downloadIcon;
            private final ImageView thumbnail;
            private final LinearLayout itemLayout;
            private final CardView newCardView;
            ItemViewHolder(View itemLayoutView)
            {
                super(itemLayoutView);
                thumbnail = (ImageView) itemLayoutView.findViewById(R.id.iv_gridview_sticker_item);
                itemLayout = (LinearLayout) itemLayoutView.findViewById(R.id.rl_grid_item);
                downloadIcon = (ImageView) itemLayoutView.findViewById(R.id.download_ic);
                newCardView = (CardView) itemLayoutView.findViewById(R.id.new_card_view);
            }
        }

        /**
         * What we do when an item on a {@link RecyclerView} is clicked.
         *
         * @param position the position of the item in the list
         * @param view     the specific view that has been clicked
         */
        private
        void onItemClicked(RecyclerView.ViewHolder holder, int position, View view)
        {
            try
            {
                // Raw list index with ad slots counted; used to read items.
                final int adapterPosition = holder.getAdapterPosition();
                try
                {
                    if (((ItemViewHolder) holder).newCardView.getVisibility() == View.VISIBLE)
                    {
                        ((ItemViewHolder) holder).newCardView.setVisibility(View.GONE);
                    }
                    if (items.get(adapterPosition).toString().contains("https"))
                    {
                        // The raw index is stored because downloadImage reads items and urlMap
                        // with it.
                        BackgroundsFragment2.this.selectedPosition = adapterPosition;
                        if (NetworkUtils.isConnected(BackgroundsFragment2.this.requireActivity()))
                        {
                            startDownload();
                        }
                        else
                        {
                            Toast.makeText(requireActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        try
                        {
                            // Example: with ads at 8 and 17, a tap on list index 20 gives 2 ads
                            // before it, so selectedPosition becomes 18, its index among
                            // backgrounds alone.
                            int adsBefore = countAdsBefore(position);
                            BackgroundsFragment2.this.selectedPosition = position - adsBefore;

                        }
                        catch (ActivityNotFoundException e)
                        {
                            returnSelection(adapterPosition);
                            e.printStackTrace();
                            return;
                        }
                        // items is read at the raw index, while the "sticker" extra carries the
                        // ad-free index set just above.
                        returnSelection(adapterPosition);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        /**
         * This method is used to update the selected position and also
         * setting the new position to update the updated position.
         *
         * @param position is the currently selected position to update.
         */
        public
        void setSelectedPosition(int position)
        {
            try
            {
                // Sets the adapter's badge index, not the fragment's selectedPosition, and rebinds
                // that row.
                this.selectedPosition = position;
                this.notifyItemChanged(position);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        /**
         * This method returns the current selected position.
         *
         * @return returns the current selected position.
         */
        public
        int getSelectedPosition()
        {
            return selectedPosition;
        }

    }

    /**
     * This method returns a new instance for this fragment.
     */
    public static
    BackgroundsFragment2 newInstance()
    {
        return new BackgroundsFragment2();
    }

    /**
     * This method is use to save the instance state when Fragment Life Cycle
     * calls this methods.
     *
     * @param saveInstance is used to save the instance state.
     */
    @Override
    public
    void onSaveInstanceState(Bundle saveInstance)
    {
        super.onSaveInstanceState(saveInstance);
        try
        {
            // Restored in onCreateView under the same keys; "rPosition" carries the grid scroll
            // state.
            saveInstance.putInt("selectedPosition", selectedPosition);
            saveInstance.putBoolean("isResultProcessStarted", resultProcessStarted);
            if (resultProcessStarted)
            {
                // Written only when true, so a missing key means false.
                saveInstance.putBoolean("isActivityResult", true);
            }
            if (recyclerView.getLayoutManager() != null)
            {
                saveInstance.putParcelable("rPosition", recyclerView.getLayoutManager().onSaveInstanceState());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * This method is responsible to inflate the layout for this fragment and data.
     *
     * @param inflater  used to iterate the layout by parsing
     * @param container is the container to be assign for a perfect view.
     * @param instance  is used to populate the data.
     * @return returns a view.
     */
    @Override
    public
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle instance)
    {
        super.onCreateView(inflater, container, instance);
        View root = inflater.inflate(R.layout.backgrounds_fragment, container, false);
        try
        {
            if (instance != null)
            {
                // A saved instance wins over the intent extras, so a configuration change does not
                // reapply the relaunch scroll.
                this.selectedPosition = instance.getInt("selectedPosition");
                this.scrollState = instance.getParcelable("rPosition");
                this.resultProcessStarted = instance.getBoolean("isResultProcessStarted", false);

            }
            else
            {
                // These extras are put by onPostExecute when it relaunches the activity after the
                // view was destroyed mid-download.
                Bundle bundle = requireActivity().getIntent().getExtras();
                if (bundle != null)
                {
                    this.restartRequested = bundle.getBoolean("restart", false);
                    if (restartRequested)
                    {
                        restartScrollPosition = bundle.getInt("scrollPosition", 0);
                        this.scrollState = bundle.getParcelable("rPosition");
                    }
                }
            }
            this.progressBar = (SpinView) root.findViewById(R.id.progress_bar);
            // Built once per view; downloadImage shows it and onPostExecute dismisses it.
            downloadProgress = ImageDownloader.create(requireContext())
                    .setStyle(ImageDownloader.ProgressStyle.SPIN_INDETERMINATE)
                    .setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.white))
                    .setDimAmount(0.5f)
                    .setCornerRadius(2.0f)
                    .setCancellable(false)
                    .setLabel("Downloading Frame...", getResources().getColor(R.color.grey_600))
                    .setAnimationSpeed(2);
            this.recyclerView = (RecyclerView) root.findViewById(R.id.crowns_gridview);
            // onDestroyView left null here; a view made again gets a fresh one.
            disposables = new CompositeDisposable();
            // The adapter is attached only in onComplete, after buildItems has filled items on the
            // io thread.
            loadBackgrounds();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return root;
    }

    private
    void loadBackgrounds()
    {

        // The subscription is kept in disposables so onDestroyView can cancel it. The chain shows the spinner
        // on start and builds the grid on completion.
        disposables.add(createSource()
                .map(s -> buildItems(s))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<String>()
                {
                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public
                    void onNext(String result)
                    {

                    }

                    @Override
                    public
                    void onError(Throwable e)
                    {

                    }

                    @Override
                    public
                    void onComplete()
                    {
                        try
                        {
                            progressBar.setVisibility(View.GONE);
                            setupGrid();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    protected
                    void onStart()
                    {
                        super.onStart();
                        try
                        {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }));
    }

    private static
    Observable<String> createSource()
    {
        // Emits one empty string, so the map step runs buildItems exactly once before completion.
        return Observable.just("");
    }

    private
    String buildItems(String string)
    {
        try
        {
            // These 24 ids occupy the first list positions, before any ads or remote items.
            builtinImages = new Integer[]{
                    R.drawable.color_penciles_on_background_image,
                    R.drawable.guitar_with_green_board_background_image,
                    R.drawable.vegetables_cutting_table_background_image,
                    R.drawable.keychain_background_image,
                    R.drawable.hanger_background_image,
                    R.drawable.pencil_with_letter_background_image,
                    R.drawable.flute_guitar_background_image,
                    R.drawable.bambosticks_background_image,
                    R.drawable.puzzle_background_image,
                    R.drawable.scetches_with_stickey_notes_background_image,
                    R.drawable.red_rose_paint_background_image,
                    R.drawable.forest_background_image,
                    R.drawable.stickey_notes_with_background_image,
                    R.drawable.deep_purple_color_card_design_background_image,
                    R.drawable.colored_wall_guitar_background_image,
                    R.drawable.painting_hand_background_image,
                    R.drawable.dark_night_glowing_color_background_image,
                    R.drawable.serial_bulbs_background_image,
                    R.drawable.beautiful_leafs_background_image,
                    R.drawable.winter_night_with_snow_background_image,
                    R.drawable.letter_with_roses_background_image,
                    R.drawable.water_paint_cloud__background_image,
                    R.drawable.butterfly_with_parrot_background_image,
                    R.drawable.roses_with_stars_background_image,
            };
            // Example: at 480 dpi, 300dp becomes 900px of ad height and 10dp becomes 30px of side
            // margin.
            adLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(300, requireActivity()));
            int p = dpToPx(10, requireActivity());
            int pv = dpToPx(15, requireActivity());
            adLayoutParams.setMargins(p, pv, p, pv);
            placeholderLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(100, requireActivity()));
            frameFolderPath = EditorResources.getStorageDirectory(requireActivity()) + "/NameArt/.Background Frames";
            // Half the screen width, matching the two-column grid so cells come out square.
            this.imageSize = getResources().getDisplayMetrics().widthPixels / 2;

            // The folder must exist before loadImagePaths lists it for already downloaded files.
            File file = new File(frameFolderPath);
            if (!file.exists())
            {
                file.mkdirs();
            }

            if (restartRequested)
            {
                // Scrolls to one before the stored position so the relaunched grid lands near the
                // downloaded item.
                recyclerView.scrollToPosition(restartScrollPosition - 1);
                restartRequested = false;
            }
            // Rebuilt in this order: drawable ids, then downloadable entries, then ad slots
            // inserted between them.
            this.items.clear();
            fillUrlMap();
            loadImagePaths();
            if (builtinImages != null)
            {
                this.items.addAll(Arrays.asList(builtinImages));
            }

            if (restartRequested)
            {

                adapter = new BackgroundAdapter("downloaded_latest");

            }
            else
            {
                adapter = new BackgroundAdapter("downloaded_previously");
            }


            // The ad from AdManager, possibly null, is used as the first filler for every ad slot
            // until per-slot ads arrive in onAdLoaded.
            adLoader = NameArtApplication.getInstance().getAdHelper().getAdManager();
            if (adLoader != null)
            {
                currentAd = adLoader.getNativeAd();
            }
            this.items.addAll(imagePaths);
            // every ninth grid slot holds an ad
            for (int i = 8; i < items.size(); i += 9)
            {
                adPositions.add(i);
                items.add(i, currentAd);
            }
            // Without a connection no slot requests are made, so slots keep the filler ad or the
            // placeholder.
            if (NetworkUtils.isConnected(requireActivity()))
            {
                loadNativeAds();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }

    public
    int dpToPx(float dp, Context context)
    {
        // Scales by densityDpi over the 160 dpi baseline and truncates; for example, 15dp at 420
        // dpi gives 39.375, which becomes 39px.
        float px = dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return (int) px;
    }

    /**
     * This method is used to set the RecyclerView Adapter data to the RecyclerView
     * as a two column grid in which ads span the full width.
     */
    private
    void setupGrid()
    {
        try
        {
            this.recyclerView.setHasFixedSize(true);
            layoutManager = new GridLayoutManager(requireContext(), 2);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup ()
            {
                @Override
                public
                int getSpanSize(int position)
                {
                    // Ad slots take both columns, so an ad always sits on its own row between rows
                    // of two backgrounds.
                    switch (adapter.getItemViewType(position))
                    {
                        case BackgroundAdapter.ITEM_VIEW_TYPE_BG:
                            return 1;
                        case BackgroundAdapter.ITEM_VIEW_TYPE_AD:
                            return 2;
                        default:
                            return -1;
                    }
                }
            });
            if (scrollState != null)
            {
                // Restoring before the adapter is set keeps the saved position pending until the
                // first layout.
                layoutManager.onRestoreInstanceState(scrollState);
            }
            this.recyclerView.setLayoutManager(layoutManager);
            this.recyclerView.setAdapter(adapter);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Requests a native ad for every ad slot.
     */
    private
    void loadNativeAds()
    {
        try
        {
            for (int i = 0; i < adPositions.size(); i++)
            {
                // Each request carries its slot index, which comes back to onAdLoaded so the ad
                // can replace that item.
                NameArtApplication.getInstance().getAdHelper().loadNativeAd(adPositions.get(i), getString(R.string.native_ad_unit), this::onAdLoaded);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Called when an ad request loaded an ad.
     */
    private
    void onAdLoaded(NativeAd unifiedNativeAd, int slot)
    {
        try
        {
            // An ad that arrives while the activity is going away or being recreated is destroyed
            // at once rather than placed in the list.
            if (requireActivity().isDestroyed() || requireActivity().isFinishing() || requireActivity().isChangingConfigurations())
            {
                unifiedNativeAd.destroy();
                return;
            }
            loadedAds.add(unifiedNativeAd);
            // The slot is a raw list index from adPositions, so the ad replaces exactly the filler
            // at that position.
            items.set(slot, loadedAds.get(loadedAds.size() - 1));
            adapter.notifyItemChanged(slot);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private
    int countAdsBefore(int listIndex)
    {
        // Counts ad positions less than or equal to listIndex. This stops at the first larger one,
        // which relies on adPositions being ascending.
        int count = 0;
        if (adPositions.size() > 0)
        {
            while (count < adPositions.size() && listIndex >= adPositions.get(
                    count))
            {
                count++;
            }
        }
        return count;
    }

    private
    void returnSelection(int position)
    {
        try
        {
            // A static flag on BackgroundSelectionActivity chooses between opening DesignActivity
            // and returning a result to the caller; the activity is finished in both cases.
            if (!BackgroundSelectionActivity.sIsBirthdayVisible)
            {
                Intent intent = new Intent(requireActivity().getApplicationContext(), DesignActivity.class);
                // Integer items are drawable ids and are sent as "selected_image". Everything
                // else is sent as a path string.
                if (items.get(position) instanceof Integer)
                {
                    intent.putExtra("selected_image", (int) items.get(position));
                }
                else
                {
                    intent.putExtra("selected_imagePath", items.get(position).toString());
                }
                // Receives the fragment's selectedPosition, the background index with ads
                // excluded, set in onItemClicked before this call.
                intent.putExtra("sticker", selectedPosition);
                this.startActivity(intent);
            }
            else
            {
                Intent returnIntent = new Intent();
                if (items.get(position) instanceof Integer)
                {
                    returnIntent.putExtra("selected_image", (int) items.get(position));
                }
                else
                {
                    returnIntent.putExtra("selected_imagePath", items.get(position).toString());
                }
                returnIntent.putExtra("sticker", selectedPosition);
                // The caller receives the chosen drawable id or path through RESULT_OK once finish
                // runs below.
                requireActivity().setResult(Activity.RESULT_OK, returnIntent);
            }
            requireActivity().finish();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private
    void startDownload()
    {
        try
        {
            // The folder is kept in a field because downloadImage builds the target file inside
            // it.
            frameFolder = new File(frameFolderPath);
            if (!frameFolder.exists())
            {
                frameFolder.mkdirs();
            }
            if (NetworkUtils.isConnected(requireActivity()))
            {
                downloadImage();
            }
            else
            {
                Toast.makeText(requireActivity(), "No Internet", Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private
    void downloadImage()
    {
        try
        {
            // Shown before the background task starts so the user cannot tap another item during
            // the download.
            if (downloadProgress != null && !downloadProgress.isShowing())
            {
                downloadProgress.show();
            }
            AsyncRunner.execute(new AsyncRunner.AsyncCallback<String>()
            {
                @Override
                public
                void onPreExecute()
                {
                    super.onPreExecute();
                }

                @Override
                public
                String doInBackground()
                {
                    File file = null;
                    InputStream inputStream = null;
                    FileOutputStream fileOutputStream = null;
                    HttpURLConnection urlConnection = null;
                    try
                    {
                        // Captured at the start so the position reported in the result stays fixed
                        // even if selectedPosition changes during the download.
                        int downloadImagePosition = selectedPosition;
                        // The item string is the key into urlMap; a key with no entry gives no
                        // URL, and the resulting exception returns null.
                        URL url = new URL(urlMap.get(items.get(selectedPosition).toString()));
                        String fileName = url.getPath();
                        // The substring keeps the leading slash, for example "/25.jpg"; File
                        // resolves it as a child of frameFolder, so it gets the same name
                        // loadImagePaths looks for.
                        String name = fileName != null ? fileName.substring(fileName.lastIndexOf('/')) : null;
                        if (name != null)
                        {
                            file = new File(frameFolder, name);
                        }
                        urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setDoInput(true);
                        urlConnection.connect();
                        inputStream = urlConnection.getInputStream();
                        fileOutputStream = null;
                        if (file != null)
                        {
                            fileOutputStream = new FileOutputStream(file);
                        }
                        byte[] buffer = new byte[4096];
                        int bufferLength;
                        // Copies the response in 4096-byte chunks until read returns -1.
                        while ((bufferLength = inputStream.read(buffer)) != -1)
                        {
                            fileOutputStream.write(buffer, 0, bufferLength);
                        }
                        if (fileOutputStream != null)
                        {
                            fileOutputStream.flush();
                            fileOutputStream.close();
                        }
                        if (file != null)
                        {
                            new MediaScanner(requireActivity(), file.getAbsolutePath());
                        }
                        // Result is "path:position", for example "/storage/x/25.jpg:20";
                        // onPostExecute splits it on the colon.
                        return file != null ? file.getAbsolutePath() + ":" + downloadImagePosition : null;
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        // A copy cut short is removed, so the folder never lists it as downloaded.
                        if (fileOutputStream != null)
                        {
                            file.delete();
                        }
                    }
                    finally
                    {
                        // Closes the stream and connection on every exit path, including after a
                        // failure part way through the copy.
                        if (inputStream != null)
                        {
                            try
                            {
                                inputStream.close();
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        if (fileOutputStream != null)
                        {
                            try
                            {
                                fileOutputStream.close();
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        if (urlConnection != null)
                        {
                            urlConnection.disconnect();
                        }
                    }
                    return null;
                }

                @Override
                public
                void onPostExecute(String result)
                {
                    try
                    {
                        if (downloadProgress != null && downloadProgress.isShowing())
                        {
                            downloadProgress.dismiss();
                        }
                        // disposables is null only after onDestroyView has run, meaning the view was torn
                        // down during the download. In that case the activity is restarted with
                        // "restart" set instead of updating the dead adapter.
                        if (disposables == null)
                        {
                            try
                            {
                                Bundle bundle = new Bundle();
                                // Saved so the relaunched fragment can restore the grid to the
                                // same scroll position.
                                bundle.putParcelable("rPosition", layoutManager.onSaveInstanceState());
                                Intent intent = requireActivity().getIntent();
                                // onCreateView reads "restart" and "scrollPosition" from this
                                // intent when there is no saved instance.
                                intent.putExtra("restart", true);
                                intent.putExtra("scrollPosition", selectedPosition);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                intent.putExtras(bundle);
                                requireActivity().finish();
                                startActivity(intent);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            if (result != null)
                            {
                                try
                                {
                                    // Example: "/storage/x/25.jpg:20" gives the path
                                    // "/storage/x/25.jpg" and the position 20.
                                    String[] split = result.split(":");
                                    String path = split[0];
                                    int pos = Integer.parseInt(split[1]);
                                    int oldPos = adapter.getSelectedPosition();
                                    // The old badge is cleared first so only one cell shows it at
                                    // a time.
                                    if (adapter.getSelectedPosition() > -1)
                                    {
                                        adapter.setSelectedPosition(-1);
                                        adapter.notifyItemChanged(oldPos);
                                    }
                                    adapter.setSelectedPosition(pos);
                                    // The URL is replaced by the local path, so the rebind
                                    // requested just above loads the file and no longer treats the
                                    // cell as remote.
                                    items.set(pos, path);
                                }
                                catch (NumberFormatException e)
                                {
                                    e.printStackTrace();
                                }

                            }
                            else
                            {
                                // A null result means the download failed or no target file could
                                // be named.
                                Toast.makeText(requireActivity(), "Something Went Wrong Please Try Again", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public
    void onDestroyView()
    {
        super.onDestroyView();
        try
        {
            // Cancels the loading chain first; the null assignment then tells a running download
            // that the view is gone.
            disposables.dispose();
            disposables = null;
            if (adLoader != null)
            {
                // The ads loaded for the slots are released, except the last one loaded, which
                // the AdManager keeps for the next screen.
                for (NativeAd ad : loadedAds)
                {
                    // Compared by reference against the AdManager's current ad.
                    if (ad != adLoader.getNativeAd())
                    {
                        ad.destroy();
                    }
                }
                loadedAds.clear();
                adLoader = null;
            }
            if (nativeAdView != null)
            {
                nativeAdView.destroy();
                nativeAdView = null;
            }
            if (currentAd != null)
            {
                // Only the references are dropped here; releasing ads is done through loadedAds
                // above.
                currentAd = null;
            }
            if (pendingAd != null)
            {
                pendingAd = null;
            }
            if (spareAd != null)
            {
                spareAd = null;
            }
            if (extraAd != null)
            {
                extraAd = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static
    class AdViewHolder extends RecyclerView.ViewHolder
    {

        /**
         * Holds the ad layout inflated in onBindViewHolder, or stays empty with placeholder
         * params.
         */
        private final FrameLayout adContainer;

        AdViewHolder(View adLayoutView)
        {
            super(adLayoutView);
            adContainer = (FrameLayout) adLayoutView.findViewById(R.id.popup_adplaceholder);
        }
    }

    private
    void fillUrlMap()
    {
        try
        {
            // Entries here are the download URLs, paired by index with the keys in the next array.
            String[] urls = {
                    "https://media.example/background/25.jpg",
                    "https://media.example/background/26.jpg",
                    "https://media.example/background/27.jpg",
                    "https://media.example/background/28.jpg",
                    "https://media.example/background/29.jpg",
                    "https://media.example/background/30.jpg",
                    "https://media.example/background/31.jpg",
                    "https://media.example/background/32.jpg",
                    "https://media.example/background/33.jpg",
                    "https://media.example/background/34.jpg",
                    "https://media.example/background/35.jpg",
                    "https://media.example/background/36.jpg",
                    "https://media.example/background/37.jpg",
                    "https://media.example/background/38.jpg",
                    "https://media.example/background/39.jpg",
                    "https://media.example/background/40.jpg",
                    "https://media.example/background/41.jpg",
                    "https://media.example/background/42.jpg",
                    "https://media.example/background/43.jpg",
                    "https://media.example/background/44.jpg",
                    "https://media.example/background/45.jpg",
                    "https://media.example/background/46.jpg",
            };
            String[] newUrlsAfterDownload = {
                    "https://media.example/background/25.jpg",
                    "https://media.example/background/26.jpg",
                    "https://media.example/background/27.jpg",
                    "https://media.example/background/28.jpg",
                    "https://media.example/background/29.jpg",
                    "https://media.example/background/30.jpg",
                    "https://media.example/background/31.jpg",
                    "https://media.example/background/32.jpg",
                    "https://media.example/background/33.jpg",
                    "https://media.example/background/34.jpg",
                    "https://media.example/background/35.jpg",
                    "https://media.example/background/36.jpg",
                    "https://media.example/background/37.jpg",
                    "https://media.example/background/38.jpg",
                    "https://media.example/background/39.jpg",
                    "https://media.example/background/40.jpg",
                    "https://media.example/background/41.jpg",
                    "https://media.example/background/42.jpg",
                    "https://media.example/background/43.jpg",
                    "https://media.example/background/44.jpg",
                    "https://media.example/background/45.jpg",
                    "https://media.example/background/46.jpg",
            };
            for (int i = 0; i < urls.length; i++)
            {
                // Pairs by index, so both arrays must stay the same length and order, or lookups
                // in downloadImage would get the wrong URL or none.
                urlMap.put(newUrlsAfterDownload[i], urls[i]);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    private
    void loadImagePaths()
    {
        try
        {
            // Cleared so that calling this again does not append a second copy of every entry.
            imagePaths.clear();
            // The order here fixes the grid order of downloadable backgrounds, whether each ends
            // up as a URL or a local path.
            String[] urls = {
                    "https://media.example/background/25.jpg",
                    "https://media.example/background/26.jpg",
                    "https://media.example/background/27.jpg",
                    "https://media.example/background/28.jpg",
                    "https://media.example/background/29.jpg",
                    "https://media.example/background/30.jpg",
                    "https://media.example/background/31.jpg",
                    "https://media.example/background/32.jpg",
                    "https://media.example/background/33.jpg",
                    "https://media.example/background/34.jpg",
                    "https://media.example/background/35.jpg",
                    "https://media.example/background/36.jpg",
                    "https://media.example/background/37.jpg",
                    "https://media.example/background/38.jpg",
                    "https://media.example/background/39.jpg",
                    "https://media.example/background/40.jpg",
                    "https://media.example/background/41.jpg",
                    "https://media.example/background/42.jpg",
                    "https://media.example/background/43.jpg",
                    "https://media.example/background/44.jpg",
                    "https://media.example/background/45.jpg",
                    "https://media.example/background/46.jpg",
            };
            File dir = new File(frameFolderPath);
            if (!dir.exists())
            {
                dir.mkdirs();
            }
            // listFiles returns null when the path is not a readable directory, which falls to the
            // all-URLs branch.
            File[] frameFiles = dir.listFiles();
            if (frameFiles != null && frameFiles.length > 0)
            {
                if (urls.length > 0)
                {
                    // prefer an already downloaded file over its remote url
                    boolean fileFound = false;
                    for (int i = 0; i < urls.length; i++)
                    {
                        // Example: ".../background/25.jpg" gives "25.jpg", matched against the
                        // names of files already in the folder.
                        String name = urls[i].substring(urls[i].lastIndexOf("/") + 1);
                        for (File file : frameFiles)
                        {
                            if (name.equals(file.getName()))
                            {
                                fileFound = true;
                                imagePaths.add(file.getAbsolutePath());
                                break;
                            }
                        }
                        if (!fileFound)
                        {
                            // Not yet downloaded, so the URL is kept and the grid shows it with a
                            // download icon.
                            imagePaths.add(urls[i]);
                        }
                        else
                        {
                            // Reset for the next URL, since the flag is declared outside the loop.
                            fileFound = false;
                        }
                    }
                }
                else
                {
                    // Taken only when urls is empty; it lists every file in the folder in
                    // FileComparators.FILE_ORDER, leaving out names ending in "txt".
                    Arrays.sort(frameFiles, FileComparators.FILE_ORDER);
                    for (File frameFile : frameFiles)
                    {
                        if (!frameFile.getName().endsWith("txt"))
                        {
                            imagePaths.add(frameFile.getAbsolutePath());
                        }
                    }
                }
            }
            else
            {
                if (urls.length > 0)
                {
                    // An empty or missing folder means nothing has been downloaded, so every entry
                    // stays a remote URL.
                    Collections.addAll(imagePaths, urls);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
