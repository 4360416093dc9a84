/*
 * Loads the photo once, closing at once if the extra is missing or the photo cannot be loaded,
 * then lists the masks and applies the first. Each mask tap rebuilds the cut from the untouched
 * photo, so masks never stack, and shows that cut. Saving compresses the cut current at the tap on
 * a new thread and reports back on the UI thread.
 */
package com.ralrodor.name.photo.editor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import utils.BitmapLoader;

/**
 * Cuts the picked photo (image_path, a Uri string) to the shape of a mask from the MASKS tab: the
 * mask drawable's alpha, fitted inside the photo and centred. OK writes the cut as PNG and returns
 * its path as final; back returns RESULT_CANCELED.
 */
public class MaskImageActivity extends AppCompatActivity implements ImageOptionAdapter.MaskListener {
    /**
     * The full-size source; every mask is cut from it afresh.
     */
    private Bitmap photo;
    /**
     * The latest cut, sized to the mask's aspect ratio; save reads it.
     */
    private Bitmap masked;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("image_path");
        photo = path == null ? null : BitmapLoader.load(getApplicationContext(), Uri.parse(path));
        if (photo == null) {
            finish();
            return;
        }
        setContentView(R.layout.mask_activity);
        imageView = findViewById(R.id.mask_image);
        ArrayList<Integer> maskIds = new ArrayList<>();
        for (int id : EditorResources.maskIds) maskIds.add(id);
        RecyclerView maskList = findViewById(R.id.mask_list);
        maskList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        maskList.setAdapter(new ImageOptionAdapter(this, maskIds, EditorResources.EditorTab.MASKS));
        findViewById(R.id.mask_ok).setOnClickListener(this::save);
        onMaskClick(0);
    }

    @Override
    public void onMaskClick(int position) {
        Drawable mask = ContextCompat.getDrawable(this, EditorResources.maskIds[position]);
        // The largest uniform scale at which the whole mask fits in the photo: a 1000 by 600 photo
        // and a 500 by 500 mask give min(2, 1.2) = 1.2, so the cut is 600 by 600.
        float scale = Math.min((float) photo.getWidth() / mask.getIntrinsicWidth(),
                (float) photo.getHeight() / mask.getIntrinsicHeight());
        int width = Math.round(mask.getIntrinsicWidth() * scale);
        int height = Math.round(mask.getIntrinsicHeight() * scale);
        masked = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(masked);
        mask.setBounds(0, 0, width, height);
        mask.draw(canvas);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // The mask is drawn first; SRC_IN then keeps the photo only where the mask has alpha,
        // weighted by that alpha, so the cut takes the mask's outline.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The photo is drawn at its own size, centred on the cut; in the example it starts at
        // (-200, 0), so 200 pixels on each side fall outside.
        canvas.drawBitmap(photo, (width - photo.getWidth()) / 2f, (height - photo.getHeight()) / 2f, paint);
        imageView.setImageBitmap(masked);
    }

    private void save(View button) {
        // Disabled so a second tap cannot start another write while one runs; it is enabled again
        // only when the save fails.
        button.setEnabled(false);
        // Captured before the thread starts, so a mask tapped during the write does not change
        // what is saved.
        Bitmap result = masked;
        // The same cache file name every time, so each save overwrites the last one.
        File file = new File(getCacheDir(), "masked_image.png");
        new Thread(() -> {
            boolean saved = false;
            try (FileOutputStream out = new FileOutputStream(file)) {
                saved = result.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A final copy is needed because the lambda cannot capture saved, which is assigned
            // inside the try.
            boolean done = saved;
            runOnUiThread(() -> {
                if (done) {
                    setResult(RESULT_OK, new Intent().putExtra("final", file.getPath()));
                    finish();
                } else {
                    Toast.makeText(this, R.string.save_failed, Toast.LENGTH_SHORT).show();
                    button.setEnabled(true);
                }
            });
        }).start();
    }
}
