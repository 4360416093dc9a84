package com.ralrodor.name.photo.editor;

/** The transform of one gesture update, made by TransformGestureListener. */
class TransformInfo {
}
