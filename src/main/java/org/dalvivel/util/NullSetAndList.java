/*
 * An always-empty, read-only collection handed out as one shared instance through
 * CollectionHelper's null methods. It is at once a Set, a List and its own Iterator: queries answer
 * as an empty collection would, the iterator has no next element, and every mutator throws
 * UnsupportedOperationException built by invalidOp, so the shared instance never changes.
 */
package org.dalvivel.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Spliterator;
import java.util.Spliterators;

/**
 * The raw type of single lets one instance be handed out for any element type; the suppression
 * covers that and the raw Collection cast in equals.
 */
@SuppressWarnings("rawtypes")
final class NullSetAndList<E> implements Set<E>, List<E>, Iterator<E> {

    /**
     * The only instance, since the constructor is private.
     */
    static final NullSetAndList single = new NullSetAndList();

    private NullSetAndList() {
    }

    @Override
    public int size() {
        return 0;
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public boolean contains(Object o) {
        return false;
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        // An empty collection holds every element of another only when that other is empty too, so
        // the answer is just c.isEmpty().
        return c.isEmpty();
    }

    @Override
    public Iterator<E> iterator() {
        // Iteration hands back the instance itself; it keeps no position, so any number of callers
        // may iterate at once and each sees no elements.
        return this;
    }

    @Override
    public Spliterator<E> spliterator() {
        // Set and List both supply a default spliterator, so a class implementing both must
        // override it; the empty spliterator matches the empty contents.
        return Spliterators.emptySpliterator();
    }

    @Override
    public Object[] toArray() {
        return new Object[0];
    }

    @Override
    public <T> T[] toArray(T[] a) {
        // Follows the Collection contract of nulling the slot after the last element when the
        // array has room: a String[3] comes back with slot 0 set to null, and a zero-length array
        // comes back untouched.
        if (a.length > 0) {
            a[0] = null;
        }
        return a;
    }

    @Override
    public E get(int index) {
        throw new IndexOutOfBoundsException("NullSetAndList has no item " + index);
    }

    @Override
    public int indexOf(Object o) {
        return -1;
    }

    @Override
    public int lastIndexOf(Object o) {
        return -1;
    }

    @Override
    public ListIterator<E> listIterator() {
        return listIterator(0);
    }

    @SuppressWarnings("unchecked")
    @Override
    public ListIterator<E> listIterator(int index) {
        if (index != 0) {
            throw new IndexOutOfBoundsException("NullSetAndList has no item " + index);
        }
        // For a list of size 0, index 0 is the only valid start, so the standard empty list
        // iterator is returned and any other index throws.
        return java.util.Collections.emptyListIterator();
    }

    @Override
    public List<E> subList(int fromIndex, int toIndex) {
        // Only the empty range from 0 to 0 fits, and that range is this same empty list.
        if (fromIndex != 0 || toIndex != 0) {
            throw new IndexOutOfBoundsException("NullSetAndList has no items");
        }
        return this;
    }

    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public E next() {
        throw new NoSuchElementException();
    }

    @Override
    public boolean equals(Object o) {
        // Equal to any empty Collection, list or set alike, since the one instance stands in for
        // both.
        return o instanceof Collection && ((Collection) o).isEmpty();
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public boolean add(E e) {
        throw invalidOp("add");
    }

    @Override
    public void add(int index, E element) {
        throw invalidOp("add");
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        throw invalidOp("addAll");
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> c) {
        throw invalidOp("addAll");
    }

    @Override
    public E set(int index, E element) {
        throw invalidOp("set");
    }

    @Override
    public boolean remove(Object o) {
        throw invalidOp("remove");
    }

    @Override
    public E remove(int index) {
        throw invalidOp("remove");
    }

    /**
     * The Iterator side's remove, reached through the instance returned by iterator.
     */
    @Override
    public void remove() {
        throw invalidOp("remove");
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        throw invalidOp("removeAll");
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        throw invalidOp("retainAll");
    }

    @Override
    public void clear() {
        throw invalidOp("clear");
    }

    /**
     * Builds the exception instead of throwing it, so every mutator reads throw invalidOp(...) and
     * the compiler sees each one end in a throw with no return value needed.
     */
    private static UnsupportedOperationException invalidOp(String op) {
        return new UnsupportedOperationException("NullSetAndList do not allow " + op);
    }
}
