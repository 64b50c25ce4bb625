/*
 * Pairs two values as a Tuple of length two. get maps indexes 0 and 1 onto the typed getters, and
 * equals and hashCode both work from the two items in order.
 */
package org.dalvivel.jsonrpc;

public final class Tuple2<T1, T2> extends Tuple {
    private final T1 mItem1;
    private final T2 mItem2;

    public Tuple2(T1 item1, T2 item2) {
        this.mItem1 = item1;
        this.mItem2 = item2;
    }

    @Override
    public int length() {
        return 2;
    }

    @Override
    public Object get(int idx) {
        switch (idx) {
            case 0:
                return getItem1();
            case 1:
                return getItem2();
            default:
                // Any index other than 0 or 1 falls through to Tuple's own get.
                return super.get(idx);
        }
    }

    public T1 getItem1() {
        return mItem1;
    }

    public T2 getItem2() {
        return mItem2;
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
            // Only the raw Tuple2 class is checked here. A non-Tuple2 argument throws
            // ClassCastException, which the catch below turns into false.
            @SuppressWarnings("unchecked")
            Tuple2<T1, T2> another = (Tuple2<T1, T2>) obj;
            T1 e1 = getItem1(), e2 = another.getItem1();
            if (!itemEquals(e1, e2)) {
                return false;
            }

            T2 e3 = getItem2(), e4 = another.getItem2();
            if (!itemEquals(e3, e4)) {
                return false;
            }

        } catch (ClassCastException e) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int h1 = itemHashCode(getItem1()), h2 = itemHashCode(getItem2()), h;
        // Hashes the same two items that equals compares, merged in the same order.
        h = mergeHashCode(h1, h2);
        return h;
    }
}
