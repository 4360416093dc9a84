/*
 * Builds small read-only lists, maps and sets from explicit elements or arrays. Empty and
 * one-element input goes to the Collections empty and singleton forms. Larger input fills a
 * mutable collection from createMap or createSet, which is then wrapped as unmodifiable, so any
 * add or remove on the result throws. Up to 256 entries the backing is an androidx ArrayMap or
 * ArraySet; above that it is hash-based.
 */
package app.core;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;

/**
 * Collection related helpers.
 *
 */
public final class CollectionUtils {

    @Deprecated
    public static <T> List<T> emptyList() {
        return Collections.emptyList();
    }

    @Deprecated
    public static <T> List<T> singletonList(T element) {
        return Collections.singletonList(element);
    }

    @Deprecated
    public static <T> List<T> listOfArray(T... elements) {
        final int numElements = elements.length;
        if (numElements == 0) {
            return emptyList();
        }
        if (numElements == 1) {
            return singletonList(elements[0]);
        }
        // Arrays.asList is a fixed-size view over the same array, so later writes to the passed
        // array still show through the returned list.
        return Collections.unmodifiableList(Arrays.asList(elements));
    }

    /**
     * Duplicate keys are allowed because put overwrites: mapOf(a,1,a,2,b,3) holds two entries,
     * with a mapped to 2.
     */
    public static <K, V> Map<K, V> mapOf(K k1, V v1, K k2, V v2, K k3, V v3) {
        // Create a small map.
        Map<K, V> map = createMap(3, false);
        map.put(k1, v1);
        map.put(k2, v2);
        map.put(k3, v3);

        return Collections.unmodifiableMap(map);
    }

    /**
     * Pairs keys[i] with values[i]. Arrays of unequal length throw IllegalArgumentException, and a
     * null array throws NullPointerException on length.
     */
    public static <K, V> Map<K, V> mapFromArrays(K[] keys, V[] values) {
        final int numKeys = keys.length;
        final int numVals = values.length;
        if (numKeys != numVals) {
            throw new IllegalArgumentException(
                    "Key and values array lengths not equal: "
                    + numKeys
                    + " != "
                    + numVals);
        }
        if (numKeys == 0) {
            return Collections.emptyMap();
        }
        if (numKeys == 1) {
            return Collections.singletonMap(keys[0], values[0]);
        }
        // Between 2 and 256 keys this is an ArrayMap; 300 keys give a HashMap of capacity 300 with
        // load factor 1.
        Map<K, V> map = createMap(numKeys, /* presize */ false);
        for (int i = 0; i < keys.length; i++) {
            map.put(keys[i], values[i]);
        }
        return Collections.unmodifiableMap(map);
    }

    @Deprecated
    public static <T> Set<T> setOf(T i1, T i2, T i3) {
        Set<T> set = createSet(3, false);
        set.add(i1);
        set.add(i2);
        set.add(i3);

        return Collections.unmodifiableSet(set);
    }

    @Deprecated
    public static <T> Set<T> setOfArray(T... elements) {
        // Sets are sized to the element count, but duplicates collapse, so setOfArray(x, x) has
        // size one.
        final int numElements = elements.length;
        if (numElements == 0) {
            return Collections.emptySet();
        }
        if (numElements == 1) {
            return Collections.singleton(elements[0]);
        }
        if (numElements == 2) {
            T element0 = elements[0];
            T element1 = elements[1];
            Set<T> set = createSet(2, false);
            set.add(element0);
            set.add(element1);
            return Collections.unmodifiableSet(set);
        }
        if (numElements == 3) {
            return setOf(elements[0], elements[1], elements[2]);
        }
        if (numElements == 4) {
            T e0 = elements[0];
            T e1 = elements[1];
            T e2 = elements[2];
            T e3 = elements[3];
            Set<T> set = createSet(4, false);
            set.add(e0);
            set.add(e1);
            set.add(e2);
            set.add(e3);
            return Collections.unmodifiableSet(set);
        }
        Set<T> set = createSet(numElements, false);
        Collections.addAll(set, elements);
        return Collections.unmodifiableSet(set);
    }

    /**
     * With load factor 1, a HashMap of initial capacity numElements reaches its resize threshold
     * no earlier than numElements entries.
     */
    private static <K, V> Map<K, V> createMap(int numElements, boolean presize) {
        if (numElements <= 256) {
            return new ArrayMap<>(numElements);
        }
        return new HashMap<>(numElements, 1f);
    }

    private static <T> Set<T> createSet(int numElements, boolean presize) {
        // With presize true the cut-off would be 128 and the load factor 0.75; every caller here
        // passes false, which gives 256 and 1.
        float loadFactor = presize ? 0.75f : 1f;
        int threshold = presize ? 128 : 256;
        if (numElements <= threshold) {
            return new ArraySet<>(numElements);
        }
        return new HashSet<>(numElements, loadFactor);
    }

}
