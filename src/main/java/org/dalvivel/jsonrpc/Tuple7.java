/*
 * Holds seven values as a Tuple of length seven. get maps indexes 0 to 6 onto the typed getters,
 * and equals and hashCode both span all seven items in order.
 */
package org.dalvivel.jsonrpc;

public final class Tuple7<T1, T2, T3, T4, T5, T6, T7> extends Tuple {
    private final T1 mItem1;
    private final T2 mItem2;
    private final T3 mItem3;
    private final T4 mItem4;
    private final T5 mItem5;
    private final T6 mItem6;
    private final T7 mItem7;

    public Tuple7(T1 item1, T2 item2, T3 item3, T4 item4, T5 item5, T6 item6, T7 item7) {
        this.mItem1 = item1;
        this.mItem2 = item2;
        this.mItem3 = item3;
        this.mItem4 = item4;
        this.mItem5 = item5;
        this.mItem6 = item6;
        this.mItem7 = item7;
    }

    @Override
    public int length() {
        return 7;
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
            case 4:
                return getItem5();
            case 5:
                return getItem6();
            case 6:
                return getItem7();
            default:
                // Any index other than 0..6 is left to Tuple's get.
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

    public T5 getItem5() {
        return mItem5;
    }

    public T6 getItem6() {
        return mItem6;
    }

    public T7 getItem7() {
        return mItem7;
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
            @SuppressWarnings("unchecked")
            Tuple7<T1, T2, T3, T4, T5, T6, T7> another = (Tuple7<T1, T2, T3, T4, T5, T6, T7>) obj;

            T1 e1 = getItem1(), e2 = another.getItem1();
            // Items are compared first to seventh, and the first mismatch returns false, so later
            // pairs are skipped.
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
            T5 e9 = getItem5(), e10 = another.getItem5();
            if (!itemEquals(e9, e10)) {
                return false;
            }
            T6 e11 = getItem6(), e12 = another.getItem6();
            if (!itemEquals(e11, e12)) {
                return false;
            }

            T7 e13 = getItem7(), e14 = another.getItem7();
            if (!itemEquals(e13, e14)) {
                return false;
            }

        } catch (ClassCastException e) {
            // A non-Tuple7 argument lands here from the cast and is treated as unequal rather than
            // rethrown.
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int h1 = itemHashCode(getItem1()), h2 = itemHashCode(getItem2()), h3 = itemHashCode(getItem3()),
                h4 = itemHashCode(getItem4()), h5 = itemHashCode(getItem5()), h6 = itemHashCode(getItem6()), h7 = itemHashCode(getItem7()),
                h;
        // Merges items 1–4 as one group and items 5–7 as another, then merges the two. Unlike
        // Tuple4, which merges all four items at once, the seven hashes are split across nested
        // calls.
        h = mergeHashCode(mergeHashCode(h1, h2, h3, h4), mergeHashCode(h5, h6, h7));
        return h;
    }
}
