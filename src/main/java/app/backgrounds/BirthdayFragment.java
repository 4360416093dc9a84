/*
 * Shows a two-column grid of birthday greeting images with a native ad in every ninth cell, and
 * either opens a tapped image in the design screen or returns it to the calling activity. On a
 * background thread, loadData reads the birthday.txt catalogue and the storage folder, then fills
 * the shared items list with local file paths, remote icon links and ad slots. setupGrid then
 * attaches the adapter on the main thread. Tapping a remote icon downloads the full image into the
 * same folder and swaps its cell to the local path. If the view has been torn down when a download
 * finishes, the activity is restarted at that item instead.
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
import com.ralrodor.name.photo.editor.ImageSelection;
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

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Items, adPositions and linkMap are built by loadData and then read by the adapter and the click
 * and download paths, so grid indices always include the ad slots.
 */
public class BirthdayFragment extends Fragment {

    /**
     * Layout-manager scroll state, taken from a saved bundle or a restart intent, that setupGrid
     * hands to the new GridLayoutManager.
     */
    private Parcelable savedLayoutState;
    /**
     * Holds the tapped item's index. For a remote image it counts ad slots; for a local image
     * countAdsBefore removes them. It is sent as the "sticker" extra and saved in
     * onSaveInstanceState.
     */
    private int selectedPosition;
    /**
     * Index from the restart intent. When restartRequested is set, loadData scrolls to one before
     * it.
     */
    private int scrollPosition;
    /**
     * Side length in pixels of each square photo cell, half the screen width.
     */
    private int imageSize;
    private GridLayoutManager gridLayoutManager;
    private StickerAdapter adapter;
    private String folderPath;
    private RecyclerView recyclerView;
    private File downloadDir;
    private NativeAdView nativeAdView;
    private RelativeLayout.LayoutParams placeholderLayoutParams;
    private RelativeLayout.LayoutParams adLayoutParams;
    /**
     * True when the activity was relaunched by the restart path in onPostExecute. It is cleared
     * once loadData has scrolled back.
     */
    private boolean restartRequested;

    private SpinView progressBar;
    private ImageDownloader downloadIndicator;
    private AdManager adLoader;
    private NativeAd currentAd, secondAd, thirdAd, fourthAd;
    private ImageSelection greetingsData;
    /**
     * Saved with the instance state and restored on recreation, so a result process in progress
     * survives a configuration change.
     */
    private boolean resultProcessStarted;

