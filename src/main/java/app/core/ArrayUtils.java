package app.core;

import common.ObjectUtils;

/**
 * Helper for performing common operations on arrays.
 *
 */
public final class ArrayUtils {
    /**
     * Checks if value exists in an array of ints.
     * @param array
     * @param value
     * @return if found in array
     */
    public static boolean contains(int[] array, int value) {
        // A null array counts as holding nothing, so the answer is false rather than an exception.
        if (array == null) {
            return false;
        }
        for (int i : array) {
            if (i == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if value exists in an array of T (where items implement #equals).
     *
     * @param array The array containing items of type T.
     * @param value A single element that is to be compared with the contents of the array.
     */
    public static <T> boolean contains(T[] array, T value) {
        // A null array is read as length zero, so the loop is skipped and false comes back.
        int len = array != null ? array.length : 0;
        for (int i = 0; i < len; i++) {
            // Null items are compared through ObjectUtils.equal, so a null value can match a null
            // slot.
            if (ObjectUtils.equal(array[i], value)) {
                return i >= 0;
            }
        }
        return false;
    }

}
