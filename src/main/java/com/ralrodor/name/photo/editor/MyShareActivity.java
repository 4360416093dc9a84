/*
 * Shows a shared image or a pager of saved images, shares the current image through ACTION_SEND
 * intents, deletes images and shows a native ad. onCreate reads the state from the saved bundle or
 * the launch intent, and onSaveInstanceState writes it back under the same keys. pagerPosition is
 * shared by the pager listener, the share methods and the full-screen fragment. A delete either
 * finishes at once or goes through a system request (code 40045) that onActivityResult completes.
 * deletedList collects removed items and is handed to the caller when the screen closes.
 */
package com.ralrodor.name.photo.editor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.nativead.NativeAd;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.ralrodor.name.photo.editor.application.NameArtApplication;

import ads.AdManager;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import media.MediaItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

import network.NetworkUtils;

/**
 * Shows either one shared image (isFromShare) or a looping pager over mediaItems, with share
 * buttons, delete, and a native ad. Pager positions are one-based: pager item 1 is mediaItems
 * index 0, so pagerPosition - 1 is the list index of the current image.
 */
public class MyShareActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener,
        ExpandImageFragment.OnCloseListener, ImagePagerAdapter.ExpandListener {
    /**
     * The ad view inside adView; set in onCreate or by AdLoadTask, and destroyed in onDestroy.
     */
    NativeAdView nativeAdView;
    private ArrayList<MediaItem> mediaItems;
    /**
     * The inflated ad_unified layout that showNativeAd puts into the container; AdLoadTask writes
     * it, so it is package-private.
     */
    View adView;
    /**
     * Comes either from the AdManager cache or from AdLoadTask; showNativeAd reads it to fill
     * nativeAdView.
     */
    NativeAd nativeAd;
    private ImageView shareImageView;
    /**
     * Each confirmDelete adds the item before the deletion is known to succeed; a cancelled system
     * request removes it again.
     */
    private final ArrayList<MediaItem> deletedList = new ArrayList<>();
    /**
     * One-based pager item; the indicator listener stores position + 1, and onClosed copies the
     * fragment's last position.
     */
    private int pagerPosition;
    private boolean isFromShare;
    /**
     * Set to "image/png" in onCreate and used as the type of every share intent.
     */
    private String mimeType;
    /**
     * Overwritten by each share method with the result for its own target package.
     */
    private boolean appInstalled;
    private ImagePagerAdapter pagerAdapter;
    private Uri shareUri;
    private LoopingViewPager viewPager;
    private PageIndicatorView pageIndicator;
    private FrameLayout deleteLayout;
    /**
     * Kept across the system delete request so onActivityResult knows which item to remove;
     * cleared once it leaves mediaItems.
     */
    private MediaItem itemToDelete;
    private MediaItem mediaObject;
    private ExpandImageFragment fullScreenFragment;
    /**
     * Saved in the bundle so that onCreate or onComplete can reopen the full-screen fragment after
     * recreation.
     */
    private boolean isFullScreenShown;
    private AdManager adHolder;
    private Dialog deleteDialog;
    private ImageView dialogImage;
    private FrameLayout deleteImageLayout;
    private WeakReference<MyShareActivity> activityRef;
    private WeakReference<ExpandImageFragment.OnCloseListener> listenerRef;
    /**
     * Set to the fragment class name only when a fragment is shown; it is not saved, so after
     * recreation it starts as null.
     */
    private String fragmentTag;
    /**
     * Holds the adapter-loading subscription so onDestroy can dispose it before onComplete binds
     * views.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Non-null while an ad task is pending, which stops requestNativeAd from starting a second
     * one.
     */
    AsyncRunner.AsyncCallback<Boolean> adLoadTask;

    /**
     * Any exception from getPackageInfo, such as NameNotFoundException for a missing package,
     * makes the result false.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            installed = true;
        } catch (Exception e) {
            installed = false;
        }
        return installed;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
    }

    /**
     * Emits one item, so the map in loadMediaAsync runs loadAdapter exactly once; the value itself
     * is ignored.
     */
    private Observable<String> emptyStringSource() {
        return Observable.just("");
    }

    /**
     * Runs after the system delete confirmation. When the deleted item was the last page,
     * showCurrentItem is true and index is 0, so the pager jumps back to the first page, item
     * index + 1 of the one-based pager. An empty list closes the screen after a short delay and
     * returns the deleted items to the caller.
     */
    private void refreshAfterDelete(boolean showCurrentItem, int index) {
        try {
            pagerAdapter.setItems(mediaItems);
            if (showCurrentItem)
                viewPager.setCurrentItem(index + 1);
            // The indicator count is taken from the pager again because the adapter's item count
            // has just changed.
            pageIndicator.setCount(viewPager.getIndicatorCount());

            if (mediaItems.size() == 0) {
                finishDelayed();
            }
            Toast.makeText(this.getApplicationContext(), "Deleted successfully", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bound only in single-image mode, where shareUri, not the list, is the image to expand.
     */
    private void openFullScreen(View view) {
        try {
            showFullScreenFragmentByUri();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler for the dialog's cancel icon; deleteDialog exists only in list mode, and without it
     * the catch absorbs the error.
     */
    private void closeDeleteDialog(View view) {
        try {
            if (deleteDialog.isShowing())
                deleteDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In list mode this shares mediaItems[pagerPosition - 1]. If pagerPosition is still 0, the
     * index is -1, and the outer catch swallows the exception, so nothing is shared.
     */
    private void shareToInstagram(View view) {
        try {
            appInstalled = isAppInstalled("com.instagram.android");
            if (appInstalled) {
                try {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setPackage("com.instagram.android");

                    if (!isFromShare) {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(mediaItems.get(pagerPosition - 1).getUri()));
                    } else {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                    }

                    shareIntent.setType(mimeType);
                    // Lets the receiving app read the content URI passed in EXTRA_STREAM.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(shareIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(this.getApplicationContext(), "Instagram is not currently installed on your phone", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the dialog with a preview of the image to be deleted. The pager item is converted to a
     * list index and clamped to 0, so item 0 or item 1 both preview mediaItems[0].
     */
    private void showDeleteDialog(View v) {
        try {
            deleteImageLayout.setVisibility(View.VISIBLE);

            int listIndex = viewPager.getCurrentItem() - 1;
            if (listIndex < 0) {
                listIndex = 0;
            }

            // Same one-based conversion as confirmDelete, so the preview shows the item that yes
            // would delete.
            Glide.with(activityRef.get())
                    .load(Uri.parse(mediaItems.get(listIndex).getUri()))
                    .into(dialogImage);

            if (!deleteDialog.isShowing())
                deleteDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void goHome(View view) {
        try {
            Intent intent = new Intent(getApplicationContext(), com.ralrodor.name.photo.editor.activity.MainActivity.class);
            // Reuses an existing MainActivity below this one instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.slide_right_out, R.anim.slide_right_in);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the image on the current page. A null sender from MediaFileHelper means the item is
     * removed from the list right here; otherwise the system request 40045 runs and
     * onActivityResult finishes the work.
     */
    private void confirmDelete(View view) {
        try {
            int listIndex = viewPager.getCurrentItem() - 1;

            if (listIndex < 0) {
                listIndex = 0;
            }

            itemToDelete = mediaItems.get(listIndex);
            // Added before the outcome is known; onActivityResult takes it out again if the system
            // request is cancelled.
            deletedList.add(itemToDelete);

            IntentSender sender = MediaFileHelper.deleteImage(activityRef.get(), itemToDelete);
            if (sender == null) {
                try {
                    int index = mediaItems.indexOf(itemToDelete);
                    String path = mediaItems.get(index).getUri();
                    mediaItems.remove(index);

                    // The instance is not kept; constructing it with the removed item's URI is the
                    // whole call.
                    new MediaScanner(activityRef.get(), path);

                    itemToDelete = null;
                    // Deleting the last page wraps to the start: with 3 items on pager item 3,
                    // listIndex is 2; after the removal size is 2, so listIndex becomes 0 and the
                    // pager shows item 1.
                    if (listIndex >= mediaItems.size()) {
                        listIndex = 0;
                    }

                    pagerAdapter.setItems(mediaItems);
                    viewPager.setCurrentItem(listIndex + 1);
                    pageIndicator.setCount(viewPager.getIndicatorCount());
                    Toast.makeText(this.getApplicationContext(), "Deleted successfully", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    startIntentSenderForResult(sender, 40045, null, 0, 0, 0, null);
                } catch (IntentSender.SendIntentException ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs on every path, including after an exception, so the dialog always closes after 100
        // ms.
        new Handler().postDelayed(this::dismissDeleteDialog, 100);

        // Only the direct path can empty the list here; for the system request, refreshAfterDelete
        // makes this check later.
        if (mediaItems.size() == 0) {
            finishDelayed();
        }
    }

    /**
     * Runs from a delayed post, so it checks for null and for showing before dismissing.
     */
    private void dismissDeleteDialog() {
        try {
            if (deleteDialog != null) {
                if (deleteDialog.isShowing())
                    deleteDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler for the dialog's no button; it only closes the dialog, and nothing is added to
     * deletedList.
     */
    private void onDeleteCancelled(View view) {
        try {
            if (deleteDialog.isShowing())
                deleteDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback target of the ad load. If the activity is going away, the new ad is destroyed
     * instead of shown; if a task is already pending, the new ad is ignored.
     */
    private void requestNativeAd(FrameLayout frameLayout, NativeAd loadedAd) {
        try {
            if (!this.isDestroyed() && !this.isFinishing() && !this.isChangingConfigurations()) {
                if (adLoadTask == null) {
                    adLoadTask = new AdLoadTask(this, loadedAd, frameLayout);
                    AsyncRunner.execute(adLoadTask);
                }
            } else {
                loadedAd.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the intent in a chooser even though the package is fixed, and sets no read-grant flag,
     * unlike the Instagram and WhatsApp paths.
     */
    private void shareToFacebook(View view) {
        try {
            appInstalled = isAppInstalled("com.facebook.katana");
            if (appInstalled) {
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    if (!isFromShare) {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(mediaItems.get(pagerPosition - 1).getUri()));
                    } else {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                    }
                    shareIntent.setType(mimeType);
                    shareIntent.setPackage("com.facebook.katana");
                    startActivity(Intent.createChooser(shareIntent, "Share Image"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(this.getApplicationContext(), "Facebook is not currently installed on your phone", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Has no inner try, so a bad index or a failed startActivity falls through to the single outer
     * catch.
     */
    private void shareToWhatsApp(View view) {
        try {
            appInstalled = isAppInstalled("com.whatsapp");

            if (appInstalled) {
                Intent whatsappIntent = new Intent();
                whatsappIntent.setAction(Intent.ACTION_SEND);
                whatsappIntent.setPackage("com.whatsapp");

                if (!isFromShare) {
                    whatsappIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(mediaItems.get(pagerPosition - 1).getUri()));
                } else {
                    whatsappIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                }

                whatsappIntent.setType(mimeType);
                whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(whatsappIntent);

            } else {
                Toast.makeText(this.getApplicationContext(), "WhatsApp is not currently installed on your phone", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like Facebook, sets the package and no read-grant flag, but starts the intent directly
     * without a chooser.
     */
    private void shareToTwitter(View view) {
        try {
            appInstalled = isAppInstalled("com.twitter.android");
            if (appInstalled) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                if (!isFromShare) {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(mediaItems.get(pagerPosition - 1).getUri()));
                } else {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                }
                shareIntent.setType(mimeType);
                shareIntent.setPackage("com.twitter.android");
                startActivity(shareIntent);
            } else {
                Toast.makeText(this.getApplicationContext(), "Twitter is not currently installed on your phone", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets no package and checks no install, so every app that accepts an image/png ACTION_SEND is
     * offered.
     */
    private void shareViaChooser(View view) {
        try {

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);

            if (!isFromShare) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(mediaItems.get(pagerPosition - 1).getUri()));
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
            }

            shareIntent.setType(mimeType);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, "Share Via..."));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands deletedList back in two ways: through the shared CreationCache, and as the
     * "deleted_list" result extra for the calling screen.
     */
    private void finishWithDeletedList() {
        try {
            Intent data = new Intent();
            CreationCache.getInstance().setDeletedItems(deletedList);
            // Both hand-offs carry the same list object, so the cache and the result extra
            // describe the same deletions.
            data.putExtra("deleted_list", deletedList);
            setResult(RESULT_OK, data);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the scheduler thread through the empty-string source. It touches views from that
     * thread and builds pagerAdapter before onComplete() attaches it. The returned string is
     * ignored.
     */
    private String loadAdapter(String s) {

        try {
            if (deleteLayout.getVisibility() == View.GONE) {
                deleteLayout.setVisibility(View.VISIBLE);
            }
            viewPager.setVisibility(View.VISIBLE);
            pageIndicator.setVisibility(View.VISIBLE);
            shareImageView.setVisibility(View.GONE);
            pagerAdapter = new ImagePagerAdapter(activityRef.get(), mediaItems, true, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds the adapter off the main thread; onComplete() binds it on the main thread. If full
     * screen was open before recreation, the old back-stack entry is popped and a new fragment is
     * shown.
     */
    private void loadMediaAsync() {
        try {
            // activityRef.get() is evaluated here when the chain is built; map runs loadAdapter on
            // an io thread, and onComplete runs on the main thread.
            disposables.add(emptyStringSource()
                    .map(activityRef.get()::loadAdapter)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<String>() {
                        @Override
                        protected void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onNext(String s) {

                        }

                        // Errors are dropped, so a failed load leaves the pager without an
                        // adapter.
                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                            try {
                                viewPager.setAdapter(pagerAdapter);
                                // The pager is one-based, so pagerPosition 1 shows mediaItems[0].
                                viewPager.setCurrentItem(pagerPosition);
                                pageIndicator.setCount(viewPager.getIndicatorCount());
                                pagerAdapter.setListener(activityRef.get());
                                // The indicator is zero-based: pagerPosition 3 selects indicator
                                // dot 2.
                                pageIndicator.setSelection(pagerPosition - 1);

                                viewPager.setIndicatorPageChangeListener(new LoopingViewPager.IndicatorPageChangeListener() {
                                    @Override
                                    public void onPageSelected(int position) {
                                        try {
                                            pageIndicator.setSelection(position);
                                            pagerPosition = position + 1;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onPageScrolled(int position, float positionOffset) {
                                        pageIndicator.setProgress(position, positionOffset);
                                    }

                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (isFullScreenShown) {
                                try {
                                    // After recreation fragmentTag is null, and popBackStack(null,
                                    // 0) pops only the top entry, the restored fragment, before a
                                    // new one is added.
                                    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                                        getSupportFragmentManager().popBackStack(fragmentTag, 0);
                                    }
                                    showFullScreenFragment();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the full-screen pager at pagerPosition in list mode. It is added to the back stack under
     * the class name, so onBackPressed and restore can pop it by fragmentTag.
     */
    private void showFullScreenFragment() {
        try {
            isFullScreenShown = true;
            FragmentManager fm = getSupportFragmentManager();
            fullScreenFragment = new ExpandImageFragment();
            fragmentTag = fullScreenFragment.getClass().getName();

            // Receives the one-based pagerPosition and the weakly held close listener, which calls
            // onClosed later.
            fullScreenFragment.setImagesAndPosition(mediaItems, pagerPosition, listenerRef.get());
            fullScreenFragment.setShowSingleImage(isFromShare);
            FragmentTransaction ft = fm.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.add(android.R.id.content, fullScreenFragment).addToBackStack(fragmentTag).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single-image counterpart of showFullScreenFragment: it passes shareUri instead of the list
     * but uses the same tag and back stack, so onBackPressed closes either one.
     */
    private void showFullScreenFragmentByUri() {
        try {
            isFullScreenShown = true;
            FragmentManager fm = getSupportFragmentManager();
            fullScreenFragment = new ExpandImageFragment();
            fragmentTag = fullScreenFragment.getClass().getName();

            fullScreenFragment.setImageUri(shareUri);
            fullScreenFragment.setShowSingleImage(isFromShare);
            FragmentTransaction ft = fm.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.add(android.R.id.content, fullScreenFragment).addToBackStack(fragmentTag).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Waits 100 ms before returning the deleted list, the same delay confirmDelete uses to dismiss
     * the dialog.
     */
    private void finishDelayed() {
        try {
            new Handler().postDelayed(this::finishWithDeletedList, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callers must set nativeAd, adView and nativeAdView first, as onCreate and AdLoadTask do; the
     * container's old views are removed so only this ad shows.
     */
    final void showNativeAd(View view, FrameLayout frameLayout) {
        try {
            NameArtApplication.getInstance().getAdHelper().populateNativeAdView(nativeAd, nativeAdView, false);

            frameLayout.removeAllViews();
            frameLayout.addView(view);
            frameLayout.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the pager adapter when an image is tapped to expand.
     */
    @Override
    public void onExpand() {
        try {
            showFullScreenFragment();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the system delete request. On OK, deleteImage is asked again; a null sender means
     * the file is gone, so the item leaves the list and the refresh runs after 700 ms. On a
     * non-null sender nothing more happens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 40045 && resultCode == RESULT_OK) {
            try {
                IntentSender sender = MediaFileHelper.deleteImage(activityRef.get(), itemToDelete);
                if (sender == null) {
                    try {
                        int index = mediaItems.indexOf(itemToDelete);
                        String path = mediaItems.get(index).getUri();
                        mediaItems.remove(index);

                        new MediaScanner(activityRef.get(), path);

                        itemToDelete = null;

                        // Same clamp as confirmDelete: pager item 0 or 1 both give list index 0.
                        int pos = viewPager.getCurrentItem() - 1;

                        if (pos < 0) {
                            pos = 0;
                        }

                        boolean shouldSelect;

                        // Deleting the last page wraps to the start: with 2 items on pager item 2,
                        // pos is 1; after the removal size is 1, so pos becomes 0 and shouldSelect
                        // tells refreshAfterDelete to move the pager.
                        if (pos >= mediaItems.size()) {
                            pos = 0;
                            shouldSelect = true;
                        } else {
                            shouldSelect = false;
                        }

                        final int finalPos = pos;
                        final boolean finalShouldSelect = shouldSelect;

                        new Handler().postDelayed(() -> refreshAfterDelete(finalShouldSelect, finalPos), 700);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A cancelled request means the item was not deleted.
        if (resultCode == RESULT_CANCELED) {
            deletedList.remove(itemToDelete);
        }
    }

    /**
     * With the full-screen fragment on the back stack, back closes it and clears
     * isFullScreenShown. Otherwise, if anything was deleted, the screen finishes through
     * finishWithDeletedList so the caller gets the list; if not, it goes back normally.
     */
    @Override
    public void onBackPressed() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack(fragmentTag, 0);
                super.onBackPressed();
                isFullScreenShown = false;
            } else {
                if (deletedList.size() > 0) {
                    finishDelayed();
                } else {
                    super.onBackPressed();
                }
                overridePendingTransition(R.anim.slide_right_out, R.anim.slide_right_in);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @SuppressLint("InflateParams")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_main_share);

        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);

        try {
            // Both references point at this activity; callbacks use them, and onDestroy clears
            // them.
            activityRef = new WeakReference<>(this);
            listenerRef = new WeakReference<>(this);
            mimeType = "image/png";

            CardView facebook, whatsapp, instagram, twitter, more;
            facebook = findViewById(R.id.face_book_constraint_layout);
            whatsapp = findViewById(R.id.whats_app_constraint_layout);
            instagram = findViewById(R.id.inst_constraint_layout);
            twitter = findViewById(R.id.twitter_constraint_layout);
            more = findViewById(R.id.more_constraint_layout);

            shareImageView = findViewById(R.id.share_image_view);

            ImageView fullScreenView;
            fullScreenView = findViewById(R.id.expand_image_share);


            deleteLayout = findViewById(R.id.delete);
            FrameLayout homeLayout = findViewById(R.id.home);
            viewPager = findViewById(R.id.viewpager);

            pageIndicator = findViewById(R.id.indicator);


            FrameLayout gifPlayLayout = findViewById(R.id.play_layout_gif_share);
            // A saved bundle takes priority, so recreation keeps the position, the list and the
            // full-screen flag instead of rereading the launch intent.
            if (savedInstanceState != null) {
                mediaObject = savedInstanceState.getParcelable("media_object");
                pagerPosition = savedInstanceState.getInt("position");
                mediaItems = savedInstanceState.getParcelableArrayList("media_object_paths");
                isFromShare = savedInstanceState.getBoolean("isFrom");
                isFullScreenShown = savedInstanceState.getBoolean("isFullScreenFragment");

            } else {
                mediaObject = getIntent().getExtras().getParcelable("media_object");
                pagerPosition = getIntent().getIntExtra("position", 0);
                mediaItems = getIntent().getParcelableArrayListExtra("media_object_paths");
                isFromShare = getIntent().getBooleanExtra("isFrom", false);
            }

            if (isFromShare) {
                try {
                    shareImageView.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.GONE);
                    pageIndicator.setVisibility(View.GONE);
                    deleteLayout.setVisibility(View.GONE);

                    // If no media object arrived, shareUri stays null and Glide gets a null
                    // source.
                    if (mediaObject != null)
                        shareUri = Uri.parse(mediaObject.getUri());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Glide.with(getApplicationContext())
                        .load(shareUri)
                        .into(shareImageView);

                if (isFullScreenShown) {
                    try {
                        // fragmentTag is null after recreation, so this pops the top entry before
                        // showing a new fragment by URI.
                        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                            getSupportFragmentManager().popBackStack(fragmentTag, 0);
                        }
                        showFullScreenFragmentByUri();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                fullScreenView.setOnClickListener(this::openFullScreen);
            } else {
                try {
                    shareImageView.setVisibility(View.GONE);
                    gifPlayLayout.setVisibility(View.GONE);

                    // Starts the asynchronous adapter build; binding to the pager happens later in
                    // onComplete on the main thread.
                    loadMediaAsync();

                    deleteDialog = new Dialog(activityRef.get());
                    deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    @SuppressLint("InflateParams")
                    View rootView = getLayoutInflater().inflate(R.layout.delete_conformation_dialog, null);

                    deleteDialog.setContentView(rootView);
                    deleteDialog.setCancelable(true);

                    Objects.requireNonNull(deleteDialog.getWindow())
                            .setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                    deleteDialog.getWindow().setGravity(Gravity.CENTER);
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                    params.copyFrom(deleteDialog.getWindow().getAttributes());

                    DisplayMetrics displayMetrics = new DisplayMetrics();

                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int screenWidth = displayMetrics.widthPixels;

                    // The dialog takes seven eighths of the screen width: 1080 px gives 1080 - 135
                    // = 945 px.
                    screenWidth = screenWidth - screenWidth / 8;

                    params.width = screenWidth;
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;

                    deleteDialog.getWindow().setAttributes(params);

                    Button yes, no;
                    yes = rootView.findViewById(R.id.yes);
                    no = rootView.findViewById(R.id.no);

                    AppCompatImageView cancel = rootView.findViewById(R.id.cancel_conformationDialog);

                    cancel.setOnClickListener(this::closeDeleteDialog);

                    deleteImageLayout = rootView.findViewById(R.id.delete_image_lay);

                    try {
                        dialogImage = rootView.findViewById(R.id.image_icon);
                        yes.setOnClickListener(this::confirmDelete);
                        no.setOnClickListener(this::onDeleteCancelled);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            FrameLayout adContainer = findViewById(R.id.popup_ad_place_holder);

            ViewGroup nativeParent = findViewById(R.id.nativeParent);

            adHolder = NameArtApplication.getInstance().getAdHelper().getAdManager();

            if (adHolder != null) {
                // A cached ad from AdManager is used first, so no network request is needed when
                // one is ready.
                nativeAd = adHolder.getNativeAd();
            }

            if (nativeAd != null) {
                if (nativeParent.getVisibility() == View.GONE) {
                    nativeParent.setVisibility(View.VISIBLE);
                }
                adView = getLayoutInflater().inflate(R.layout.ad_unified, null);
                nativeAdView = adView.findViewById(R.id.ad);
                showNativeAd(adView, adContainer);
            } else if (NetworkUtils.isConnected(getApplicationContext())) {
                // Only when online is a new ad requested; the loaded ad goes to requestNativeAd,
                // which passes it to AdLoadTask.
                NameArtApplication.getInstance().getAdHelper().loadNativeAd(getString(R.string.native_ad_unit), loadedAd -> requestNativeAd(adContainer, loadedAd));
            } else {
                nativeParent.setVisibility(View.GONE);
            }

            facebook.setOnClickListener(this::shareToFacebook);
            whatsapp.setOnClickListener(this::shareToWhatsApp);
            twitter.setOnClickListener(this::shareToTwitter);
            more.setOnClickListener(this::shareViaChooser);

            instagram.setOnClickListener(this::shareToInstagram);
            // Set in both modes, but in single-image mode deleteLayout is hidden, so it cannot be
            // tapped.
            deleteLayout.setOnClickListener(this::showDeleteDialog);

            homeLayout.setOnClickListener(this::goHome);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Cancels the pending ad task and the adapter load, and clears the weak references so
            // that callbacks arriving after destroy find nothing to update.
            if (nativeAd != null) {
                nativeAd = null;
            }

            if (nativeAdView != null) {
                nativeAdView.destroy();
                nativeAdView = null;
            }

            if (adLoadTask != null) {
                adLoadTask.cancel();
            }

            disposables.dispose();

            if (adHolder != null) {
                adHolder = null;
            }

            if (activityRef != null) {
                activityRef.clear();
                activityRef = null;
            }

            if (listenerRef != null) {
                listenerRef.clear();
                listenerRef = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            outState.putParcelableArrayList("media_object_paths", mediaItems);
            outState.putBoolean("isFrom", isFromShare);
            outState.putBoolean("isFullScreenFragment", isFullScreenShown);
            outState.putParcelable("media_object", mediaObject);


            // While full screen, the fragment's own position is saved, since paging there does not
            // update pagerPosition.
            if (isFullScreenShown) {
                if (fullScreenFragment != null) {
                    outState.putInt("position", fullScreenFragment.getPosition());
                }
            } else {
                outState.putInt("position", pagerPosition);
            }

            // deletedList is not written to the bundle; the cache holds it across recreation.
            CreationCache.getInstance().setDeletedItems(deletedList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The fragment reports where it stopped, which is used as a one-based pager item like
     * pagerPosition, so the pager reopens on the same image.
     */
    @Override
    public void onClosed(int lastPosition) {
        try {
            pagerPosition = lastPosition;
            viewPager.setCurrentItem(lastPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
