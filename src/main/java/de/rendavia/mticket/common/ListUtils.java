/*
 * Builds lists from arrays or varargs: a growable copy, a copy in natural order, or a read-only
 * view that follows the array.
 */
package de.rendavia.mticket.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Small list helpers.
 */
public final class ListUtils {

    private ListUtils() {
    }

    @SafeVarargs
    public static <T> ArrayList<T> list(T... items) {
        // Copying out of the fixed-size Arrays.asList result makes the returned list growable.
        return new ArrayList<>(Arrays.asList(items));
    }

    public static <T extends Comparable<? super T>> List<T> sortList(T[] items) {
        List<T> sorted = list(items);
        Collections.sort(sorted);
        return sorted;
    }

    public static <T> List<T> unmodifiable(T[] items) {
        return Collections.unmodifiableList(Arrays.asList(items));
    }
}
