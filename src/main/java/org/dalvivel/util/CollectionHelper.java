/*
 * Static factories for shared empty collections, a layered map view and single-item iterables. The
 * null methods return one shared instance cast to whatever element types are requested, so no
 * empty collection is allocated per call. newPrototypeMap wraps two maps in a child-over-base
 * view, and single takes the one element out of an iterator.
 */
package org.dalvivel.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CollectionHelper {

    private CollectionHelper() {
    }

    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> nullMap() {
        return NullMap.single;
    }

    @SuppressWarnings("unchecked")
    public static <E> Set<E> nullSet() {
        return NullSetAndList.single;
    }

    public static <E> Collection<E> nullCollection() {
        return nullSet();
    }

    @SuppressWarnings("unchecked")
    public static <E> Iterator<E> nullIterator() {
        return NullSetAndList.single;
    }

    @SuppressWarnings("unchecked")
    public static <E> Iterable<E> nullIterable() {
        return NullSetAndList.single;
    }

    @SuppressWarnings("unchecked")
    public static <E> List<E> nullList() {
        return NullSetAndList.single;
    }

    public static <K, V> Map<K, V> newPrototypeMap(Map<K, V> child, Map<K, V> base) {
        return new PrototypeMap<K, V>(child, base);
    }

    public static <E> Iterable<E> singleItemIterable(E item) {
        return new SingleItemIter<E>(item);
    }

    public static <E> Iterator<E> singleItemIterator(E item) {
        return new SingleItemIter<E>(item);
    }

    public static <E> E single(Iterable<E> iters) {
        return CollectionHelper.single(iters.iterator());
    }

    /**
     * next() is called before any check, so the empty case is left to the iterator's own next().
     * With two or more elements the first one is already consumed when IllegalStateException is
     * thrown.
     */
    public static <E> E single(Iterator<E> iterator) {
        final E result = iterator.next();
        if (iterator.hasNext()) {
            throw new IllegalStateException("Iterator has more than one element");
        }
        return result;
    }
}
