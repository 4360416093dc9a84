/*
 * Builds and shows a two-column grid of background images to pick from, mixing bundled drawable
 * ids, remote image URLs or their downloaded copies, and native ad slots. onCreateView restores
 * state and subscribes an RxJava chain whose setupLayout fills imageItems off the main thread; its
 * onComplete then builds the grid in setupGrid. Tapping a remote item downloads it into the art
 * folder and swaps the URL in the list for the local path, while tapping any other item hands it
 * on through selectImage and finishes the activity. imageItems and adPositions are shared by the
 * adapter, the span lookup and the click code, so item indexes and ad indexes must stay in step.
 * Ads that load later replace their slot by index through onNativeAdLoaded.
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

import ads.AdManager;
import com.bumptech.glide.Glide;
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
 * Grid screen state lives in the fields below; setupLayout must run before setupGrid, because the
 * adapter, layout params and imageSize are all created there.
 */
public class BackgroundsFragment extends Fragment {
  /**
   * Side of each square image tile in pixels, set in setupLayout to half the screen width so two
   * tiles fill a row.
   */
  private int imageSize;
  private ImageDownloader imageDownloader;
  private File artFolder;
  /**
   * Index of the tapped item: the raw list index for remote items, or the index minus the ad slots
   * before it for other items; sent as the "sticker" extra and kept in saved state.
   */
  private int selectedPosition;
  /**
   * Set from the "restart" intent extra only when there is no saved state; setupLayout then
   * scrolls to scrollPosition and clears it.
   */
  private boolean restartRequested;
  private boolean resultProcessStarted;
  /**
   * Grid scroll state from saved state or from the restart intent; setupGrid applies it before
   * attaching the adapter.
   */
  private Parcelable recyclerState;
  private SpinView progressBar;
  /**
   * Mixed list behind the adapter: Integer drawable ids, String file paths or URLs, and a NativeAd
   * or null at each index in adPositions.
   */
  private final ArrayList<Object> imageItems = new ArrayList<>();
  private Integer[] stickerImages;
  private GridLayoutManager gridLayoutManager;
  private ImageAdapter adapter;
  private RecyclerView recyclerView;
  private int scrollPosition;
  /**
   * Set to null by onDestroyView and recreated in onCreateView; a pending download checks for null
   * to learn that the view is gone.
   */
  private CompositeDisposable compositeDisposable = new CompositeDisposable();
  /**
   * In setupLayout this holds the preloaded ad placed into every slot; onBindViewHolder later
   * reuses it for the ad of the slot being bound.
   */
  private NativeAd nativeAd;
  private AdManager nativeAdLoader;
  private NativeAdView adView;
  /**
   * Ascending indexes of ad slots in imageItems; view type, span size and countAdsBefore all read
   * it.
   */
  private final ArrayList<Integer> adPositions = new ArrayList<>();
  private final ArrayList<NativeAd> loadedNativeAds = new ArrayList<>();
  private RelativeLayout.LayoutParams adLayoutParams;
  private RelativeLayout.LayoutParams placeholderLayoutParams;
  private String artFolderPath;
  /**
   * Maps each entry of frameUrls, which is the string shown in the list, to the entry of
   * frameUrlsCopy at the same index, which is what gets downloaded.
   */
  private final HashMap<String, String> downloadUrls = new HashMap<>();
  /**
   * One entry per remote frame: the local file if already downloaded, otherwise the URL; appended
   * after the bundled ids.
   */
  private final ArrayList<String> localImagePaths = new ArrayList<>();
  private NativeAd nativeAdSecond;
  private NativeAd nativeAdThird;
  private NativeAd nativeAdFourth;

