/*
 * Holds one value as a Tuple of length one. The value can be read by position through get or
 * through the typed getItem1, and both equality and hashing come from that single item.
 */
package org.dalvivel.jsonrpc;

public final class Tuple1<T1> extends Tuple {
    private T1 mItem1;

    public Tuple1(T1 item1) {
        mItem1 = item1;
    }

    @Override
    public int length() {
        return 1;
    }

    @Override
    public Object get(int idx) {
        switch (idx) {
            case 0:
                return getItem1();
            default:
                return super.get(idx);
        }
    }
    
    public T1 getItem1() {
        return mItem1;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // At run time the cast checks only the raw class, so a Tuple1 with a different item type
        // still reaches itemEquals. Any other class throws and is reported as unequal.
        try {
            @SuppressWarnings("unchecked")
            Tuple1<T1> another = (Tuple1<T1>) obj;
            T1 e1 = getItem1(), e2 = another.getItem1();
            return itemEquals(e1, e2);
        } catch (ClassCastException e) {
            // not a Tuple1, treated as unequal
        }
        return false;
    }

    @Override
    public int hashCode() {
        return itemHashCode(mItem1);
    }
}
