/*
 * Runs the app's home screen: it wires the start, creations, rate, more-apps and share cards, asks
 * for ad consent, shows a native ad once the ad frame has a measured height, and downloads a
 * greetings JSON on a background thread to decide whether a "new" badge is shown. Badge state
 * lives on disk in small JSON files under the storage directory: one holds the clicked flag,
 * another the trimmed birthday data with its version number. Background work uses RxJava chains
 * that run on the io scheduler, deliver on the main thread and are held in one CompositeDisposable
 * released in onDestroy. The start and creations flows set pendingAction, so the permission result
 * callbacks can replay the same action after a grant.
 */
package com.ralrodor.name.photo.editor.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.ump.FormError;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.ralrodor.name.photo.editor.BackgroundSelectionActivity;
import com.ralrodor.name.photo.editor.CreationsDisplay;
import com.ralrodor.name.photo.editor.EditorResources;
import com.ralrodor.name.photo.editor.R;
import com.ralrodor.name.photo.editor.TextDownloader;
import com.ralrodor.name.photo.editor.application.NameArtApplication;
import com.ralrodor.name.photo.editor.exitpage.ExitActivity;

import app.permission.PermissionHelper;

import graphics.DrawableUtils;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import consent.ConsentDialogs;
import display.ScreenUtils;
import network.NetworkUtils;
import ads.AdManager;
import units.DimensionUtils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views, file paths and ad objects are all assigned in onCreate, so every other method depends on
 * onCreate having run its try block to the end.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Collects the subscriptions made by checkMediaAndOpenCreations and loadRemoteLinks so one
     * dispose call in onDestroy ends both.
     */
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * Weak handle to this activity, set in onCreate and passed to PermissionHelper by the two card
     * click handlers; onDestroy clears it and sets it to null.
     */
    private WeakReference<MainActivity> activityRef;
    /**
     * Screen size in pixels from the resource display metrics; static, so the value outlives this
     * instance and each onCreate overwrites it.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Action for the permission callbacks to replay: 1 opens background selection, 2 reruns the
     * gallery check, and any other value, including the initial 0, does nothing.
     */
    private int pendingAction;
    /**
     * Whether the NameArt folder existed when the link fetch started; written and read on the same
     * io thread, and a new-greetings badge is shown only when it is true.
     */
    private boolean startDirExists;

    /**
     * Overlay with a progress spinner, visible while a consent request is pending.
     */
    private FrameLayout blockerLayout;

    /**
     * Its visibility is both what the user sees and the test openBackgroundSelection uses to
     * decide whether to record a click.
     */
    private TextView greetingsBadge;

    /**
     * Only its existence is checked, at the start of each link fetch.
     */
    private File appDirectory;

    /**
     * File holding {"clicked": "true"} or {"clicked": "false"} for the greetings badge.
     */
    private String clickedStatePath;
    /**
     * File holding the snack_clicked flag, reset to "false" whenever a new birthday version is
     * saved.
     */
    private String snackClickedStatePath;


    /**
     * Cache of the trimmed birthday data; its version_number is compared against each download to
     * detect new content.
     */
    private String birthdayFilePath;
    private File birthdayFile;


    private FrameLayout adFrameLayout;

    private NativeAd nativeAd;
    private NativeAdView nativeAdView;
    private View adLayoutView;
    private TextView loadingTextView;

    /**
     * Measured height of the ad frame in pixels, passed on to loadNativeAd.
     */
    private int adFrameHeight;

    private AdManager adManager;

    /**
     * Converts the display width from pixels to dp, truncated by the int cast: 1080 px at density
     * 3.0 gives 360 dp. ScreenUtils derives the window width from that value, and the result goes
     * to the ad helper.
     */
    private void storeScreenWidth(){
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density  = outMetrics.density;
        float dpWidth  = outMetrics.widthPixels / density;
        int width = (int)dpWidth;
        int windowWidthDp = ScreenUtils.getScreenWidthDp(getApplicationContext(), width);
        NameArtApplication.getInstance().getAdHelper().setScreenWidth(windowWidthDp);
    }

    /**
     * Reads the whole file line by line and parses it as one JSON object, joining lines without
     * separators. Returns null when the file is missing, unreadable or not valid JSON, and callers
     * treat null as "no record".
     */
    private JSONObject returnJsonObject(File file) {
        JSONObject json = null;
        try {
            StringBuilder text = new StringBuilder();
            FileInputStream fis = new FileInputStream(file);
            DataInputStream in = new DataInputStream(fis);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
            }
            in.close();
            json = new JSONObject(text.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Emits one empty string as a trigger, so the map step that follows runs on the scheduler
     * chosen by subscribeOn.
     */
    private static Observable<String> createEmptyStringObservable() {
        return Observable.just("");
    }

    /**
     * Opens CreationsDisplay in one of two ways, chosen by whether the gallery holds images in the
     * app's bucket.
     */
    private void checkMediaAndOpenCreations() {
        // Queries the gallery off the main thread and handles the result on the main thread
        mCompositeDisposable.add(
                createEmptyStringObservable()
                        .map(empty -> hasAppPhotos(empty))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<Boolean>() {

                            @Override
                            protected void onStart() {
                                super.onStart();
                            }

                            @Override
                            public void onNext(Boolean hasPhotos) {
                                // With saved photos, the opening goes through the ad helper's
                                // scheduleAction with code 1; without them the activity starts at
                                // once. Both paths pass through PermissionHelper.ensurePermission
                                // first.
                                if (hasPhotos) {
                                    PermissionHelper.ensurePermission(MainActivity.this, () -> scheduleCreationsOpen());
                                } else {
                                    PermissionHelper.ensurePermission(MainActivity.this, () -> openCreationsDisplayDirect());
                                }
                            }

                            // hasAppPhotos catches its own exceptions and returns false, so a
                            // failed query reaches onNext with false rather than onError.
                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onComplete() {
                            }

                            // Hands the start to the ad helper instead of calling startActivity
                            // directly.
                            private void scheduleCreationsOpen() {
                                NameArtApplication.getInstance().getAdHelper().scheduleAction(() -> openCreationsDisplay(), 1);
                            }

                            private void openCreationsDisplay() {
                                try {
                                    Intent intent = new Intent(getApplicationContext(), CreationsDisplay.class);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            private void openCreationsDisplayDirect() {
                                try {
                                    Intent intent = new Intent(getApplicationContext(), CreationsDisplay.class);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
        );
    }

    /**
     * Runs fetchAndProcessLinks on the io scheduler. The observer does nothing with the result,
     * because the fetch posts all of its UI changes itself through runOnUiThread.
     */
    private void loadRemoteLinks() {
        try {
            mCompositeDisposable.add(
                    createEmptyStringObservable()
                            .map(empty -> {
                                fetchAndProcessLinks(empty);
                                return empty;
                            })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(new DisposableObserver<String>() {
                                @Override
                                protected void onStart() {
                                    super.onStart();
                                    // Called when the observable starts sending data
                                }

                                @Override
                                public void onComplete() {
                                    // Called when all items are emitted
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // Called on error
                                }

                                @Override
                                public void onNext(String result) {
                                }
                            }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Online, downloads the greetings JSON and passes it to processGreetingsJson; offline,
     * restores the badge from the clicked-state file. Always returns an empty string, which only
     * lets it sit inside the map step.
     */
    private String fetchAndProcessLinks(String empty){

        // Recorded before the download, so processGreetingsJson can require that the app folder
        // already existed before it shows a badge.
        setStartDirExists(appDirectory.exists());

        try {
            TextDownloader textDownloader = new TextDownloader();
            if (NetworkUtils.isConnected(getApplicationContext())) {

                String responseStr = textDownloader.download("https://storage.example/links.txt");
                // A null response leaves the badge as it is.
                if (responseStr != null) {
                    try {
                        processGreetingsJson(responseStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }else {
                // Offline rule: "true" hides the badge, any other value shows it, and a missing or
                // unparsable file also shows it. A file without a "clicked" key throws
                // JSONException and leaves the badge unchanged.
                JSONObject json = returnJsonObject(new File(clickedStatePath));
                if (json != null) {
                    try {
                        if (json.getString("clicked").equals("true")) {
                            runOnUiThread(() -> hideBadgeAfterClick());
                        }else {
                            runOnUiThread(() -> showBadgeAfterNotClicked());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    runOnUiThread(() -> showBadgeNoFile());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    private void setStartDirExists(boolean flag){
        startDirExists = flag;
    }

    /**
     * Each of these badge helpers only sets visibility and must run on the main thread; code on
     * the io thread reaches them through runOnUiThread.
     */
    private void showBadgeForNewGreetings(){
        greetingsBadge.setVisibility(View.VISIBLE);
    }

    private void hideBadgeIfClicked(){
        greetingsBadge.setVisibility(View.GONE);
    }

    private void showBadgeIfNotClicked(){
        greetingsBadge.setVisibility(View.VISIBLE);
    }

    private void showBadgeNoRecord(){
        greetingsBadge.setVisibility(View.VISIBLE);
    }

    private void hideBadgeAfterClick(){
        greetingsBadge.setVisibility(View.GONE);
    }

    private void showBadgeAfterNotClicked(){
        greetingsBadge.setVisibility(View.VISIBLE);
    }

    private void showBadgeNoFile(){
        greetingsBadge.setVisibility(View.VISIBLE);
    }

    /**
     * Opens background selection; a visible badge counts as the first click and is recorded before
     * the screen opens.
     */
    private void openBackgroundSelection() {
        try {
            // The clicked flag is written as true before the badge is hidden, so later offline
            // launches and same-version downloads keep it hidden.
            if (greetingsBadge.getVisibility() == View.VISIBLE) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("clicked", "true");
                writeStringToFile(clickedStatePath, jsonObject.toString());
                greetingsBadge.setVisibility(View.GONE);
            }
            BackgroundSelectionActivity.sIsBirthdayVisible = false;
            // Stored so the permission callbacks can replay this action after a grant.
            pendingAction = 1;
            Intent intent = new Intent(getApplicationContext(), BackgroundSelectionActivity.class);
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for permission through the weak activity handle before opening background selection.
     */
    private void onStartFrameClicked(View view) {
        PermissionHelper.ensurePermission(activityRef.get(), () -> openBackgroundSelection());
    }

    private void startCreationsFlow() {
        try {
            // Stored so the permission callbacks rerun the gallery check after a grant.
            pendingAction = 2;
            checkMediaAndOpenCreations();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onCreationsFrameClicked(View view) {
        PermissionHelper.ensurePermission(activityRef.get(), () -> startCreationsFlow());
    }

    /**
     * Opens the app URL string resource with ACTION_VIEW. If no app can handle it, startActivity
     * throws and the catch logs the error, so the transition is skipped as well.
     */
    private void openAppUrl(View view) {
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getString(R.string.app_url)));
            startActivity(intent);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the more-apps string resource the same way, with the same slide transition.
     */
    private void openMoreApps(View view) {
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getString(R.string.more_apps)));
            startActivity(intent);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a plain-text share through a chooser; the text is a store link built from the
     * hard-coded package name.
     */
    private void shareApp(View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            final String appPackageName = "com.ralrodor.name.photo.editor";
            intent.putExtra(Intent.EXTRA_SUBJECT, "Name Photo Editor");
            intent.putExtra(Intent.EXTRA_TEXT, "\nTry this application" + "\n\n" + "https://play.google.com/store/apps/details?id=" + appPackageName + "\n\n");
            startActivity(Intent.createChooser(intent, "choose one"));
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback for a native ad that loaded asynchronously. If the activity is destroyed, finishing
     * or being recreated, the ad is destroyed at once and not stored; otherwise it is kept and
     * shown.
     */
    private void onNativeAdLoaded(NativeAd loadedAd) {
        try {
            if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                loadedAd.destroy();
                return;
            }
            nativeAd = loadedAd;
            populateAdLayout(adLayoutView, adFrameLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after layout, because it reads the frame's measured height. Below 200 dp the ad is
     * skipped and the loading text hidden; at 330 dp or more the frame is resized to 330 dp and
     * centred. With density 2.0, a 700 px frame passes the 400 px minimum and is capped at 660 px,
     * while adFrameHeight keeps 700.
     */
    private void showNativeAdIfSpace() {
        try {
            adFrameHeight = adFrameLayout.getMeasuredHeight();
            if (adFrameHeight >= DimensionUtils.dpToPx(200f, getApplicationContext())) {
                if (adFrameHeight >= DimensionUtils.dpToPx(330f, getApplicationContext())) {
                    ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DimensionUtils.dpToPx(330f, getApplicationContext()));
                    ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER;
                    adFrameLayout.setLayoutParams(layoutParams);
                }

                // An ad the AdManager already holds takes priority; a new one is loaded only when
                // none is ready, consent is ready and the device is online.
                adManager = NameArtApplication.getInstance().getAdHelper().getAdManager();
                if (adManager != null) {
                    nativeAd = adManager.getNativeAd();
                }

                if (nativeAd != null) {
                    populateAdLayout(adLayoutView, adFrameLayout);
                } else if (NameArtApplication.getInstance().getConsentHelper().isConsentReady()) {
                    if (NetworkUtils.isConnected(getApplicationContext())) {
                        NameArtApplication.getInstance().getAdHelper().loadNativeAd(adFrameLayout, adFrameHeight, getString(R.string.native_ad_unit),
                                this::onNativeAdLoaded);
                    } else {
                        try {
                            loadingTextView.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            } else {
                try {
                    loadingTextView.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues the space check on the frame's message queue, behind pending main-thread work, so the
     * frame has a chance to be measured first.
     */
    private void scheduleNativeAdLoad() {
        adFrameLayout.post(() -> showNativeAdIfSpace());
    }


    /**
     * Counts external images whose bucket display name equals the app's folder name. Only whether
     * the count is above zero matters, so the projection and sort order do not change the result.
     * Returns false for a null cursor, zero rows or any exception, and the cursor is closed on
     * both count branches.
     */
    private Boolean hasAppPhotos(String empty) {
        try {
            String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.WIDTH, MediaStore.Images.ImageColumns.HEIGHT};
            String selection = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + "=? ";
            String imageSortOrder = MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC";
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, new String[]{"Name Photo Editor"}, imageSortOrder);
            if (cursor != null) {
                try {
                    if (cursor.getCount() > 0) {
                        cursor.close();
                        return true;
                    }
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Replaces the file's contents: creates the parent folders, deletes any old file, then writes
     * the string in the platform default charset. A path with no parent is skipped without
     * writing, and write failures are only logged.
     */
    private void writeStringToFile(String path, String data) {
        File file;
        FileOutputStream fos = null;
        try {
            file = new File(path);
            if (file.getParentFile() == null) {
                return;
            }
            file.getParentFile().mkdirs();
            if (file.exists()) {
                file.delete();
            }
            fos = new FileOutputStream(file);
            fos.write(data.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fills nativeAdView from the current nativeAd, then replaces every child of the container
     * with the inflated ad layout and redraws it.
     */
    private void populateAdLayout(View adLayout, FrameLayout adContainer) {
        try {
            NameArtApplication.getInstance().getAdHelper().populateNativeAdView(nativeAd, nativeAdView, false);
            adContainer.removeAllViews();
            adContainer.addView(adLayout);
            adContainer.invalidate();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If consent is not ready yet, shows the blocker with a white spinner and requests consent;
     * the callback hides the blocker whatever the result.
     */
    private void setupAdConsent() {
        try {
            if (!NameArtApplication.getInstance().getConsentHelper().isConsentReady()) {
                blockerLayout.setVisibility(View.VISIBLE);
                ProgressBar progressBar = findViewById(R.id.block_progress_bar);
                Drawable drawable = progressBar.getIndeterminateDrawable();
                DrawableUtils.tint(drawable, getResources().getColor(R.color.white));
                NameArtApplication.getInstance().getConsentHelper().requestConsent(this, new ConsentDialogs.ConsentListener() {
                    @Override
                    public void onConsentResult(FormError status) {
                        blockerLayout.setVisibility(View.GONE);
                        // The can_request_ads preference makes onConsentGranted run at most once
                        // across launches: only the first ready result changes it from false to
                        // true.
                        if (NameArtApplication.getInstance().getConsentHelper().isConsentReady()) {
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            boolean canRequestAds = preferences.getBoolean("can_request_ads", false);
                            if (!canRequestAds) {
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putBoolean("can_request_ads", true);
                                editor.apply();
                                NameArtApplication.getInstance().getAdHelper().onConsentGranted();
                            }
                        }
                    }
                });
            } else {
                blockerLayout.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when the stored file parses and both objects hold an equal integer version_number.
     * A missing, unreadable or field-less old file, or a new object with no version, counts as
     * changed, so the caller rewrites everything.
     */
    private boolean isVersionUnchanged(File file, JSONObject newObject) {
        boolean isUnchanged = false;
        JSONObject oldObject = returnJsonObject(file);
        if (oldObject != null) {
            try {
                int oldVersionNumber = oldObject.getInt("version_number");
                int newVersionNumber = newObject.getInt("version_number");
                if (oldVersionNumber == newVersionNumber) {
                    isUnchanged = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return isUnchanged;
    }

    /**
     * Expects greetings_content.birthday_data, data_from_7 and birthday_data.is_new in the
     * download; if any is missing, JSONException aborts the method before any file is written.
     */
    private void processGreetingsJson(String responseStr){
        try {

            JSONObject receivedJsonObject = new JSONObject(responseStr);

            JSONObject greetingsContentObject = receivedJsonObject.getJSONObject("greetings_content");
            JSONObject dataObject = receivedJsonObject.getJSONObject("data_from_7");
            JSONObject modifiedJson = new JSONObject();
            JSONArray dataArray = new JSONArray();

            JSONObject birthdayDataObject = greetingsContentObject.getJSONObject("birthday_data");

            boolean versionUnchanged = false;

            // A missing birthday file leaves versionUnchanged false, so the first successful
            // fetch always writes the file.
            if (birthdayFile.exists()) {
                versionUnchanged = isVersionUnchanged(birthdayFile, birthdayDataObject);
            }

            String isNew = birthdayDataObject.getString("is_new");

            // Example of a new version: stored 3, downloaded 4, is_new "yes", badge hidden and app
            // folder present, so the badge appears and both clicked flags are reset to false.
            if (!versionUnchanged) {
                // Birthday Greetings

                if (startDirExists && ((greetingsBadge.getVisibility() == View.GONE) && isNew.equals("yes"))) {
                    runOnUiThread(() -> showBadgeForNewGreetings());
                }

                // Reset so the new content counts as unseen; this write happens before the
                // birthday fields are read, so a later missing field leaves the flags reset while
                // the cache keeps its old version.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("clicked", "false");
                writeStringToFile(clickedStatePath, jsonObject.toString());

                JSONObject jsonObjectCategory = new JSONObject();
                jsonObjectCategory.put("snack_clicked", "false");
                writeStringToFile(snackClickedStatePath, jsonObjectCategory.toString());

                // Keeps only width, height, is_new and version_number, plus image_link and
                // icon_link for each birthday entry; all other fields are dropped. The version
                // written here is the one the next download is compared against.
                modifiedJson.put("width", birthdayDataObject.getInt("width"));
                modifiedJson.put("height", birthdayDataObject.getInt("height"));
                modifiedJson.put("is_new", birthdayDataObject.getString("is_new"));
                modifiedJson.put("version_number", birthdayDataObject.getInt("version_number"));


                JSONArray dataArrayOriginal = dataObject.getJSONArray("birthday");
                for (int i = 0; i < dataArrayOriginal.length(); i++) {
                    JSONObject dataObjectOld = dataArrayOriginal.getJSONObject(i);
                    JSONObject dataObjectNew = new JSONObject();
                    dataObjectNew.put("image_link", dataObjectOld.getString("image_link"));
                    dataObjectNew.put("icon_link", dataObjectOld.getString("icon_link"));
                    dataArray.put(i, dataObjectNew);
                }
                modifiedJson.put("data", dataArray);
                if (birthdayFilePath != null) {
                    writeStringToFile(birthdayFilePath, modifiedJson.toString());
                }

            } else {
                // these lines will only be executed if file exist
                JSONObject json = returnJsonObject(new File(clickedStatePath));
                // Same version: the badge follows the stored clicked flag, the same rule the
                // offline path uses.
                if (json != null) {
                    try {
                        if (json.getString("clicked").equals("true")) {
                            runOnUiThread(() -> hideBadgeIfClicked());
                        } else {
                            runOnUiThread(() -> showBadgeIfNotClicked());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    runOnUiThread(() -> showBadgeNoRecord());

                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code 40 is the exit screen started by onBackPressed; RESULT_OK from it finishes this
     * activity, and any other result keeps it open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 40) {
            if (resultCode == RESULT_OK) {
                try {
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Back never closes the screen directly: it opens ExitActivity for a result and flags the exit
     * prompt on the ad helper.
     */
    @Override
    public void onBackPressed() {
        startActivityForResult(new Intent(getApplicationContext(), ExitActivity.class), 40);
        NameArtApplication.getInstance().getAdHelper().setExitPrompted(true);
    }

    /**
     * Order matters: permissions are set up first, then the layout is set, then views and file
     * paths are assigned. loadRemoteLinks and setupAdConsent come last because they use the badge,
     * the paths and the blocker set up before them.
     */
    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PermissionHelper.initPermissions(this, getString(R.string.app_name));

        setContentView(R.layout.activity_main);
        storeScreenWidth();

        blockerLayout = findViewById(com.ralrodor.name.photo.editor.R.id.blocker_layout);

        // Both state files sit under the NameArt folder that appDirectory later points to.
        clickedStatePath = EditorResources.getStorageDirectory(getApplicationContext()) + "/NameArt/Start";
        snackClickedStatePath = EditorResources.getStorageDirectory(getApplicationContext()) + "/NameArt/Start_Snack";

        try {

            activityRef = new WeakReference<>(this);

            birthdayFilePath = EditorResources.getStorageDirectory(getApplicationContext()) + "/NameArt/.Birthday Greetings/birthday.txt";
            birthdayFile = new File(birthdayFilePath);

            CardView startFrameLayout = findViewById(R.id.start_frame_layout);
            CardView creationsFrameLayout = findViewById(R.id.creations_frame_layout);

            // Full display size in pixels, unlike the dp width that storeScreenWidth computes.
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;

            greetingsBadge = findViewById(R.id.greetings_newTextView);



            appDirectory = new File(EditorResources.getStorageDirectory(getApplicationContext()) + "/NameArt");

            startFrameLayout.setOnClickListener(view -> onStartFrameClicked(view));

            creationsFrameLayout.setOnClickListener(view -> onCreationsFrameClicked(view));

            CardView rateUsLayout = findViewById(R.id.rate_us_button_layout);
            rateUsLayout.setOnClickListener(view -> openAppUrl(view));

            CardView moreAppsLayout = findViewById(R.id.more_button_layout);
            CardView shareAppLayout = findViewById(R.id.share_button_layout);

            moreAppsLayout.setOnClickListener(view -> openMoreApps(view));
            shareAppLayout.setOnClickListener(view -> shareApp(view));

            adFrameLayout = findViewById(R.id.ad_frame_layout);
            ConstraintLayout mainLayout = findViewById(R.id.ad_root_layout);

            loadingTextView = findViewById(R.id.loading_text_view);

            // Inflated once with no parent and reused each time populateAdLayout moves it into the
            // frame.
            adLayoutView = getLayoutInflater().inflate(R.layout.ad_unified, null);
            nativeAdView = adLayoutView.findViewById(R.id.ad);

            // A 500 ms delay plus one more post on the ad frame comes before its height is
            // measured.
            mainLayout.postDelayed(() -> scheduleNativeAdLoad(), 500);

            // An exception anywhere earlier in this try block skips both calls, so neither the
            // link fetch nor the consent request runs.
            loadRemoteLinks();
            setupAdConsent();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the stored ad reference, destroys the ad view, clears the weak handle, then disposes
     * the Rx work and releases the ad helper.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (nativeAd != null) {
                nativeAd = null;
            }
            if (nativeAdView != null) {
                nativeAdView.destroy();
                nativeAdView = null;
            }
            if (activityRef != null) {
                activityRef.clear();
                activityRef = null;
            }
            // The link fetch and the gallery query post nothing to a screen that is gone.
            mCompositeDisposable.dispose();
            // Runs after the subscriptions are disposed, so no ongoing fetch can reach the ad
            // helper after its release.
            NameArtApplication.getInstance().getAdHelper().release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the result to PermissionHelper. Read and write grants both replay pendingAction,
     * while the general, notification and microphone grants do nothing here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults, new PermissionHelper.PermissionResultListener() {
            @Override
            public void onGranted(PermissionHelper.PermissionType type) {
            }

            @Override
            public void onReadGranted() {
                // Case 1 repeats what openBackgroundSelection does after its badge step; case 2
                // reruns the gallery check and the choice of how to open creations.
                switch (pendingAction) {
                    case 1:
                        try {
                            BackgroundSelectionActivity.sIsBirthdayVisible = false;
                            Intent intent = new Intent(getApplicationContext(), BackgroundSelectionActivity.class);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        try {
                            checkMediaAndOpenCreations();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onWriteGranted() {
                // Same replay as the read grant, so either kind of grant resumes the stored
                // action.
                switch (pendingAction) {
                    case 1:
                        try {
                            BackgroundSelectionActivity.sIsBirthdayVisible = false;
                            Intent intent = new Intent(getApplicationContext(), BackgroundSelectionActivity.class);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        try {
                            checkMediaAndOpenCreations();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNotificationGranted() {
            }

            @Override
            public void onMicrophoneGranted() {
            }
        });
    }
}