  /**
   * Downloads the remote item at selectedPosition into artFolder on a background task while the
   * blocking dialog shows. The background step returns "absolutePath:index", or null on any
   * failure, and onPostExecute either restarts the activity or puts the local path into the list.
   * startDownload must run first, since it sets artFolder.
   */
  private void downloadSelectedFrame() {
    try {
      if (imageDownloader != null)
        if (!imageDownloader.isShowing()) {
          imageDownloader.show();
        }
      AsyncRunner.execute(new AsyncRunner.AsyncCallback<String>() {
        @Override
        public void onPreExecute() {
          super.onPreExecute();
        }

        @Override
        public String doInBackground() {
          InputStream input = null;
          FileOutputStream fileOutputStream = null;
          HttpURLConnection connection = null;
          File file = null;
          try {
            // Read once at the start of the background work, so the returned index names the item
            // this download was started for.
            int selectedIndex = selectedPosition;
            URL imagePath =
                    new URL(downloadUrls.get(imageItems.get(selectedPosition).toString()));
            String path = imagePath.getPath();
            // The substring keeps the leading slash, so a path "/a/b.jpg" gives "/b.jpg", and
            // File(artFolder, "/b.jpg") still resolves to a file named b.jpg inside artFolder.
            String imageName =
                    path != null ? path.substring(path.lastIndexOf('/')) : null;
            if (imageName != null) {
              file = new File(artFolder, imageName);
            } else {
              file = null;
            }
            int bytesRead;
            connection = (HttpURLConnection) imagePath.openConnection();
            connection.setDoInput(true);
            connection.connect();

            input = connection.getInputStream();
            if (file != null) {
              fileOutputStream = new FileOutputStream(file);
            } else {
              fileOutputStream = null;
            }
            // The body is copied in 4 KB chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[4096];
            while ((bytesRead = input.read(buffer)) != -1) {
              fileOutputStream.write(buffer, 0, bytesRead);
            }
            if (fileOutputStream != null) {
              fileOutputStream.flush();
              fileOutputStream.close();
            }
            if (file != null) {
              new MediaScanner(requireActivity(), file.getAbsolutePath());
            }
            if (file != null) {
              // Index rides along with the path, for example "/dir/b.jpg:12", and onPostExecute
              // splits it on ':' into path and list index.
              return file.getAbsolutePath() + ":" + selectedIndex;
            } else {
              return null;
            }
          } catch (Exception e) {
            e.printStackTrace();
            // A copy cut short is removed, so the folder never lists it as downloaded.
            if (fileOutputStream != null) {
              file.delete();
            }
          } finally {
            // Each resource is released on success and on failure alike.
            if (input != null) {
              try {
                input.close();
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
            if (connection != null) {
              connection.disconnect();
            }
          }
          // Reached only after an exception, so the caller sees null and shows the error toast.
          return null;
        }

        @Override
        public void onPostExecute(String imagePath) {
          try {
            if (imageDownloader != null) {
              if (imageDownloader.isShowing()) {
                imageDownloader.dismiss();
              }
            }
            // The view was destroyed meanwhile: restart the activity at the same place.
            if (compositeDisposable == null) {
              try {
                Bundle mBundleRecyclerViewState = new Bundle();
                // Scroll state goes under "rPosition" and the index under "scrollPosition" with
                // "restart" true; onCreateView reads these back when the activity starts again
                // without saved state.
                Parcelable mListState = gridLayoutManager.onSaveInstanceState();
                mBundleRecyclerViewState.putParcelable("rPosition", mListState);
                Intent intent = requireActivity().getIntent();
                intent.putExtra("restart", true);
                intent.putExtra("scrollPosition", selectedPosition);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtras(mBundleRecyclerViewState);
                requireActivity().finish();
                startActivity(intent);
              } catch (Exception e) {
                e.printStackTrace();
              }
            } else {
              if (imagePath != null) {
                try {
                  // Worked case: "/dir/b.jpg:12" gives path "/dir/b.jpg" and index 12.
                  String[] parts = imagePath.split(":");
                  String path = parts[0];
                  int index = Integer.parseInt(parts[1]);
                  // The old highlight is cleared and redrawn before the new one is set, so at most
                  // one tile shows the new badge.
                  int previousSelectedPosition = adapter.getSelectedPosition();
                  if (adapter.getSelectedPosition() > -1) {
                    adapter.setSelectedPosition(-1);
                    adapter.notifyItemChanged(previousSelectedPosition);
                  }
                  // notifyItemChanged only schedules a rebind, so the path set on the next line is
                  // what the rebound tile shows; without "https" it binds as the highlighted local
                  // item and later taps go to selectImage.
                  adapter.setSelectedPosition(index);
                  imageItems.set(index, path);
                } catch (NumberFormatException e) {
                  e.printStackTrace();
                }
              } else {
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
   * Asks for one native ad per slot index; each result arrives through onNativeAdLoaded with the
   * index it was requested for.
   */
  private void loadNativeAds() {
    try {
      for (int p = 0; p < adPositions.size(); p++) {
        NameArtApplication.getInstance().getAdHelper().loadNativeAd(adPositions.get(p), getString(R.string.native_ad_unit), (ad, position) -> onNativeAdLoaded(ad, position));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Two view types: 1 for indexes in adPositions, 0 for images; highlightedPosition -1 means no
   * tile carries the new badge.
   */
  private class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private int highlightedPosition = -1;
    private ImageViewHolder currentHolder;

    @SuppressLint("InflateParams")
    ImageAdapter(String action) {
    }

    /**
     * This hides the new badge on the tapped holder.
     */
    private void onItemClick(RecyclerView.ViewHolder holder, int position, View v) {
      // The current adapter position indexes imageItems, while position is the index captured when
      // the tile was bound.
      int adapterPosition = holder.getAdapterPosition();
      try {
        if (((ImageViewHolder) holder).newCard.getVisibility() == View.VISIBLE) {
          ((ImageViewHolder) holder).newCard.setVisibility(View.GONE);
        }
        // Only remote items contain "https"; an Integer id or a local path does not, so those go
        // straight to selectImage.
        if (imageItems.get(adapterPosition).toString().contains("https")) {
          selectedPosition = adapterPosition;
          if (NetworkUtils.isConnected(requireActivity())) {
            startDownload();
          } else {
            Toast.makeText(requireActivity(), "No Internet", Toast.LENGTH_SHORT).show();
          }
        } else {
          try {
            // Worked case: with slots at 8 and 17, a tap at position 10 counts one ad before it,
            // so selectedPosition becomes 9.
            int adsBefore = countAdsBefore(position);
            selectedPosition = position - adsBefore;
          } catch (ActivityNotFoundException exception) {
            selectImage(adapterPosition);
            exception.printStackTrace();
            return;
          }
          selectImage(adapterPosition);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    /**
     * Passing -1 clears the highlight; the highlighted position is also the one onPostExecute
     * reads back to unmark the old tile.
     */
    public void setSelectedPosition(int position) {
      try {
        highlightedPosition = position;
        notifyItemChanged(position);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      RecyclerView.ViewHolder viewHolder;
      // Ad layouts are inflated without a parent, and onBindViewHolder sets their container's
      // layout params explicitly.
      if (viewType == 1) {
        View v = getLayoutInflater().inflate(R.layout.grid_ad_view1, null, false);
        viewHolder = new AdViewHolder(v);
      } else {
        View v = getLayoutInflater().inflate(R.layout.sticker_gridview_item, parent, false);
        viewHolder = new ImageViewHolder(v);
      }
      return viewHolder;
    }

    @Override
    public int getItemCount() {
      return imageItems.size();
    }

    @Override
    public int getItemViewType(int position) {
      if (adPositions.contains(position)) {
        return 1;
      } else {
        return 0;
      }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // An ad slot gets a newly inflated ad layout on every bind; the container is emptied first
      // so a recycled holder never shows two ads.
      if (getItemViewType(holder.getAdapterPosition()) == 1) {
        try {
          AdViewHolder adViewHolder = (AdViewHolder) holder;
          View v = getLayoutInflater().inflate(R.layout.ad_unified, null);
          adView = v.findViewById(R.id.ad);
          try {
            nativeAd = (NativeAd) imageItems.get(holder.getAdapterPosition());
          } catch (ClassCastException ex) {
            ex.printStackTrace();
          }
          if (nativeAd != null) {
            try {
              NameArtApplication.getInstance().getAdHelper().populateNativeAdView(nativeAd, adView, false);
              adViewHolder.adContainer.removeAllViews();
              if (v.getParent() != null) {
                ViewGroup parent = ((ViewGroup) v.getParent());
                parent.removeView(v);
              }
              adViewHolder.adContainer.addView(v);
              adViewHolder.adContainer.setLayoutParams(adLayoutParams);
              adViewHolder.adContainer.invalidate();
            } catch (Exception x) {
              x.printStackTrace();
            }
          } else {
            // A slot whose item is null, meaning no ad yet, gets the shorter placeholder height
            // instead of the full ad height.
            adViewHolder.adContainer.setLayoutParams(placeholderLayoutParams);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        try {
          FrameLayout.LayoutParams layoutParams;
          currentHolder = (ImageViewHolder) holder;
          // Tiles are square at half the screen width, matching the two-column grid.
          layoutParams = new FrameLayout.LayoutParams(imageSize, imageSize);

          currentHolder.container.setLayoutParams(layoutParams);

          // Three cases: remote items show the download icon, the highlighted local item shows the
          // new badge, and all others show neither.
          if (imageItems.get(holder.getAdapterPosition()).toString().contains("https")) {
            Glide.with(requireActivity()).load(imageItems.get(holder.getAdapterPosition())).placeholder(R.drawable.loading).into(currentHolder.image);
            currentHolder.downloadIcon.setVisibility(View.VISIBLE);
            currentHolder.newCard.setVisibility(View.GONE);
          } else if (position == highlightedPosition) {
            Glide.with(requireActivity()).load(imageItems.get(highlightedPosition)).placeholder(R.drawable.loading).into(currentHolder.image);
            currentHolder.newCard.setVisibility(View.VISIBLE);
            currentHolder.downloadIcon.setVisibility(View.GONE);
          } else {
            Glide.with(requireActivity()).load(imageItems.get(holder.getAdapterPosition())).placeholder(R.drawable.loading).into(currentHolder.image);
            currentHolder.newCard.setVisibility(View.GONE);
            currentHolder.downloadIcon.setVisibility(View.GONE);
          }
          // The listener captures the bind-time position; onItemClick reads the current adapter
          // position as well.
          currentHolder.image.setOnClickListener(v -> onItemClick(holder, position, v));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

    }

    /**
     * Holds the image, its sized container, the download icon and the new badge of one image tile.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder {
      private final ImageView image;
      private final LinearLayout container;
      private final ImageView downloadIcon;
      private final CardView newCard;

      ImageViewHolder(View view) {
        super(view);
        image = view.findViewById(R.id.iv_gridview_sticker_item);
        container = view.findViewById(R.id.rl_grid_item);
        downloadIcon = view.findViewById(R.id.download_ic);
        newCard = view.findViewById(R.id.new_card_view);
      }
    }

    /**
     * Read by onPostExecute to unmark the previous tile before marking the new one.
     */
    public int getSelectedPosition() {
      return highlightedPosition;
    }
  }

  /**
   * Wraps the frame layout into which onBindViewHolder places the inflated ad view.
   */
  public static class AdViewHolder extends RecyclerView.ViewHolder {
    private final FrameLayout adContainer;

    AdViewHolder(View view) {
      super(view);
      adContainer = view.findViewById(R.id.popup_adplaceholder);
    }
  }

  /**
   * 24 bundled drawable ids that always form the start of imageItems, ahead of the remote entries.
   */
  private final Integer[] frameDrawables = {
          R.drawable.green_blue_colors_water_painting,
          R.drawable.multi_color_shades_painting_background,
          R.drawable.red_green_yellow_colors_oil_painting,
          R.drawable.orange_color_water_marks_background,
          R.drawable.blue_purple_gradient_paint_background,
          R.drawable.green_light_green_water_painting_background,
          R.drawable.blue_red_colors_brush_painting_background,
          R.drawable.bule_color_painting,
          R.drawable.dark_green_water_painting_background,
          R.drawable.blue_purple_painting_splash_marks_background,
          R.drawable.pink_brush_painting_background,
          R.drawable.blue_pink_water_paint_background,
          R.drawable.green_shades_brush_painting_background,
          R.drawable.blue_purple_brush_painting_background,
          R.drawable.blue_pink_painting_background,
          R.drawable.yellow_green_paint_background,
          R.drawable.blue_gradient_background,
          R.drawable.red_painitng_background,
          R.drawable.green_shades_water_paint_background,
          R.drawable.purple_color_paper_paint_background,
          R.drawable.multi_gradient_colors_paint_background,
          R.drawable.blue_water_paint_background,
          R.drawable.blue_green_purple_water_paint_background,
          R.drawable.blue_red_paint_background};
  /**
   * Shown in the list for frames not yet downloaded and used as the keys of downloadUrls; pairs by
   * index with frameUrlsCopy.
   */
  private final String[] frameUrls = {
          "https://frames.example/images/25.jpg",
          "https://frames.example/images/26.jpg",
          "https://frames.example/images/27.jpg",
          "https://frames.example/images/28.jpg",
          "https://frames.example/images/29.jpg",
          "https://frames.example/images/30.jpg",
          "https://frames.example/images/31.jpg",
          "https://frames.example/images/32.jpg",
          "https://frames.example/images/33.jpg",
          "https://frames.example/images/34.jpg",
          "https://frames.example/images/35.jpg",
          "https://frames.example/images/36.jpg",
          "https://frames.example/images/37.jpg",
          "https://frames.example/images/38.jpg",
          "https://frames.example/images/39.jpg",
          "https://frames.example/images/40.jpg",
          "https://frames.example/images/41.jpg",
          "https://frames.example/images/42.jpg"};

  /**
   * Download sources; their last path segment is compared with file names in the art folder, and
   * fillUrlMap indexes frameUrls by this array's length, so both must have the same count.
   */
  private final String[] frameUrlsCopy = {
          "https://frames.example/images/25.jpg",
          "https://frames.example/images/26.jpg",
          "https://frames.example/images/27.jpg",
          "https://frames.example/images/28.jpg",
          "https://frames.example/images/29.jpg",
          "https://frames.example/images/30.jpg",
          "https://frames.example/images/31.jpg",
          "https://frames.example/images/32.jpg",
          "https://frames.example/images/33.jpg",
          "https://frames.example/images/34.jpg",
          "https://frames.example/images/35.jpg",
          "https://frames.example/images/36.jpg",
          "https://frames.example/images/37.jpg",
          "https://frames.example/images/38.jpg",
          "https://frames.example/images/39.jpg",
          "https://frames.example/images/40.jpg",
          "https://frames.example/images/41.jpg",
          "https://frames.example/images/42.jpg",
  };

  /**
   * Keeps and shows the ad only while the activity is neither destroyed, finishing nor changing
   * configuration; otherwise the ad is destroyed at once and the slot keeps its current item.
   */
  private void onNativeAdLoaded(NativeAd ad, int position) {
    try {
      if (!requireActivity().isDestroyed() && !requireActivity().isFinishing() && !requireActivity().isChangingConfigurations()) {
        loadedNativeAds.add(ad);
        imageItems.set(position, loadedNativeAds.get(loadedNativeAds.size() - 1));
        adapter.notifyItemChanged(position);
      } else {
        ad.destroy();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Adds every file not ending in "txt", in FileComparators.FILE_ORDER order, to localImagePaths.
   */
  private void collectImageFiles(File[] mapFiles) {
    try {
      Arrays.sort(mapFiles, FileComparators.FILE_ORDER);
      for (File file : mapFiles) {
        if (!file.getName().endsWith("txt")) {
          localImagePaths.add(file.getAbsolutePath());
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Pairs entries by index, so the shown string at index i leads to the download source at index
   * i.
   */
  private void fillUrlMap() {
    try {
      for (int i = 0; i < frameUrlsCopy.length; i++) {
        downloadUrls.put(frameUrls[i], frameUrlsCopy[i]);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * For each remote frame, adds the downloaded file when the folder holds a file named like the
   * URL's last segment, otherwise the URL itself. Worked case: "a/b/30.jpg" gives "30.jpg", and a
   * file 30.jpg in the folder is used in place of the URL. With frameUrlsCopy non-empty, the
   * second branch is not taken, so 18 entries result either way.
   */
  private void loadImageList() {
    try {
      localImagePaths.clear();
      File artFolder = new File(artFolderPath);
      if (!artFolder.exists()) {
        artFolder.mkdirs();
      }
      File[] mapFiles = artFolder.listFiles();
      if (mapFiles != null && mapFiles.length > 0 && frameUrlsCopy.length > 0) {
        boolean mapSucceeded = false;
        for (int j = 0; j < frameUrlsCopy.length; j++) {
          String frameUrl = frameUrlsCopy[j];
          String artUrl = frameUrl.substring(frameUrl.lastIndexOf("/") + 1);
          for (File art : mapFiles) {
            String artName = art.getName();
            if (artUrl.equals(artName)) {
              String artPath = art.getAbsolutePath();
              localImagePaths.add(artPath);
              mapSucceeded = true;
              break;
            }
          }
          // The flag is reset after each frame so a match for one frame never hides a missing file
          // for the next.
          if (!mapSucceeded) {
            localImagePaths.add(frameUrls[j]);
          } else {
            mapSucceeded = false;
          }
        }
      } else if (mapFiles != null && mapFiles.length > 0) {
        collectImageFiles(mapFiles);
      } else if (frameUrls.length > 0) {
        Collections.addAll(localImagePaths, frameUrls);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Runs inside the RxJava map on the io scheduler and builds all data the grid needs; the
   * returned empty string is ignored by onNext.
   */
  private String setupLayout(String str) {
    try {
      stickerImages = frameDrawables;
      // dpToPx(300) at 480 dpi is 300 * 480 / 160 = 900 px of ad height.
      adLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(300, requireActivity()));
      int mSide = dpToPx(10, requireActivity());
      int mEdge = dpToPx(15, requireActivity());
      adLayoutParams.setMargins(mSide, mEdge, mSide, mEdge);
      placeholderLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(100, requireActivity()));
      artFolderPath = EditorResources.getStorageDirectory(requireActivity()) + "/NameArt/.Art Frames";
      // A 1080 px wide screen gives 540 px tiles, two per row.
      imageSize = getResources().getDisplayMetrics().widthPixels / 2;
      File artFolder = new File(artFolderPath);
      if (!artFolder.exists()) {
        artFolder.mkdirs();
      }
      fillUrlMap();
      loadImageList();
      // Cleared before filling so a second run does not duplicate the list.
      imageItems.clear();
      if (stickerImages != null) {
        imageItems.addAll(Arrays.asList(stickerImages));
      }
      if (restartRequested) {
        adapter = new ImageAdapter("downloaded_latest");
      } else {
        adapter = new ImageAdapter("downloaded_previously");
      }
      nativeAdLoader = NameArtApplication.getInstance().getAdHelper().getAdManager();
      if (nativeAdLoader != null) {
        // The preloaded ad, possibly null, goes into every slot until per-slot ads arrive.
        nativeAd = nativeAdLoader.getNativeAd();
      }
      // With 24 ids plus 18 remote entries the list has 42 items; the loop below inserts slots at
      // 8, 17, 26, 35 and 44, and since each insert grows the list the bound is checked again,
      // ending at 47 items.
      imageItems.addAll(localImagePaths);
      // An ad slot follows every eight items.
      for (int i = 8; i < imageItems.size(); i += 9) {
        adPositions.add(i);
        imageItems.add(i, nativeAd);
      }
      if (restartRequested) {
        // scrollPosition is the index saved by onPostExecute before the restart.
        recyclerView.scrollToPosition(scrollPosition - 1);
        restartRequested = false;
      }
      // Without a connection no per-slot ads are requested, so slots keep the preloaded ad or the
      // placeholder height.
      if (NetworkUtils.isConnected(requireActivity())) {
        loadNativeAds();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }

  /**
   * The spinner shows on subscribe; since the source emits a single item, onComplete follows it
   * and hides the spinner before building the grid.
   */
  private void subscribeImages() {
    compositeDisposable.add(createImageSource().map(this::setupLayout).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<String>() {
      @Override
      protected void onStart() {
        super.onStart();
        try {
          progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      @SuppressLint("ClickableViewAccessibility")
      public void onNext(String mainLayout) {

      }

      @Override
      public void onError(Throwable e) {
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

  public static BackgroundsFragment newInstance() {
    return new BackgroundsFragment();
  }

  /**
   * Sets artFolder, which downloadSelectedFrame writes into, creating the folder when missing.
   */
  private void startDownload() {
    try {
      artFolder = new File(artFolderPath);
      if (!artFolder.exists()) {
        artFolder.mkdirs();
      }
      if (NetworkUtils.isConnected(requireActivity())) {
        downloadSelectedFrame();
      } else {
        Toast.makeText(requireActivity(), "No Internet", Toast.LENGTH_SHORT).show();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * adPositions is ascending, so counting stops at the first slot past the item; a position equal
   * to a slot counts that slot. Worked case: slots 8, 17, 26 and position 20 give 2.
   */
  private int countAdsBefore(int itemPosition) {
    int count = 0;
    if (adPositions.size() > 0) {
      for (int i = 0; i < adPositions.size(); i++) {
        if (itemPosition < adPositions.get(i)) {
          break;
        }
        count++;
      }
    }
    return count;
  }

  /**
   * A single empty string whose only role is to run setupLayout on a background scheduler.
   */
  private static Observable<String> createImageSource() {
    return Observable.just("");
  }

  /**
   * index is the list position of the item. One path starts DesignActivity; the other returns the
   * item as this activity's result. Either way the activity finishes.
   */
  private void selectImage(int index) {
    try {
      if (!BackgroundSelectionActivity.sIsBirthdayVisible) {
        Intent intent = new Intent(requireActivity().getApplicationContext(), DesignActivity.class);
        // Integer items are bundled resource ids and are sent as "selected_image". The others
        // are file paths or URLs and are sent as a string.
        if (imageItems.get(index) instanceof Integer) {
          intent.putExtra("selected_image", (Integer) imageItems.get(index));
        } else {
          intent.putExtra("selected_imagePath", imageItems.get(index).toString());
        }
        intent.putExtra("sticker", selectedPosition);
        startActivity(intent);
      } else {
        Intent intent = new Intent();
        if (imageItems.get(index) instanceof Integer) {
          intent.putExtra("selected_image", (Integer) imageItems.get(index));
        } else {
          intent.putExtra("selected_imagePath", imageItems.get(index).toString());
        }
        intent.putExtra("sticker", selectedPosition);
        requireActivity().setResult(Activity.RESULT_OK, intent);
      }
      requireActivity().finish();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Two columns: image tiles span one and ad slots span both, so each ad takes a full row.
   */
  private void setupGrid() {
    try {
      recyclerView.setHasFixedSize(true);
      gridLayoutManager = new GridLayoutManager(requireContext(), 2);
      gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {

          int viewType = adapter.getItemViewType(position);

          switch (viewType) {
            case 0:
              return 1;
            case 1:
              return 2;
          }

          // getItemViewType returns only 0 or 1, so this fallback is not reached.
          return -1;
        }
      });
      // Restoring before the adapter is attached lets the first layout land at the saved scroll
      // position.
      if (recyclerState != null) {
        gridLayoutManager.onRestoreInstanceState(recyclerState);
      }
      recyclerView.setLayoutManager(gridLayoutManager);
      recyclerView.setAdapter(adapter);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    try {
      // These keys are read back by onCreateView when the fragment is recreated.
      outState.putInt("selectedPosition", selectedPosition);
      outState.putBoolean("isResultProcessStarted", resultProcessStarted);
      if (resultProcessStarted) {
        outState.putBoolean("isActivityResult", true);
      }
      if (recyclerView.getLayoutManager() != null) {
        Parcelable mListState = recyclerView.getLayoutManager().onSaveInstanceState();
        outState.putParcelable("rPosition", mListState);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Scales dp by densityDpi / 160 and truncates, so 10 dp at 420 dpi is 26 px.
   */
  public int dpToPx(float dp, Context context) {
    return (int) (dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
  }

  /**
   * Saved state takes priority; the restart extras in the activity intent are read only on a fresh
   * start. Subscribing here starts the list build that ends in setupGrid.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    View mainLayout = inflater.inflate(R.layout.backgrounds_fragment, container, false);
    try {
      if (savedInstanceState != null) {
        selectedPosition = savedInstanceState.getInt("selectedPosition");
        recyclerState = savedInstanceState.getParcelable("rPosition");
        resultProcessStarted = savedInstanceState.getBoolean("isResultProcessStarted", false);
      } else {
        Bundle rBundle = requireActivity().getIntent().getExtras();
        if (rBundle != null) {
          restartRequested = rBundle.getBoolean("restart", false);
          if (restartRequested) {
            scrollPosition = rBundle.getInt("scrollPosition", 0);
            recyclerState = rBundle.getParcelable("rPosition");
          }
        }
      }
      progressBar = mainLayout.findViewById(R.id.progress_bar);
      imageDownloader = ImageDownloader.create(requireContext())
              .setStyle(ImageDownloader.ProgressStyle.SPIN_INDETERMINATE)
              .setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.white))
              .setDimAmount(0.5f)
              .setCornerRadius(2)
              .setCancellable(false)
              .setLabel("Downloading Frame...", getResources().getColor(R.color.grey_600))
              .setAnimationSpeed(2);
      recyclerView = mainLayout.findViewById(R.id.crowns_gridview);
      // onDestroyView left null here; a view made again gets a fresh one.
      compositeDisposable = new CompositeDisposable();
      subscribeImages();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return mainLayout;
  }

  /**
   * Disposes the list build and nulls compositeDisposable, which a download still running checks
   * in onPostExecute.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    try {
      compositeDisposable.dispose();
      compositeDisposable = null;
      if (nativeAdLoader != null) {
        // The ads loaded for the slots are released, except the last one loaded, which the
        // AdManager keeps for the next screen.
        for (NativeAd ad : loadedNativeAds) {
          if (ad != nativeAdLoader.getNativeAd()) {
            ad.destroy();
          }
        }
        loadedNativeAds.clear();
        nativeAdLoader = null;
      }
      // The ad view is destroyed and all ad references dropped so the screen holds none after its
      // view is gone.
      if (adView != null) {
        adView.destroy();
        adView = null;
      }
      if (nativeAd != null) {
        nativeAd = null;
      }
      if (nativeAdSecond != null) {
        nativeAdSecond = null;
      }
      if (nativeAdThird != null) {
        nativeAdThird = null;
      }
      if (nativeAdFourth != null) {
        nativeAdFourth = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
