package com.ralrodor.name.photo.editor.crop;

import android.app.Activity;

import java.util.ArrayList;

/** An Activity that tells its host listeners when it starts, stops and is destroyed. */
public class ActivityHost extends Activity {
    /**
     * The host holds its listeners until removeHostListener is called.
     */
    private final ArrayList<HostListener> listeners = new ArrayList<>();

    public void addHostListener(HostListener listener) {
        // Duplicates are ignored, so a listener hears each event once.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeHostListener(HostListener listener) {
        listeners.remove(listener);
    }

    // Each loop walks a copy, as a listener may remove itself while it is told.
    @Override
    protected void onStart() {
        // super runs first, so listeners see the activity already started. The same holds for stop
        // and destroy below.
        super.onStart();
        for (HostListener listener : new ArrayList<>(listeners)) listener.onHostStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (HostListener listener : new ArrayList<>(listeners)) listener.onHostStopped(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (HostListener listener : new ArrayList<>(listeners)) listener.onHostDestroyed(this);
    }

    /** Does nothing by default; subclasses override the events they need. */
    public static class HostListener {
        public void onHostDestroyed(ActivityHost host) {
        }

        public void onHostStopped(ActivityHost host) {
        }

        public void onHostStarted(ActivityHost host) {
        }
    }
}
