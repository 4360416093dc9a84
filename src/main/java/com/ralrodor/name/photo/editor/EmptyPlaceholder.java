/*
 * Declares an empty package-private class with no fields, constructors or methods of its own.
 */
package com.ralrodor.name.photo.editor;

class EmptyPlaceholder {

}
