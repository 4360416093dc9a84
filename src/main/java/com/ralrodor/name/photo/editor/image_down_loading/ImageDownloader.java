/*
 * Works as a builder: each setter only stores a value in a field and returns this, so calls can be
 * chained. The Dialog is built from those fields on the first show and kept, so settings changed
 * after that first show do not reach the dialog. The Dialog exists only from that first show,
 * which is why isShowing and dismiss check it for null.
 */
package com.ralrodor.name.photo.editor.image_down_loading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrodor.name.photo.editor.SpinView;

/** A modal progress dialog: a spinner and a label on a rounded panel over a dimmed screen. */
public class ImageDownloader {

    public enum ProgressStyle {
        SPIN_INDETERMINATE
    }

    private final Context context;
    private Dialog dialog;
    private ProgressStyle style = ProgressStyle.SPIN_INDETERMINATE;
    private int backgroundColor = Color.WHITE;
    /**
     * Starts at 0, which means no dimming behind the panel until setDimAmount is called.
     */
    private float dimAmount;
    /**
     * Starts at 0, which gives square corners, and is multiplied by the screen density when the
     * dialog is built.
     */
    private float cornerRadius;
    /**
     * Starts as true, so back or an outside tap closes the dialog unless setCancellable(false) is
     * called.
     */
    private boolean cancellable = true;
    /**
     * When this stays null, no text view is added and the panel holds only the spinner.
     */
    private String label;
    private int labelColor = Color.BLACK;
    private float animationSpeed = 1f;

    private ImageDownloader(Context context) {
        this.context = context;
    }

    public static ImageDownloader create(Context context) {
        return new ImageDownloader(context);
    }

    public ImageDownloader setStyle(ProgressStyle style) {
        this.style = style;
        return this;
    }

    public ImageDownloader setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    public ImageDownloader setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    /** In dp. */
    public ImageDownloader setCornerRadius(float radius) {
        this.cornerRadius = radius;
        return this;
    }

    public ImageDownloader setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
        return this;
    }

    public ImageDownloader setLabel(String label, int color) {
        this.label = label;
        this.labelColor = color;
        return this;
    }

    public ImageDownloader setAnimationSpeed(float speed) {
        this.animationSpeed = speed;
        return this;
    }

    /**
     * Only the first call builds the dialog; later calls show that same instance again.
     */
    public void show() {
        if (dialog == null) {
            dialog = buildDialog();
        }
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Does nothing if show was never called or the dialog is already hidden.
     */
    public void dismiss() {
        if (isShowing()) {
            dialog.dismiss();
        }
    }

    private Dialog buildDialog() {
        // Converts dp to pixels. At density 2, the 16 dp padding becomes 32 px, the spinner
        // becomes 80 x 80 px and the label's top gap becomes 16 px.
        float density = context.getResources().getDisplayMetrics().density;
        int padding = Math.round(16 * density);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER);
        panel.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        background.setCornerRadius(cornerRadius * density);
        panel.setBackground(background);
        // SPIN_INDETERMINATE is the enum's only constant; with it, a square spinner of 40 dp sits
        // above the label.
        if (style == ProgressStyle.SPIN_INDETERMINATE) {
            SpinView spinner = new SpinView(context);
            spinner.setAnimationSpeed(animationSpeed);
            int size = Math.round(40 * density);
            panel.addView(spinner, new LinearLayout.LayoutParams(size, size));
        }
        if (label != null) {
            TextView text = new TextView(context);
            text.setText(label);
            text.setTextColor(labelColor);
            text.setPadding(0, padding / 2, 0, 0);
            panel.addView(text);
        }
        Dialog d = new Dialog(context);
        // Android requires window features to be requested before content is set, so this call
        // must come before setContentView.
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(panel);
        d.setCancelable(cancellable);
        Window window = d.getWindow();
        // The window's own background is made transparent so that only the rounded panel shows and
        // nothing fills the corners.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setDimAmount(dimAmount);
        return d;
    }
}
