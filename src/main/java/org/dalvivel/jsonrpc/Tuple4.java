/*
 * Holds four values as a Tuple of length four. Positional access through get and the typed getters
 * read the same final fields, and equals and hashCode both use all four items in order.
 */
package org.dalvivel.jsonrpc;

public final class Tuple4<T1, T2, T3, T4> extends Tuple {
    private final T1 mItem1;
    private final T2 mItem2;
    private final T3 mItem3;
    private final T4 mItem4;

    public Tuple4(T1 item1, T2 item2, T3 item3, T4 item4) {
        this.mItem1 = item1;
        this.mItem2 = item2;
        this.mItem3 = item3;
        this.mItem4 = item4;
    }

    @Override
    public int length() {
        return 4;
    }

    @Override
    public Object get(int idx) {
        switch (idx) {
            case 0:
                return getItem1();
            case 1:
                return getItem2();
            case 2:
                return getItem3();
            case 3:
                return getItem4();
            default:
                // Indexes beyond 3, or below 0, are handed to Tuple's get.
                return super.get(idx);
        }
    }

    public T1 getItem1() {
        return mItem1;
    }

    public T2 getItem2() {
        return mItem2;
    }

    public T3 getItem3() {
        return mItem3;
    }

    public T4 getItem4() {
        return mItem4;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        try {
            // Only the raw Tuple4 type is checked at run time. Any other object throws
            // ClassCastException, which is caught below and answered with false.
            @SuppressWarnings("unchecked")
            Tuple4<T1, T2, T3, T4> another = (Tuple4<T1, T2, T3, T4>) obj;
            T1 e1 = getItem1(), e2 = another.getItem1();
            // Checks run from the first item to the fourth, and any mismatch returns immediately
            // without reading the remaining pairs.
            if (!itemEquals(e1, e2)) {
                return false;
            }

            T2 e3 = getItem2(), e4 = another.getItem2();
            if (!itemEquals(e3, e4)) {
                return false;
            }

            T3 e5 = getItem3(), e6 = another.getItem3();
            if (!itemEquals(e5, e6)) {
                return false;
            }
            T4 e7 = getItem4(), e8 = another.getItem4();
            if (!itemEquals(e7, e8)) {
                return false;
            }

        } catch (ClassCastException e) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int h1 = itemHashCode(getItem1()), h2 = itemHashCode(getItem2()), h3 = itemHashCode(getItem3()),
                h4 = itemHashCode(getItem4()), h;

        // All four item hashes go into one merge call, in the order that equals compares them.
        h = mergeHashCode(h1, h2, h3, h4);
        return h;
    }
}
