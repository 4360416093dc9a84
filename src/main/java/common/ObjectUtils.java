package common;

/**
 * Null-safe object comparison used by the array helpers.
 */
public final class ObjectUtils {

    private ObjectUtils() {
    }

    /**
     * True when both are null or the same object; a is dereferenced only when non-null.
     */
    public static boolean equal(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}
