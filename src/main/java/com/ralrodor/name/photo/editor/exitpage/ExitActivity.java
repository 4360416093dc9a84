package com.ralrodor.name.photo.editor.exitpage;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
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
    public static boolean remoteImagesEnabled;
    ArrayList<AdItem> adItems = new ArrayList<>();
    private Animation animation;

    private static class AdViewHolder {
        ImageView imageView;
        TextView titleView;
    }

    /**
     * Ads without a link do nothing when tapped.
     */
    private void openAdLink(AdItem adItem, View view) {
        String str;
        if (adItem.link != null && (str = adItem.link) != null) {
            Uri uriStr = Uri.parse(str);
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(uriStr);
            startActivity(intent);
        }
    }

    private void onRateClick(View view) {
        finish();
    }

    private void onExitClick(View view) {
        // -1 equals Activity.RESULT_OK.
        setResult(-1);
        finish();
    }

    /**
     * Writes the list as {"data": [...]}. A null localUrl becomes an empty string, and the
     * existing file is replaced. On a JSON error nothing is written.
     */
    private static void saveAdsToFile(ArrayList<AdItem> arrayList) {
        String jSONObject;
        JSONObject jSONObject3 = new JSONObject();
        JSONArray jSONArray = new JSONArray();
        int i = 0;
        try {
            while (true) {
                if (i >= arrayList.size()) break;
                AdItem adItem = arrayList.get(i);
                JSONObject jSONObject4 = new JSONObject();
                jSONObject4.put("app_name", adItem.name);

                String a = "";
                if (adItem.localUrl != null) {
                    a = adItem.localUrl;
                }
                jSONObject4.put("local_url", a);
                jSONObject4.put("app_link", adItem.link);
                jSONObject4.put("app_icon", adItem.iconUrl);
                jSONObject4.put("version", adItem.version);
                jSONArray.put(i, jSONObject4);
                i++;
            }
            jSONObject3.put("data", jSONArray);
            jSONObject = jSONObject3.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            jSONObject = null;
        }

        if (jSONObject != null) {
            // write text to file
            FileOutputStream stream = null;
            try {
                File adInfoF = new File(ExitDialogHelper.adsFilePath);
                adInfoF.getParentFile().mkdirs();
                if (adInfoF.exists()) {
                    adInfoF.delete();
                }
                adInfoF.createNewFile();
                stream = new FileOutputStream(adInfoF);
                stream.write(jSONObject.getBytes());
                // The flag is set only after the bytes are written; any exception leaves it
                // unchanged.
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
        String str = "";
        adViewHolder.titleView.setText(adItem.name);
        adViewHolder.imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.exit_loading));
        // The local file is preferred and the icon URL is the fallback. A null iconUrl here would
        // throw on contains.
        if (adItem.localUrl == null || adItem.localUrl.length() == 0) {
            str = adItem.iconUrl;
        } else {
            str = adItem.localUrl;
        }
        // Remote images are never loaded here; when enabled, http sources show a progress
        // placeholder instead.
        if (!str.contains("http") || !remoteImagesEnabled) {
            Uri uri = Uri.parse(str);

            adViewHolder.imageView.setImageURI(uri);
        } else {
            adViewHolder.imageView.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.exit_progress));
        }
        adViewHolder.imageView.setOnClickListener(view -> openAdLink(adItem, view));
        adViewHolder.imageView.startAnimation(this.animation);
    }

    /**
     * Returns the joined lines of the ads file, or an empty string if it is missing. Line breaks
     * are dropped.
     */
    public static String readAdsFile() {
        StringBuilder sb = new StringBuilder();
        File file = new File(ExitDialogHelper.adsFilePath);
        if (file.exists()) {
            BufferedReader buffreader = null;
            try {
                buffreader = new BufferedReader(new FileReader(file));
                while (true) {
                    String line = buffreader.readLine();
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
                if (buffreader != null) {
                    try {
                        buffreader.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
            }

        }
        return sb.toString();
    }

    /**
     * Only the first six entries are kept, matching the six view slots. Any missing key or JSON
     * error stops parsing, but keeps the items added so far.
     */
    private void parseAds(String str) {
        try {
            JSONObject jSONObject = new JSONObject(str);
            if (jSONObject != JSONObject.NULL) {
                JSONArray jSONArray = jSONObject.getJSONArray("data");
                if (jSONArray != null && jSONArray.length() > 0) {
                    for (int i = 0; i < jSONArray.length(); i++) {
                        JSONObject jSONObject2 = jSONArray.getJSONObject(i);
                        if (jSONObject2 != JSONObject.NULL && i < 6) {
                            AdItem adItem = new AdItem();
                            adItem.link = jSONObject2.getString("app_link");
                            adItem.name = jSONObject2.getString("app_name");
                            adItem.localUrl = jSONObject2.getString("local_url");
                            adItem.iconUrl = jSONObject2.getString("app_icon");
                            // A link shorter than 20 characters gives an empty path.
                            adItem.linkPath = adItem.link.substring(Math.min(20, adItem.link.length()));
                            adItem.version = jSONObject2.getInt("version");
                            this.adItems.add(adItem);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void saveAdsAsync(ArrayList<AdItem> arrayList) {
        new Thread(() ->
                saveAdsToFile(arrayList)
        ).start();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        int i;
        try {

            // 1 is Window.FEATURE_NO_TITLE. It has to be requested before super.onCreate and
            // setContentView.
            requestWindowFeature(1);
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
            // 1024 is WindowManager.LayoutParams.FLAG_FULLSCREEN.
            getWindow().setFlags(1024, 1024);
            super.onCreate(bundle);
            setContentView(R.layout.activity_exit_net);

            // From Android 11 the app-specific external directory is used; older versions use the
            // shared external storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                ExitDialogHelper.adsFilePath = getExternalFilesDir(null).getAbsolutePath() + "/.AppStudio/ads/ads.json";
                ExitDialogHelper.closeFilePrefix = getExternalFilesDir(null).getAbsolutePath() + "/.AppStudio/ads/close_";
            } else {
                ExitDialogHelper.adsFilePath = Environment.getExternalStorageDirectory() + "/.AppStudio/ads/ads.json";
                ExitDialogHelper.closeFilePrefix = Environment.getExternalStorageDirectory() + "/.AppStudio/ads/close_";
            }
            this.animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.exit_anim);
            this.animation.setDuration(1700);

            String adsFileString = readAdsFile();
            // With no ads file the activity finishes with OK, although setup continues for the
            // rest of this call.
            if (adsFileString.length() > 0) {
                parseAds(adsFileString);
            } else {
                setResult(-1);
                finish();
            }

            Button rate = findViewById(R.id.rateus);
            Button exit = findViewById(R.id.exit);

            rate.setOnClickListener(this::onRateClick);
            exit.setOnClickListener(this::onExitClick);

            int[] imageIds = {R.id.app_image_1, R.id.app_image_2, R.id.app_image_3, R.id.app_image_4, R.id.app_image_5, R.id.app_image_6};
            int[] titleIds = {R.id.app_title_1, R.id.app_title_2, R.id.app_title_3, R.id.app_title_4, R.id.app_title_5, R.id.app_title_6};

            boolean result = false;
            // The page is shown only if at least one ad's local file exists.
            for (AdItem adItem : this.adItems) {
                if (new File(adItem.localUrl).exists()) {
                    result = true;
                }
            }

            if (!result) {
                setResult(-1);
                finish();
            }


            if (adItems != null && adItems.size() > 0) {
                // All six slots are tried. With fewer than six ads, get(i) throws and is caught
                // for each slot beyond the list, leaving those slots unbound.
                for (i = 0; i < 6; i++) {
                    try {
                        AdViewHolder adViewHolder = new AdViewHolder();
                        adViewHolder.imageView = findViewById(imageIds[i]);
                        adViewHolder.titleView = findViewById(titleIds[i]);
                        AdItem adItem = adItems.get(i);
                        // Slots whose local file is missing are left unbound.
                        if (new File(adItem.localUrl).exists()) {
                            bindAdView(adViewHolder, adItem);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                setResult(-1);
                finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
