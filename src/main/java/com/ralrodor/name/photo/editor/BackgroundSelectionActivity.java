/*
 * Shows four background-category tabs in a pager while a background job checks a remote JSON feed
 * to decide whether a persistent "new backgrounds" snackbar should appear. onCreate builds the
 * views and the snackbar and then calls startLoading, which runs loadBirthdayData on an IO thread;
 * when that finishes, the tabs are built on the main thread and the spinner is hidden. Online,
 * handleDownloadedLinks compares a version number in the feed with a cached birthday file and
 * rewrites both that file and a snackbar-state file when they differ; offline, only the saved
 * state is read. Snackbar changes are posted through runOnUiThread because the data work runs off
 * the main thread.
 */
package com.ralrodor.name.photo.editor;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import app.backgrounds.BackgroundsFragment;
import app.backgrounds.BackgroundsFragment2;
import app.backgrounds.BackgroundsFragment3;
import app.backgrounds.BirthdayFragment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import network.NetworkUtils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundSelectionActivity extends AppCompatActivity {

    /**
     * Created by loadBirthdayData on the IO thread and filled later by setupViewPager on the main
     * thread, so the tabs cannot be built before loading completes.
     */
    private BirthdayPagerAdapter pagerAdapter;
    private SpinView progressBar;
    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private Snackbar snackbar;
    private Animation snackbarAnimation;
    private View snackbarView;
    private String startSnackPath;
    public static boolean sIsBirthdayVisible;
    /**
     * Shared page list: the adapter's getCount and getItem read it directly, while the adapter
     * keeps the matching titles in its own list.
     */
    private List<Fragment> fragments;
    private File birthdayFile;
    /**
     * Set in loadBirthdayData to the cached birthday JSON under the storage directory;
     * handleDownloadedLinks writes the new feed here when the version changes.
     */
    private String birthdayFilePath;
    /**
     * Records whether the NameArt directory existed when loading began; the "new backgrounds"
     * snackbar is only shown when it did.
     */
    private boolean fileExists;
    /**
     * Holds the loading subscription so onDestroy can drop it.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private void dismissSnackbar() {
        snackbar.dismiss();
    }

    /**
     * Loads a fresh copy of the slide animation on each call and attaches it to the snackbar view
     * before showing.
     */
    private void showUnclickedSnackbar() {
        snackbarAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.snackbar_animation);
        snackbarView.setAnimation(snackbarAnimation);
        snackbar.show();
    }

    private void showSnackbarOnError() {
        snackbarAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.snackbar_animation);
        snackbarView.setAnimation(snackbarAnimation);
        snackbar.show();
    }

    /**
     * Stores snack_clicked as "snack_true" so that later runs with an unchanged feed version
     * dismiss the bar instead of showing it again.
     */
    private void onSnackbarActionClicked(View view) {
        try {
            JSONObject snackState = new JSONObject();
            snackState.put("snack_clicked", "snack_true");
            writeTextToFile(startSnackPath, snackState.toString());
            snackbar.dismiss();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates any missing parent directories, deletes an existing file and writes the text in the
     * platform default charset. A path with no parent directory writes nothing. Failures are only
     * printed, so callers cannot tell whether the write happened.
     */
    private void writeTextToFile(String path, String text) {
        FileOutputStream fileOutputStream = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
                if (file.exists()) {
                    file.delete();
                }
                fileOutputStream = new FileOutputStream(file);
                fileOutputStream.write(text.getBytes());
            }
        } catch (Exception e5) {
            e5.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e8) {
                    e8.printStackTrace();
                }
            }
        }
    }

    /**
     * Tab order follows the addFragment order, for example position 3 is the birthday page titled
     * "Birthday".
     */
    private void setupViewPager(ViewPager viewPager) {
        // Add the four background category tabs
        try{
            BackgroundsFragment fragment1 = BackgroundsFragment.newInstance();
            BackgroundsFragment2 fragment2 = BackgroundsFragment2.newInstance();
            BackgroundsFragment3 fragment3 = BackgroundsFragment3.newInstance();
            BirthdayFragment fragment4 = BirthdayFragment.newInstance();

            pagerAdapter.addFragment(fragment1, "Art");
            pagerAdapter.addFragment(fragment2, "Background");
            pagerAdapter.addFragment(fragment3, "Pattern");
            pagerAdapter.addFragment(fragment4, "Birthday");

            viewPager.setAdapter(pagerAdapter);
            // A limit of four covers all four pages, so no page is destroyed while swiping between
            // tabs.
            viewPager.setOffscreenPageLimit(4);
            tabLayout.setViewPager(viewPager);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the saved file parses and both version_number values are equal. A
     * missing, unreadable or keyless file gives false, which makes the caller rewrite the cache.
     */
    private boolean isSameVersion(File file, JSONObject jsonVersionDownload) {
        JSONObject savedJson = readJsonFile(file);
        boolean sameVersion = false;
        if (savedJson != null) {
            try {
                if (savedJson.getInt("version_number") == jsonVersionDownload.getInt("version_number")) {
                    sameVersion = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sameVersion;
    }

    /**
     * Expects a feed with greetings_content.birthday_data and a data_from_7.birthday array. For
     * example, with saved version 3 and downloaded version 3 the saved snackbar state is restored;
     * with downloaded version 4 the state is reset and the cache is rewritten.
     */
    private void handleDownloadedLinks(String links) {
        boolean sameVersion;
        try {
            JSONObject feed = new JSONObject(links);
            JSONObject greetingsContent = feed.getJSONObject("greetings_content");
            JSONObject feedData = feed.getJSONObject("data_from_7");
            JSONObject birthdayJson = new JSONObject();
            JSONArray birthdayLinks = new JSONArray();
            JSONObject birthdayData = greetingsContent.getJSONObject("birthday_data");
            // With no cached file the feed counts as a new version.
            if (this.birthdayFile.exists()) {
                sameVersion = isSameVersion(this.birthdayFile, birthdayData);
            } else {
                sameVersion = false;
            }
            // Read before branching, so a feed without is_new fails here and neither file is
            // touched.
            String isNew = birthdayData.getString("is_new");
            if (sameVersion) {
                // Cached data is current: restore the snackbar state saved on disk
                JSONObject snackState = readJsonFile(new File(this.startSnackPath));
                if (snackState != null) {
                    try {
                        // Only the exact value "snack_true" keeps the bar hidden; any other stored
                        // value shows it.
                        if (snackState.getString("snack_clicked").equals("snack_true")) {
                            runOnUiThread(() -> dismissClickedSnackbar());
                        } else {
                            runOnUiThread(this::showUnclickedSnackbarFromFile);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    runOnUiThread(this::showSnackbarNoCache);
                }
            } else {
                // The bar appears only if the NameArt directory existed, the bar is not already up
                // and the feed marks the data as new with "yes".
                if (this.fileExists && !this.snackbar.isShown() && isNew.equals("yes")) {
                    runOnUiThread(this::showNewBackgroundsSnackbar);
                }
                // Resets the state to "false" before the cache is written. If a later key is
                // missing, the state file is already reset but the cache stays old, so the next
                // run repeats this branch.
                JSONObject snackState = new JSONObject();
                snackState.put("snack_clicked", "false");
                writeTextToFile(this.startSnackPath, snackState.toString());
                birthdayJson.put("width", birthdayData.getInt("width"));
                birthdayJson.put("height", birthdayData.getInt("height"));
                birthdayJson.put("is_new", birthdayData.getString("is_new"));
                birthdayJson.put("version_number", birthdayData.getInt("version_number"));
                JSONArray birthdayEntries = feedData.getJSONArray("birthday");
                // Copies only image_link and icon_link from each entry, keeping the same index as
                // the source array.
                for (int i = 0; i < birthdayEntries.length(); i++) {
                    JSONObject entry = birthdayEntries.getJSONObject(i);
                    JSONObject entryLinks = new JSONObject();
                    entryLinks.put("image_link", entry.getString("image_link"));
                    entryLinks.put("icon_link", entry.getString("icon_link"));
                    birthdayLinks.put(i, entryLinks);
                }
                birthdayJson.put("data", birthdayLinks);
                if (this.birthdayFilePath != null) {
                    writeTextToFile(this.birthdayFilePath, birthdayJson.toString());
                }
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Joins all lines with no separator and parses the result. Any failure, including a missing
     * file, returns null, which callers treat as having no saved data.
     */
    private JSONObject readJsonFile(File file) {
        JSONObject json;
        try {
            StringBuilder sb = new StringBuilder();
            FileInputStream fileInputStream = new FileInputStream(file);
            DataInputStream dataInputStream = new DataInputStream(fileInputStream);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(dataInputStream));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                sb.append(readLine);
            }
            dataInputStream.close();
            json = new JSONObject(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    /**
     * Emits one empty string that serves only to drive the map step onto the IO scheduler.
     */
    private static Observable<String> emptyStringObservable() {
        return Observable.just("");
    }

    private void startLoading() {
        try {
            // map runs loadBirthdayData on an IO thread, while onStart, onNext and onComplete run
            // on the main thread.
            this.disposables.add(emptyStringObservable().map(this::loadBirthdayData).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<String>() {

                @Override
                public void onComplete() {
                    try {
                        BackgroundSelectionActivity.this.showTabs();
                        BackgroundSelectionActivity.this.progressBar.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected void onStart() {
                    try {
                        BackgroundSelectionActivity.this.progressBar.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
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
     * Always returns an empty string, because every failure is caught here; the result only
     * signals completion.
     */
    private String loadBirthdayData(String str) {
        try {
            this.pagerAdapter = new BirthdayPagerAdapter(getSupportFragmentManager());
            String nameArtPath = EditorResources.getStorageDirectory(getApplicationContext()) + "/NameArt";
            File file = new File(nameArtPath);
            this.birthdayFilePath = EditorResources.getStorageDirectory(getApplicationContext()) + "/NameArt/.Birthday Greetings/birthday.txt";
            this.birthdayFile = new File(this.birthdayFilePath);
            // Checks the NameArt directory, not the birthday file itself.
            setFileExists(file.exists());
            try {
                TextDownloader downloadUtil = new TextDownloader();
                // A null download leaves the snackbar untouched.
                if (NetworkUtils.isConnected(getApplicationContext())) {
                    String links = downloadUtil.download("https://downloads.example/greetings/links.txt");
                    if (links != null) {
                        try {
                            handleDownloadedLinks(links);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Offline: restore the snackbar state saved on disk
                    JSONObject snackState = readJsonFile(new File(this.startSnackPath));
                    // With no readable state file the bar is shown, as on a first run.
                    if (snackState != null) {
                        try {
                            if (snackState.getString("snack_clicked").equals("snack_true")) {
                                runOnUiThread(this::dismissSnackbar);
                            } else {
                                runOnUiThread(this::showUnclickedSnackbar);
                            }
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                    } else {
                        runOnUiThread(() -> showSnackbarOnError());
                    }
                }
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        } catch (Exception e4) {
            e4.printStackTrace();
        }
        return "";
    }


    private void setFileExists(boolean exists) {
        this.fileExists = exists;
    }

    /**
     * Fills the viewport so the tabs stretch across the strip. setupViewPager has already bound
     * the pager, and this line binds it again.
     */
    private void showTabs() {
        try {
            this.tabLayout.setFillViewport(true);
            setupViewPager(this.viewPager);
            this.tabLayout.setViewPager(this.viewPager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_right_out, R.anim.slide_right_in);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        setContentView(R.layout.activity_background_selection);
        // Must be set before startLoading, because the IO thread reads this path.
        startSnackPath = EditorResources.getStorageDirectory(getApplicationContext()) + "/NameArt/Start_Snack";
        try {
            this.fragments = new ArrayList<>();
            this.tabLayout = (SmartTabLayout) findViewById(R.id.tabLayout_stickers);
            this.viewPager = (ViewPager) findViewById(R.id.pager1);
            this.progressBar = (SpinView) findViewById(R.id.progress_bar);
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.coordinatorLayout);
            String message = " Birthday New Online Backgrounds Added";
            // The bar stays until its action or code hides it.
            this.snackbar = Snackbar.make(linearLayout, message, Snackbar.LENGTH_INDEFINITE).setAction("DISMISS", this::onSnackbarActionClicked);
            this.snackbarView = this.snackbar.getView();
            // Called last because the background work uses the snackbar, its view and the tab
            // views.
            startLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing disposes the subscription, so onComplete cannot touch the views of a destroyed
        // activity.
        disposables.clear();
    }

    private void showNewBackgroundsSnackbar() {
        snackbarAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.snackbar_animation);
        snackbarView.setAnimation(snackbarAnimation);
        snackbar.show();
    }

    private void dismissClickedSnackbar() {
        snackbar.dismiss();
    }

    private void showUnclickedSnackbarFromFile() {
        snackbarAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.snackbar_animation);
        snackbarView.setAnimation(snackbarAnimation);
        snackbar.show();
    }

    private void showSnackbarNoCache() {
        snackbarAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.snackbar_animation);
        snackbarView.setAnimation(snackbarAnimation);
        snackbar.show();
    }


    /**
     * Serves pages from the outer fragments list and titles from its own list; addFragment appends
     * to both so that index i in each refers to the same tab.
     */
    class BirthdayPagerAdapter extends FragmentPagerAdapter {
        private final List<String> titles = new ArrayList<>();

        BirthdayPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Fails with an index error if a title was not added alongside its fragment.
            return titles.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        void addFragment(Fragment fragment, String title) {
            try {
                fragments.add(fragment);
                titles.add(title);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
