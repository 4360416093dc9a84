package com.ralrodor.name.photo.editor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a task's background step on a worker thread, between its pre and post steps on the main
 * thread. Tasks run one after another, in the order they are started.
 */
public final class AsyncRunner {

    /**
     * A single thread, so a long task delays every task started after it.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    /** Call from the main thread: the pre step runs at once, the post step once the work is done. */
    public static <T> void execute(AsyncCallback<T> task) {
        // Posts go to the main looper whatever thread calls execute.
        Handler mainThread = new Handler(Looper.getMainLooper());
        task.onPreExecute();
        WORKER.execute(() -> {
            // The task was cancelled before the worker reached it, so neither the background step
            // nor the post step runs.
            if (task.cancelled) {
                return;
            }
            T result = task.doInBackground();
            mainThread.post(() -> {
                // Checked again on the main thread, because cancel may come while the work runs.
                if (!task.cancelled) {
                    task.onPostExecute(result);
                }
            });
        });
    }

    public abstract static class AsyncCallback<T> {

        private volatile boolean cancelled;

        public void onPreExecute() {
        }

        public abstract T doInBackground();

        public void onPostExecute(T result) {
        }

        /** The steps not yet begun are skipped. */
        public void cancel() {
            cancelled = true;
        }
    }
}
