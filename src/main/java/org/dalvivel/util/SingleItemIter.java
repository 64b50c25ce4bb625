/*
 * One object that is both the Iterable and its own Iterator over at most one item. next hands out
 * the item and clears the field, so iteration happens only once, and a null item means the
 * sequence is empty from the start.
 */
package org.dalvivel.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

final class SingleItemIter<E> implements Iterable<E>, Iterator<E> {

    /**
     * Cleared by next, so hasNext turns false after the single read.
     */
    private E mItem;

    public SingleItemIter(E item) {
        mItem = item;
    }

    @Override
    public Iterator<E> iterator() {
        return this;
    }

    @Override
    public boolean hasNext() {
        return mItem != null;
    }

    @Override
    public E next() {
        if (mItem == null) {
            throw new NoSuchElementException();
        } else {
            final E result = mItem;
            mItem = null;
            return result;
        }
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
