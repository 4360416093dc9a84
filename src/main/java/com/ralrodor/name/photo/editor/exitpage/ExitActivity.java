/*
 * Exit screen that shows up to six promoted entries loaded from a JSON file on external storage.
 * onCreate first sets the file path and close-file prefix on ExitDialogHelper's shared fields. It
 * then reads and parses the file into adItems and binds each entry whose local image file exists
 * into one of six fixed image and title slots. The screen closes with RESULT_OK when the file is
 * empty, when no entry has an existing local image, or when the list is empty. saveAdsAsync writes
 * a list back in the shape parseAds reads and sets ExitDialogHelper.adsWritten after a successful
 * write.
 */
package com.ralrodor.name.photo.editor.exitpage;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.ralrodor.name.photo.editor.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitActivity extends AppCompatActivity {
    public static String ADS_URL = "https://storage.example/ads/ads.json";
    /**
     * When false, bindAdView loads every image source as a URI and never shows the remote-loading
     * placeholder.
     */
    public static boolean remoteImagesEnabled;
    ArrayList<AdItem> adItems = new ArrayList<>();
    private Animation animation;

    private static class AdViewHolder {
        ImageView imageView;
        TextView titleView;
    }

    private void openAdLink(AdItem adItem, View view) {
        if (adItem.link != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(adItem.link));
            startActivity(intent);
        }
    }

    private void onRateClick(View view) {
        // Closes without setting a result, unlike the exit button.
        finish();
    }

    private void onExitClick(View view) {
        setResult(RESULT_OK);
        finish();
    }

    private static void saveAdsToFile(ArrayList<AdItem> adItems) {
        String json;
        JSONObject root = new JSONObject();
        JSONArray data = new JSONArray();
        int i = 0;
        try {
            // Builds {"data":[{app_name, local_url, app_link, app_icon, version}, ...]} in list
            // order. linkPath is not stored, because parseAds derives it from the link.
            while (true) {
                if (i >= adItems.size()) break;
                AdItem adItem = adItems.get(i);
                JSONObject app = new JSONObject();
                app.put("app_name", adItem.name);

                // A null local path is written as an empty string, because org.json drops keys put
                // with null and parseAds needs local_url to be present.
                String localUrl = "";
                if (adItem.localUrl != null) {
                    localUrl = adItem.localUrl;
                }
                app.put("local_url", localUrl);
                app.put("app_link", adItem.link);
                app.put("app_icon", adItem.iconUrl);
                app.put("version", adItem.version);
                data.put(i, app);
                i++;
            }
            root.put("data", data);
            json = root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }

        if (json != null) {
            // write text to file
            FileOutputStream stream = null;
            try {
                // The old file is deleted and a new one is created before writing, after the
                // parent folders are made.
                File adsFile = new File(ExitDialogHelper.adsFilePath);
                adsFile.getParentFile().mkdirs();
                if (adsFile.exists()) {
                    adsFile.delete();
                }
                adsFile.createNewFile();
                stream = new FileOutputStream(adsFile);
                stream.write(json.getBytes());
                // The flag is set only after the write succeeds. The return still runs the finally
                // block, which closes the stream.
                ExitDialogHelper.adsWritten = true;
                return;

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    private void bindAdView(AdViewHolder adViewHolder, AdItem adItem) {
        String imageSource = "";
        adViewHolder.titleView.setText(adItem.name);
        adViewHolder.imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.exit_loading));
        // The local path is used when it is non-empty; otherwise the icon URL is used.
        if (adItem.localUrl == null || adItem.localUrl.length() == 0) {
            imageSource = adItem.iconUrl;
        } else {
            imageSource = adItem.localUrl;
        }
        // A source without "http" is set directly as a URI. An http source with remote images
        // enabled only gets the progress placeholder here.
        if (!imageSource.contains("http") || !remoteImagesEnabled) {
            Uri uri = Uri.parse(imageSource);

            adViewHolder.imageView.setImageURI(uri);
        } else {
            adViewHolder.imageView.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.exit_progress));
        }
        // Each slot opens its own entry's link when tapped.
        adViewHolder.imageView.setOnClickListener(view -> openAdLink(adItem, view));
        adViewHolder.imageView.startAnimation(this.animation);
    }

    public static String readAdsFile() {
        StringBuilder sb = new StringBuilder();
        File file = new File(ExitDialogHelper.adsFilePath);
        if (file.exists()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(file));
                // Lines are joined without their newline characters. A missing file yields an
                // empty string.
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    sb.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (sb.length() > 0) {
                    // A read error yields an empty result.
                    sb.delete(0, sb.length());
                }
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        return sb.toString();
    }

    private void parseAds(String json) {
        try {
            JSONObject root = new JSONObject(json);
            if (root != JSONObject.NULL) {
                JSONArray data = root.getJSONArray("data");
                if (data != null && data.length() > 0) {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject app = data.getJSONObject(i);
                        // Only the first six entries are kept, one per slot. A missing key makes
                        // getString throw, which ends parsing and keeps the entries already added.
                        if (app != JSONObject.NULL && i < 6) {
                            AdItem adItem = new AdItem();
                            adItem.link = app.getString("app_link");
                            adItem.name = app.getString("app_name");
                            adItem.localUrl = app.getString("local_url");
                            adItem.iconUrl = app.getString("app_icon");
                            // A link shorter than 20 characters gives an empty path.
                            adItem.linkPath = adItem.link.substring(Math.min(20, adItem.link.length()));
                            adItem.version = app.getInt("version");
                            this.adItems.add(adItem);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void saveAdsAsync(ArrayList<AdItem> adItems) {
        // The file is written on a new thread, so this call returns before
        // ExitDialogHelper.adsWritten is set.
        new Thread(() ->
                saveAdsToFile(adItems)
        ).start();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        try {

            // The title bar has to be turned off before super.onCreate and setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            super.onCreate(bundle);
            setContentView(R.layout.activity_exit_net);

            // On Android 11 and later the files live under the app's external files directory;
            // otherwise they live under the external storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                ExitDialogHelper.adsFilePath = getExternalFilesDir(null).getAbsolutePath() + "/.AppStudio/ads/ads.json";
                ExitDialogHelper.closeFilePrefix = getExternalFilesDir(null).getAbsolutePath() + "/.AppStudio/ads/close_";
            } else {
                ExitDialogHelper.adsFilePath = Environment.getExternalStorageDirectory() + "/.AppStudio/ads/ads.json";
                ExitDialogHelper.closeFilePrefix = Environment.getExternalStorageDirectory() + "/.AppStudio/ads/close_";
            }
            this.animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.exit_anim);
            // Every slot's image animation uses this 1700 ms duration.
            this.animation.setDuration(1700);

            String adsFileString = readAdsFile();
            // finish only schedules closing, so onCreate keeps running past this point, and an
            // empty file simply leaves adItems empty.
            if (adsFileString.length() > 0) {
                parseAds(adsFileString);
            } else {
                setResult(RESULT_OK);
                finish();
            }

            Button rate = findViewById(R.id.rateus);
            Button exit = findViewById(R.id.exit);

            rate.setOnClickListener(this::onRateClick);
            exit.setOnClickListener(this::onExitClick);

            int[] imageIds = {R.id.app_image_1, R.id.app_image_2, R.id.app_image_3, R.id.app_image_4, R.id.app_image_5, R.id.app_image_6};
            int[] titleIds = {R.id.app_title_1, R.id.app_title_2, R.id.app_title_3, R.id.app_title_4, R.id.app_title_5, R.id.app_title_6};

            boolean result = false;
            // The screen stays open only if at least one entry's local image file exists.
            for (AdItem adItem : this.adItems) {
                if (new File(adItem.localUrl).exists()) {
                    result = true;
                }
            }

            if (!result) {
                setResult(RESULT_OK);
                finish();
            }


            if (adItems != null && adItems.size() > 0) {
                // Slots are filled by index. With fewer than six entries, get throws for the
                // missing indices, and the per-slot catch leaves those slots unbound. An entry
                // without an existing local file also leaves its slot as laid out.
                for (int i = 0; i < 6; i++) {
                    try {
                        AdViewHolder adViewHolder = new AdViewHolder();
                        adViewHolder.imageView = findViewById(imageIds[i]);
                        adViewHolder.titleView = findViewById(titleIds[i]);
                        AdItem adItem = adItems.get(i);
                        if (new File(adItem.localUrl).exists()) {
                            bindAdView(adViewHolder, adItem);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                setResult(RESULT_OK);
                finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
