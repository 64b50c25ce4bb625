/*
 * Holds three values as a Tuple of length three. get maps indexes 0 to 2 onto the typed getters,
 * and equals and hashCode both walk the three items first to last.
 */
package org.dalvivel.jsonrpc;

public final class Tuple3<T1, T2, T3> extends Tuple {
    private final T1 mItem1;
    private final T2 mItem2;
    private final T3 mItem3;

    public Tuple3(T1 item1, T2 item2, T3 item3) {
        this.mItem1 = item1;
        this.mItem2 = item2;
        this.mItem3 = item3;
    }

    @Override
    public int length() {
        return 3;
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
            default:
                // Every index outside 0..2, negative ones included, is left to Tuple's get.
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

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        try {
            // The cast checks only the raw class, so a Tuple3 with other type arguments passes and
            // is compared item by item; anything else throws and ends as false.
            @SuppressWarnings("unchecked")
            Tuple3<T1, T2, T3> another = (Tuple3<T1, T2, T3>) obj;
            T1 e1 = getItem1(), e2 = another.getItem1();
            // Items are compared in order, and the first mismatch returns false at once, so later
            // items are never read.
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

        } catch (ClassCastException e) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int h1 = itemHashCode(getItem1()), h2 = itemHashCode(getItem2()),
                h3 = itemHashCode(getItem3()), h;
        h = mergeHashCode(h1, h2, h3);
        return h;
    }
}
