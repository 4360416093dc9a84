package com.ralrodor.name.photo.editor.exitpage;

import android.app.Activity;
import android.os.Build;
import android.os.Environment;

import com.ralrodor.name.photo.editor.TextDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the exit page's apps: the list at {@link ExitActivity#ADS_URL} and each app's icon,
 * saved where {@link ExitActivity} reads them.
 */
public class ExitDialogHelper {
    public static String adsFilePath;
    public static String closeFilePrefix;
    /** Set by ExitActivity once the ads file is written. */
    public static boolean adsWritten;
    public static boolean initialized;

    /**
     * Sets the file paths as ExitActivity does, then downloads the list and the icons on a worker
     * thread. Icon N is saved to closeFilePrefix + N; nothing is written when the list can't be had.
     */
    public static void init(Activity activity) {
        // Set before any download starts, so it is true even when the list never arrives.
        initialized = true;
        // From Android 11 (R) the files go in the app's external files directory; earlier versions
        // use the shared external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            adsFilePath = activity.getExternalFilesDir(null).getAbsolutePath() + "/.AppStudio/ads/ads.json";
            closeFilePrefix = activity.getExternalFilesDir(null).getAbsolutePath() + "/.AppStudio/ads/close_";
        } else {
            adsFilePath = Environment.getExternalStorageDirectory() + "/.AppStudio/ads/ads.json";
            closeFilePrefix = Environment.getExternalStorageDirectory() + "/.AppStudio/ads/close_";
        }
        // The worker gets its own copy of the prefix, so a later init() that reassigns the static
        // field cannot change where this run saves its icons.
        String prefix = closeFilePrefix;
        new Thread(() -> fetchAds(prefix), "exit-ads").start();
    }

    private static void fetchAds(String prefix) {
        String json = new TextDownloader().download(ExitActivity.ADS_URL);
        if (json == null) {
            return;
        }
        ArrayList<AdItem> adItems = new ArrayList<>();
        try {
            JSONArray data = new JSONObject(json).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject app = data.getJSONObject(i);
                AdItem adItem = new AdItem();
                adItem.name = app.getString("app_name");
                adItem.link = app.getString("app_link");
                adItem.iconUrl = app.getString("app_icon");
                // A missing or non-numeric version gives 0. The other three keys are required, and
                // a missing one drops the whole list.
                adItem.version = app.optInt("version");
                // An icon that can't be saved leaves localUrl null, so the page skips that app.
                if (saveIcon(adItem.iconUrl, new File(prefix + i))) {
                    adItem.localUrl = prefix + i;
                }
                adItems.add(adItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        ExitActivity.saveAdsAsync(adItems);
    }

    private static boolean saveIcon(String url, File file) {
        byte[] icon = TextDownloader.fetch(url);
        if (icon == null) {
            return false;
        }
        // The ads folder is created on first use. The mkdirs result is not checked, so a failure
        // shows up as the IOException below.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(icon);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // The partial file is removed so a half-written icon never stays under that name.
            file.delete();
            return false;
        }
    }
}
