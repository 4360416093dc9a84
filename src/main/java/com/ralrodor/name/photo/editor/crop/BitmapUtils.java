/*
 * Bitmap helpers for the crop screen: rotating a bitmap, cutting it to a target size, and running
 * a task on a worker thread behind a modal progress dialog. runWithProgress shows the dialog and
 * wraps it with the task in a DialogTask. The DialogTask registers with the ActivityHost, so the
 * dialog hides and shows with the host's stop and start, and the handler dismisses it once the
 * task ends. cropBitmap handles two cases. A bitmap too small for the target is padded onto a
 * canvas of the target size. Otherwise the bitmap is scaled to cover the target and its centre is
 * cut out.
 */
package com.ralrodor.name.photo.editor.crop;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;

class BitmapUtils {
    /**
     * Ties one background task to its progress dialog and to the host's lifecycle. It stays
     * registered as a host listener from construction until dismissAction runs.
     */
    private static class DialogTask extends ActivityHost.HostListener implements Runnable {
        private final ActivityHost activity;
        private final ProgressDialog dialog;
        private final Handler handler;
        private final Runnable task;
        /**
         * Runs through the handler, so unregistering and dismissing happen on the handler's
         * thread. The window check skips dismiss when the dialog is no longer attached.
         */
        private final Runnable dismissAction = new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                DialogTask.this.activity.removeHostListener(DialogTask.this);
                if (DialogTask.this.dialog.getWindow() != null) {
                    DialogTask.this.dialog.dismiss();
                }
            }
        };

        DialogTask(ActivityHost activityHost, Runnable runnable, ProgressDialog progressDialog, Handler handler) {
            this.activity = activityHost;
            this.dialog = progressDialog;
            this.task = runnable;
            activityHost.addHostListener(this);
            this.handler = handler;
        }

        @Override
        public void onHostDestroyed(ActivityHost activityHost) {
            // Dismisses at once when the host is destroyed. It then drops any dismissal already
            // posted, so that dismissal does not run a second time.
            this.dismissAction.run();
            this.handler.removeCallbacks(this.dismissAction);
        }

        @Override
        public void onHostStopped(ActivityHost activityHost) {
            this.dialog.hide();
        }

        @Override
        public void onHostStarted(ActivityHost activityHost) {
            this.dialog.show();
        }

        @Override // java.lang.Runnable
        public void run() {
            // The finally block posts the dismissal even when the task throws, so the dialog does
            // not outlive the task.
            try {
                this.task.run();
            } finally {
                this.handler.post(this.dismissAction);
            }
        }
    }

    BitmapUtils() {
    }

    static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    static void runWithProgress(ActivityHost activityHost, String title, String message, Runnable runnable, Handler handler) {
        // The dialog is shown on the calling thread, indeterminate and not cancellable, before the
        // worker thread starts the task.
        new Thread(new DialogTask(activityHost, runnable, ProgressDialog.show(activityHost, title, message, true, false), handler)).start();
    }

    static Bitmap cropBitmap(Matrix matrix, Bitmap bitmap, int width, int height, boolean scaleUp) {
        Matrix scaleMatrix = matrix;
        Bitmap source = bitmap;
        int extraWidth = bitmap.getWidth() - width;
        int extraHeight = bitmap.getHeight() - height;
        // Without scaleUp, a bitmap smaller than the target on either side is not enlarged; it is
        // drawn centred on a blank bitmap of the target size. Example: 100x300 into 200x200 gives
        // source rect (0,50,100,250) and destination rect (50,0,150,200).
        if (!scaleUp && (extraWidth < 0 || extraHeight < 0)) {
            Bitmap createBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(createBitmap);
            int sourceLeft = Math.max(0, extraWidth / 2);
            int sourceTop = Math.max(0, extraHeight / 2);
            Rect rect = new Rect(sourceLeft, sourceTop, Math.min(width, bitmap.getWidth()) + sourceLeft, Math.min(height, bitmap.getHeight()) + sourceTop);
            int insetX = (width - rect.width()) / 2;
            int insetY = (height - rect.height()) / 2;
            canvas.drawBitmap(bitmap, rect, new Rect(insetX, insetY, width - insetX, height - insetY), null);
            return createBitmap;
        }
        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();
        float targetWidth = width;
        float targetHeight = height;
        float scale;
        // Picks the scale that makes the bitmap cover the target, so a relatively wider bitmap is
        // fitted by height. Example: 400x200 into 100x100 gives scale 0.5, a 200x100 bitmap, and a
        // crop starting at (50,0).
        if (bitmapWidth / bitmapHeight > targetWidth / targetHeight) {
            scale = targetHeight / bitmapHeight;
        } else {
            scale = targetWidth / bitmapWidth;
        }
        // Skip scaling when the bitmap is already close to the target size
        if (scale < 0.9f || scale > 1.0f) {
            // This writes into the matrix the caller passed in.
            matrix.setScale(scale, scale);
        } else {
            scaleMatrix = null;
        }
        if (scaleMatrix != null) {
            source = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), scaleMatrix, true);
        }
        int extraX = Math.max(0, source.getWidth() - width);
        int extraY = Math.max(0, source.getHeight() - height);
        Bitmap createBitmap = Bitmap.createBitmap(source, extraX / 2, extraY / 2, width, height);
        // Only the intermediate scaled bitmap is recycled; the caller's bitmap is left alone.
        if (source != bitmap) {
            source.recycle();
        }
        return createBitmap;
    }
}
