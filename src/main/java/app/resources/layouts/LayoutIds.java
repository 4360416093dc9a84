/*
 * Holds one int compile-time constant, inlined into code that reads it.
 */
package app.resources.layouts;

public final class LayoutIds {
    public static final int layoutId = 2131558400;

}