    /**
     * Mixed list in grid order: String file paths or https icon links for photos, and NativeAd
     * (possibly null) for ad slots. It is used directly as the adapter's data.
     */
    private final ArrayList<Object> items = new ArrayList<>();
    /**
     * Grid indices that hold ad slots. getItemViewType and countAdsBefore read it.
     */
    private final ArrayList<Integer> adPositions = new ArrayList<>();
    /**
     * Every ad handed to addNativeAd, kept so onDestroyView can destroy it.
     */
    private final ArrayList<NativeAd> loadedAds = new ArrayList<>();
    /**
     * Maps each icon link to its full-size image link. downloadImage uses it to turn the tapped
     * cell's icon link into the download URL.
     */
    private final HashMap<String, String> linkMap = new HashMap<>();
    /**
     * Photo entries built by loadLocalImages before ad slots are inserted. It is cleared on each
     * load so entries don't pile up.
     */
    private final ArrayList<String> localPaths = new ArrayList<>();
    /**
     * Holds the loading subscription. onDestroyView sets it to null, and onPostExecute uses that
     * null to tell that the view is gone.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Holder for a full-width ad row. Its FrameLayout receives a freshly inflated native ad view
     * on each bind.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder {
        private final FrameLayout adContainer;

        AdViewHolder(View layoutView) {
            super(layoutView);
            adContainer = layoutView.findViewById(R.id.popup_adplaceholder);
        }
    }

    /**
     * Both branches pass the cell's path and selectedPosition under the same extra keys, then
     * finish the host activity. When the birthday screen was opened for a result, the path goes
     * back with RESULT_OK. Otherwise DesignActivity is started with it.
     */
    private void openSelectedImage(int imagePosition
    ) {
        try {
            if (!BackgroundSelectionActivity.sIsBirthdayVisible) {
                Intent intent = new Intent(requireActivity().getApplicationContext(), DesignActivity.class);
                intent.putExtra("selected_imagePath", items.get(imagePosition).toString());
                intent.putExtra("sticker", selectedPosition);
                startActivity(intent);

            } else {
                Intent intent = new Intent();
                intent.putExtra("selected_imagePath", items.get(imagePosition).toString());
                intent.putExtra("sticker", selectedPosition);
                requireActivity().setResult(Activity.RESULT_OK, intent);
            }
            requireActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // set ad to grid view and replace place holder

    private void addNativeAd(NativeAd nativeAd, int index) {
        // Called back by the ad helper with the grid index it was given in loadAds.
        try {
            // The activity is going away, so the ad is destroyed at once rather than kept in
            // loadedAds, where onDestroyView would have to release it.
            if (requireActivity().isDestroyed() || requireActivity().isFinishing() || requireActivity().isChangingConfigurations()) {
                nativeAd.destroy();
                return;
            }
            loadedAds.add(nativeAd);
            // The last element of loadedAds is the ad just added, so the slot now holds it and the
            // next bind fills the 300dp container instead of the placeholder.
            items.set(index, loadedAds.get(loadedAds.size() - 1));
            adapter.notifyItemChanged(index);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on the main thread in onComplete, after loadData has built the adapter this method
     * attaches.
     */
    private void setupGrid() {
        try {
            recyclerView.setHasFixedSize(true);
            // Two columns. A photo takes one and an ad row takes both, so with 8 photos before an
            // ad the ad starts a fresh row.
            gridLayoutManager = new GridLayoutManager(requireContext(), 2);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    switch (adapter.getItemViewType(position)) {
                        case 0:
                            // The main content (a photo) counts as one span of 1×1
                            return 1;
                        case 1:
                            // The ad spans the entire line as 2×1.
                            return 2;
                        default:
                            return -1;
                    }
                }
            });

            // The pending state is applied on the next layout, so the grid reopens at the saved
            // scroll offset.
            if (savedLayoutState != null)
                gridLayoutManager.onRestoreInstanceState(savedLayoutState);

            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Builds photo and ad cells from the fragment's items list. selectedIndex marks the one cell
     * whose "new" badge is shown after a download.
     */
    private class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * -1 means no cell is selected.
         */
        private int selectedIndex = -1;
        private ItemViewHolder currentHolder;

        @SuppressLint("InflateParams")
        StickerAdapter(String type) {

        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder holder;
            // Ad rows are inflated with a null parent, so their size comes from the layout params
            // set during bind.
            if (viewType == 1) {
                View view = getLayoutInflater()
                        .inflate(R.layout.grid_ad_view1, null, false);
                holder = new AdViewHolder(view);
            } else {
                View view = getLayoutInflater()
                        .inflate(R.layout.sticker_gridview_item, parent, false);
                holder = new ItemViewHolder(view);
            }
            return holder;
        }


        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            // The view type is looked up again from the holder's current adapter position, not
            // from the bound position argument.
            if (getItemViewType(holder.getAdapterPosition()) == 1) {
                try {


                    AdViewHolder adViewHolder = (AdViewHolder) holder;

                    View adView;
                    {
                        // A new ad view is inflated on every bind. The nativeAdView field keeps
                        // only the last one, which onDestroyView destroys.
                        adView = getLayoutInflater().inflate(R.layout.ad_unified, null);
                        nativeAdView = adView.findViewById(R.id.ad);
                        try {

                            // The slot holds the NativeAd set by addNativeAd, or the value from
                            // the AdManager (possibly null) placed by loadData.
                            currentAd = (NativeAd) items.get(holder.getAdapterPosition());

                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }


                        if (currentAd != null) {
                            try {

                                NameArtApplication.getInstance().getAdHelper().populateNativeAdView(currentAd, nativeAdView, false);

                                // The container is emptied before adding, so a recycled holder
                                // shows one ad rather than stacking views.
                                adViewHolder.adContainer.removeAllViews();

                                if (adView.getParent() != null) {
                                    ((ViewGroup) adView.getParent()).removeView(adView);
                                }


                                adViewHolder.adContainer.addView(adView);
                                // A filled slot gets the 300dp-high params with margins. An empty
                                // one below gets the 100dp placeholder params.
                                adViewHolder.adContainer.setLayoutParams(adLayoutParams);
                                adViewHolder.adContainer.invalidate();

                            } catch (Exception e) {

                                e.printStackTrace();
                            }
                        } else {
                            adViewHolder.adContainer.setLayoutParams(placeholderLayoutParams);
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    currentHolder = (ItemViewHolder) holder;
                    // Square cell of imageSize pixels. For example, a 1080-pixel-wide screen gives
                    // 540 by 540.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imageSize, imageSize);

                    currentHolder.linearLayout.setLayoutParams(params);
                    // A link containing "https" means the full image isn't on disk yet, so the
                    // cell shows the icon with a download marker.
                    if (items.get(holder.getAdapterPosition()).toString().contains("https")) {

                        Glide.with(requireActivity())
                                .load(items.get(holder.getAdapterPosition()))
                                .placeholder(R.drawable.loading)
                                .into(currentHolder.imageView);
                        currentHolder.downloadIcon.setVisibility(View.VISIBLE);
                        currentHolder.newCardView.setVisibility(View.GONE);

                    } else if (position == selectedIndex) {
                        // The cell just downloaded (selectedIndex) shows the "new" badge until it
                        // is tapped.
                        Glide.with(requireActivity())
                                .load(items.get(selectedIndex))
                                .placeholder(R.drawable.loading)
                                .into(currentHolder.imageView);
                        currentHolder.newCardView.setVisibility(View.VISIBLE);
                        currentHolder.downloadIcon.setVisibility(View.GONE);

                    } else {
                        Glide.with(requireActivity())
                                .load(items.get(holder.getAdapterPosition()))
                                .placeholder(R.drawable.loading)
                                .into(currentHolder.imageView);
                        currentHolder.newCardView.setVisibility(View.GONE);
                        currentHolder.downloadIcon.setVisibility(View.GONE);

                    }

                    // The listener captures the position at bind time. onItemClick still reads the
                    // live adapter position to index items.
                    currentHolder.imageView.setOnClickListener(view -> onItemClick(holder, position, view));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        /**
         * Remote items are downloaded first. Local items are opened right away, with
         * selectedPosition set to the photo's index without ads.
         */
        private void onItemClick(RecyclerView.ViewHolder holder, int position, View view) {
            int index = holder.getAdapterPosition();
            try {
                // Tapping an image hides the badge on its own holder.
                if (((ItemViewHolder) holder).newCardView.getVisibility() == View.VISIBLE) {
                    ((ItemViewHolder) holder).newCardView.setVisibility(View.GONE);

                }


                // selectedPosition keeps the raw grid index here, because downloadImage reads
                // items at that index to find the link.
                if (items.get(index).toString().contains("https")) {
                    selectedPosition = index;
                    if (NetworkUtils.isConnected(requireActivity())) {
                        downloadSelected();
                    } else {
                        Toast.makeText(requireActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    try {
                        // Worked example: with ad slots at 8 and 17, a tap at position 10 passes
                        // one slot, so selectedPosition becomes 9.
                        int adCount = countAdsBefore(position);
                        selectedPosition = position - adCount;

                        openSelectedImage(index);

                    } catch (ActivityNotFoundException e) {

                        openSelectedImage(index);
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        public int getItemCount() {
            return items.size();

        }

        /**
         * Marks one cell for the "new" badge and rebinds it. -1 clears the mark.
         */
        public void setSelectedPosition(int position) {
            try {
                this.selectedIndex = position;
                notifyItemChanged(position);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        public int getSelectedPosition() {
            return this.selectedIndex;
        }

        /**
         * Returns 1 for an index listed in adPositions and 0 otherwise. The span lookup and
         * onCreateViewHolder switch on these two values.
         */
        @Override
        public int getItemViewType(int position) {
            if (adPositions.contains(position)) {
                return 1;
            } else {
                return 0;
            }
        }


        class ItemViewHolder extends RecyclerView.ViewHolder {
            private final ImageView imageView, downloadIcon;
            private final LinearLayout linearLayout;
            private final CardView newCardView;

            ItemViewHolder(View layoutView) {
                super(layoutView);
                imageView = layoutView.findViewById(R.id.iv_gridview_sticker_item);
                linearLayout = layoutView.findViewById(R.id.rl_grid_item);
                downloadIcon = layoutView.findViewById(R.id.download_ic);
                newCardView = layoutView.findViewById(R.id.new_card_view);
            }
        }
    }

    /**
     * Shows the blocking indicator, then copies the remote image into downloadDir off the main
     * thread. onPostExecute receives "path:index" or null. Needs downloadDir set first by
     * downloadSelected.
     */
    private void downloadImage() {
        try {
            if (downloadIndicator != null && !downloadIndicator.isShowing()) {
                downloadIndicator.show();
            }
            AsyncRunner.execute(new AsyncRunner.AsyncCallback<String>() {
                @Override
                public void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                public String doInBackground() {

                    InputStream instream = null;
                    FileOutputStream outputStream = null;
                    HttpURLConnection urlConnection = null;
                    File saveFile = null;
                    // The index is captured at the start, so the result names the cell that was
                    // tapped even if selectedPosition changes during the download.
                    int downloadedPosition = selectedPosition;
                    URL url;
                    try {
                        // The cell holds the icon link, and linkMap turns it into the full-size
                        // image URL.
                        url = new URL(linkMap.get(items.get(selectedPosition).toString()));
                        String path = url.getPath();
                        // The file is named after the last path segment of the URL, so
                        // loadLocalImages matches it to the catalogue entry on the next load.
                        String fileName = path != null ? path.substring(path.lastIndexOf('/')) : null;
                        saveFile = fileName != null ? new File(downloadDir, fileName) : null;
                        urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setDoInput(true);
                        urlConnection.connect();
                        instream = urlConnection.getInputStream();

                        outputStream = saveFile != null ? new FileOutputStream(saveFile) : null;
                        // The body is streamed in 4096-byte chunks until read returns -1 at end of
                        // stream.
                        byte[] buffer = new byte[4096];
                        int n;
                        while ((n = instream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, n);
                        }
                        if (outputStream != null) {
                            outputStream.flush();
                            outputStream.close();
                        }
                        // Registers the new file with the MediaScanner helper.
                        if (saveFile != null)
                            new MediaScanner(requireActivity(), saveFile.getAbsolutePath());
                        // For example, "/…/.Birthday Greetings/cake.jpg:5" pairs the saved file
                        // with grid index 5. onPostExecute splits this on ":".
                        return saveFile != null ? saveFile.getAbsolutePath() + ":" + downloadedPosition : null;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A copy cut short is removed, so the folder never lists it as downloaded.
                        if (outputStream != null) {
                            saveFile.delete();
                        }
                    } finally {
                        // Runs on success and failure alike, so the input stream and the
                        // connection are released either way.
                        try {
                            if (instream != null) {
                                instream.close();
                            }
                            if (outputStream != null) {
                                outputStream.flush();
                                outputStream.close();
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (urlConnection != null) {
                            urlConnection.disconnect();
                        }
                    }

                    return null;
                }

                // Runs after the background work. It hides the indicator, then either relaunches
                // the activity or swaps the downloaded cell to its local file.
                @Override
                public void onPostExecute(String paths) {
                    try {
                        if (downloadIndicator != null && downloadIndicator.isShowing()) {
                            downloadIndicator.dismiss();
                        }
                        // disposables is null only between onDestroyView and the next
                        // onCreateView, so the grid can't be updated in place.
                        if (disposables == null) {
                            // The view is gone: restart the activity at the downloaded item

                            try {
                                // These extras use the keys onCreateView reads when "restart" is
                                // true, so the relaunched screen restores the catalogue and scroll
                                // state and scrolls near the item.
                                Bundle bundle = new Bundle();
                                if (greetingsData != null)
                                    bundle.putParcelable("greetingsData", greetingsData);
                                bundle.putParcelable("rPosition", gridLayoutManager.onSaveInstanceState());
                                Intent intent = requireActivity().getIntent();
                                intent.putExtra("restart", true);
                                intent.putExtra("scrollPosition", selectedPosition);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                intent.putExtras(bundle);
                                // The intent reused is this activity's own, so finishing and
                                // starting it reopens the same screen. FLAG_ACTIVITY_NO_ANIMATION
                                // hides the swap.
                                requireActivity().finish();
                                startActivity(intent);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (paths != null) {
                                try {
                                    // parts[0] is the saved file path and parts[1] the grid index
                                    // captured when the download started.
                                    String[] parts = paths.split(":");
                                    String path = parts[0];
                                    int position = Integer.parseInt(parts[1]);

                                    int prePosition = adapter.getSelectedPosition();

                                    if (adapter.getSelectedPosition() > -1) {

                                        // Clear the previous selection
                                        adapter.setSelectedPosition(-1);
                                        adapter.notifyItemChanged(prePosition);
                                    }


                                    // The downloaded cell gets the "new" badge.
                                    adapter.setSelectedPosition(position);
                                    // Replacing the https icon link with the local path makes
                                    // later binds and taps treat this cell as local.
                                    items.set(position, path);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // A null result means the download or file creation failed.
                                Toast.makeText(requireActivity(), "Something Went Wrong Please Try Again", Toast.LENGTH_SHORT).show();
                            }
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
     * Requests one native ad per slot, passing the slot's grid index so addNativeAd knows which
     * cell to fill.
     */
    private void loadAds() {

        try {
            for (int i = 0; i < adPositions.size(); i++) {
                NameArtApplication.getInstance().getAdHelper().loadNativeAd(adPositions.get(i), getString(R.string.native_ad_unit), this::addNativeAd
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used when there is no catalogue to order by: lists the folder's images in FILE_ORDER and
     * appends them to localPaths.
     */
    private void sortLocalFiles(File[] files) {
        try {
            // Files are sorted with FileComparators.FILE_ORDER, and that order is the order
            // shown in the grid.
            Arrays.sort(files, FileComparators.FILE_ORDER);
            for (File f : files) {
                // Names ending in "txt" are left out, so the birthday.txt catalogue never appears
                // as a cell.
                if (!f.getName().endsWith("txt")) {
                    localPaths.add(f.getAbsolutePath());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds greetingsData from the catalogue. If a key is missing, getInt or getString throws and
     * the object stays as filled so far. For example, without "height" it keeps only the width.
     */
    private void parseGreetings(JSONObject jsonFile, JSONArray jsonArray) {
        try {
            greetingsData = new ImageSelection();
            greetingsData.setWidth(jsonFile.getInt("width"));
            greetingsData.setHeight(jsonFile.getInt("height"));
            greetingsData.setVersionNumber(jsonFile.getInt("version_number"));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                // Image and icon links are appended in pairs, so index i in one list matches index
                // i in the other.
                greetingsData.addImageLink(object.getString("image_link"));
                greetingsData.addIconLink(object.getString("icon_link"));

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs each icon link with the image link at the same index. If two entries share an icon
     * link, the later one's image link wins.
     */
    private void mapLinks() {
        try {

            ArrayList<String> imageLinks = greetingsData.getImageLinks();
            ArrayList<String> iconLinks = greetingsData.getIconLinks();
            for (int i = 0; i < imageLinks.size(); i++) {
                linkMap.put(iconLinks.get(i), imageLinks.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds localPaths in catalogue order when catalogue links exist. Each entry becomes the
     * downloaded file if the folder holds one with the same name, otherwise its icon link. With no
     * catalogue, the sorted folder files are used instead.
     */
    private void loadLocalImages() {
        try {
            localPaths.clear();
            File f = new File(folderPath);
            if (!f.exists()) {
                f.mkdirs();
            }
            File[] files = f.listFiles();

            if (files != null && files.length > 0) {

                if (greetingsData != null) {
                    ArrayList<String> imageLinks = greetingsData.getImageLinks();
                    ArrayList<String> iconLinks = greetingsData.getIconLinks();
                    boolean isDownloaded = false;
                    if (imageLinks.size() > 0) {

                        for (int k = 0; k < imageLinks.size(); k++) {
                            // For example, ".../images/cake.jpg" gives "cake.jpg", the same name
                            // downloadImage saved under.
                            String fileName = imageLinks.get(k).substring(imageLinks.get(k).lastIndexOf("/") + 1);
                            for (File file : files) {

                                if (fileName.equals(file.getName())) {

                                    isDownloaded = true;

                                    localPaths.add(file.getAbsolutePath());

                                    break;
                                }
                            }
                            // Not on disk yet, so the cell shows the remote icon and is downloaded
                            // when tapped.
                            if (!isDownloaded) {

                                localPaths.add(iconLinks.get(k));
                            }

                            // Reset for each catalogue entry, so one match doesn't mark the next
                            // entry as downloaded.
                            isDownloaded = false;
                        }
                    } else {

                        // The catalogue has no links, so the folder's own files are shown.
                        sortLocalFiles(files);
                    }

                } else {

                    sortLocalFiles(files);
                }
            } else {
                // The folder is empty, so every catalogue entry appears as a remote icon to
                // download.
                if (greetingsData != null) {
                    ArrayList<String> iconLinks = greetingsData.getIconLinks();
                    if (iconLinks.size() > 0) {
                        localPaths.addAll(iconLinks);
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Runs on the io scheduler through startLoading's map. It prepares ad sizes, folder paths and
     * the catalogue, builds items with ad slots and the adapter, then starts ad loading. The
     * argument is the empty item from createSource.
     */
    private String loadData(String string) {
        try {
            // Margins and heights go through dpToPx, so an ad row is 300dp tall on every screen
            // density.
            adLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(300, requireActivity()));
            // AD
            int left = dpToPx(10, requireActivity());
            int top = dpToPx(15, requireActivity());
            int right = dpToPx(10, requireActivity());
            int bottom = dpToPx(15, requireActivity());
            adLayoutParams.setMargins(left, top, right, bottom);

            // Empty ad slots shrink to 100dp until an ad arrives.
            placeholderLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(100, requireActivity()));
            // Downloads and the birthday.txt catalogue share this folder, so loadLocalImages can
            // match catalogue names to saved files.
            folderPath = EditorResources.getStorageDirectory(requireActivity()) + "/NameArt/.Birthday Greetings";
            String jsonPath = EditorResources.getStorageDirectory(requireActivity()) + "/NameArt/.Birthday Greetings/birthday.txt";
            imageSize = getResources().getDisplayMetrics().widthPixels / 2;

            File f = new File(folderPath);
            if (!f.exists()) {
                f.mkdirs();
            }
            File jsonFile = new File(jsonPath);
            // Without the catalogue file, or when it fails to parse, greetingsData keeps any value
            // restored in onCreateView.
            if (jsonFile.exists()) {
                JSONObject jsonObject = readJsonFile(jsonFile);
                JSONArray jsonArray;
                if (jsonObject != null) {
                    jsonArray = null;
                    try {

                        // "data" is the array of entries, each with "image_link" and "icon_link".
                        jsonArray = jsonObject.getJSONArray("data");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jsonArray != null) {

                        parseGreetings(jsonObject, jsonArray);
                    }

                }
            }
            // Cleared before refilling, so a reload doesn't duplicate cells.
            items.clear();
            if (greetingsData != null) {
                // Must run before any download, because downloadImage turns a cell's icon link
                // into a URL through linkMap.
                mapLinks();
            }

            loadLocalImages();
            if (restartRequested) {
                adapter = new StickerAdapter("downloaded_latest");
            } else {
                adapter = new StickerAdapter("downloaded_previously");
            }

            adLoader = NameArtApplication.getInstance().getAdHelper().getAdManager();
            if (adLoader != null) {

                // The AdManager's current ad fills each slot until addNativeAd replaces it with
                // one loaded for that slot.
                currentAd = adLoader.getNativeAd();
            }

            items.addAll(localPaths);
            // Every ninth cell holds an ad
            for (int i = 8; i < items.size(); i = i + 9) {
                // Each insert shifts later photos right, so slots fall at 8, 17, 26 and so on.
                // With 20 photos, ads go in at 8 and 17, giving 22 items, and the loop stops at
                // 26.
                adPositions.add(i);
                items.add(i, currentAd);
            }

            // The restart intent carries the tapped index, and the grid is scrolled to one before
            // it. For example, 12 scrolls to 11.
            if (restartRequested) {
                recyclerView.scrollToPosition(scrollPosition - 1);
                restartRequested = false;
            }
            // Ads are requested only with a connection. Otherwise slots keep the AdManager's ad or
            // show the placeholder.
            if (NetworkUtils.isConnected(requireActivity())) {
                loadAds();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Shows the progress bar on subscribe, runs loadData on the io scheduler, then on the main
     * thread hides the bar and attaches the grid. The subscription is held in disposables so
     * onDestroyView can cancel it.
     */
    private void startLoading() {

        disposables.add(createSource()
                .map(this::loadData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<String>() {

                    // Fires after loadData has finished, so the adapter and items are ready before
                    // setupGrid uses them.
                    @Override
                    public void onComplete() {
                        try {
                            progressBar.setVisibility(View.GONE);
                            setupGrid();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void onStart() {
                        super.onStart();
                        progressBar.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    @SuppressLint("ClickableViewAccessibility")
                    public void onNext(String model
                    ) {

                    }
                }));


    }

    /**
     * Sets downloadDir, which downloadImage writes into, then starts the download if the device is
     * online.
     */
    private void downloadSelected() {
        try {

            downloadDir = new File(folderPath);
            if (!downloadDir.exists()) {
                //noinspection ResultOfMethodCallIgnored
                downloadDir.mkdirs();
            }
            if (NetworkUtils.isConnected(requireActivity())) {
                downloadImage();
            } else {
                Toast.makeText(requireActivity(), "No Internet", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts ad slots at or before the given grid index. adPositions is ascending, so the loop
     * stops at the first slot past it. With slots 8 and 17, index 20 gives 2 and index 5 gives 0.
     */
    private int countAdsBefore(int position) {
        int count = 0;
        if (adPositions.size() > 0) {
            while (count < adPositions.size() && position >= adPositions.get(count)) {
                count++;
            }
        }
        return count;
    }


    // Single empty item that triggers loadData
    private static Observable<String> createSource() {
        return Observable.just("");
    }

    /**
     * Plain factory. All state is loaded in onCreateView.
     */
    public static BirthdayFragment newInstance() {
        return new
                BirthdayFragment();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        try {

            // Read back in onCreateView, together with the layout state under "rPosition", when
            // the fragment is recreated.
            outState.putInt("selectedPosition", selectedPosition);
            outState.putBoolean("isResultProcessStarted", resultProcessStarted);
            // "isActivityResult" is written only while a result process has started.
            if (resultProcessStarted) {
                outState.putBoolean("isActivityResult", true);
            }
            if (recyclerView.getLayoutManager() != null) {
                outState.putParcelable("rPosition", recyclerView.getLayoutManager().onSaveInstanceState());
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Scales by densityDpi relative to DENSITY_DEFAULT (160) and truncates. For example, 300dp at
     * 480dpi gives 300 × 3 = 900 px, and 15dp at 240dpi gives 22 px.
     */
    public int dpToPx(float dp, Context context) {
        float density = context.getResources().getDisplayMetrics().densityDpi;
        float px = dp * (density / DisplayMetrics.DENSITY_DEFAULT);
        return (int) px;
    }

    /**
     * Joins the catalogue's lines without separators and parses the result. Any read or parse
     * error returns null, which loadData treats as no catalogue.
     */
    private JSONObject readJsonFile(File jsonFile) {
        try {
            StringBuilder json = new StringBuilder();
            FileInputStream fis = new FileInputStream(jsonFile);
            DataInputStream in = new DataInputStream(fis);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = br.readLine()) != null) {
                json.append(line);
            }
            in.close();
            return new JSONObject(json.toString());
        } catch (Exception e) {

            e.printStackTrace();
            return null;
        }


    }

    /**
     * State comes from the saved bundle when the fragment is recreated. On a fresh start it comes
     * from the activity intent, which carries the restart extras written in onPostExecute. Views
     * and the download indicator are then set up and loading starts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.backgrounds_fragment,
                container, false);
        try {

            if (savedInstanceState != null) {
                greetingsData = savedInstanceState.getParcelable("greetingsData");
                selectedPosition = savedInstanceState.getInt("selectedPosition");
                savedLayoutState = savedInstanceState.getParcelable("rPosition");
                resultProcessStarted = savedInstanceState.getBoolean("isResultProcessStarted", false);

            } else {
                Bundle data = requireActivity().getIntent().getExtras();
                if (data != null) {
                    // "restart" is set only by the relaunch in onPostExecute. Only then does the
                    // intent carry the catalogue and layout state.
                    restartRequested = data.getBoolean("restart", false);
                    if (restartRequested) {
                        greetingsData = data.getParcelable("greetingsData");
                        savedLayoutState = data.getParcelable("rPosition");
                    }
                    // Read even without a restart, but loadData uses it only when restartRequested
                    // is true.
                    scrollPosition = data.getInt("scrollPosition", 0);

                }

            }
            progressBar = rootView.findViewById(R.id.progress_bar);
            // The blocking spinner that downloadImage shows and onPostExecute dismisses. It can't
            // be cancelled, so the user waits for the download to finish.
            downloadIndicator = ImageDownloader.create(requireContext())
                    .setStyle(ImageDownloader.ProgressStyle.SPIN_INDETERMINATE)
                    .setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.white))
                    .setDimAmount(0.5f)
                    .setCornerRadius(2f)
                    .setCancellable(false)
                    .setLabel("Downloading Frame...", getResources().getColor(R.color.grey_600))
                    .setAnimationSpeed(2);
            // Must be set before startLoading, because loadData can scroll it and setupGrid
            // attaches the adapter to it.
            recyclerView = rootView.findViewById(R.id.crowns_gridview);

            // onDestroyView left null here; a view made again gets a fresh one.
            disposables = new CompositeDisposable();
            startLoading();


        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * Cancels any pending load and releases ad resources. disposables is then left null, which
     * onPostExecute reads as the signal to relaunch the activity.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            disposables.dispose();
            disposables = null;
            if (adLoader != null) {

                // The ads loaded for the slots are released, except the last one loaded, which
                // the AdManager keeps for the next screen.
                for (NativeAd ad : loadedAds) {
                    // Identity comparison, so the ad the AdManager still returns is kept alive for
                    // it and every other slot ad is destroyed.
                    if (ad != adLoader.getNativeAd()) {
                        ad.destroy();
                    }
                }
                loadedAds.clear();
                adLoader = null;

            }
            // Only the last inflated ad view is held in this field, so only it is destroyed here.
            if (nativeAdView != null) {
                nativeAdView.destroy();
                nativeAdView = null;
            }
            if (currentAd != null) {
                currentAd = null;
            }
            if (secondAd != null) {
                secondAd = null;
            }
            if (thirdAd != null) {
                thirdAd = null;
            }
            if (fourthAd != null) {
                fourthAd = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
