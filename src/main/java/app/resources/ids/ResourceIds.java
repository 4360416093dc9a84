/*
 * Holds three int compile-time constants, so the values are inlined into code that reads them.
 */
package app.resources.ids;

public final class ResourceIds {
    public static final int firstResId = 2131231059;
    public static final int secondResId = 2131231367;
    public static final int thirdResId = 2131231486;
}
