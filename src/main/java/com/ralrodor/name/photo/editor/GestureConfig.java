package com.ralrodor.name.photo.editor;

/** What a GestureHelper's detector reports to: the in-tree TransformGestureListener. */
public class GestureConfig {

    MultiTouchGestureDetector.GestureListener createListener() {
        // A new listener on each call, so each GestureHelper gets its own.
        return new TransformGestureListener();
    }
}
