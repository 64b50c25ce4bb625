/*
 * Base of Tuple1 to Tuple7: a fixed-length group of items read by position. get rejects any index
 * a subclass does not answer, and the static helpers give null-safe item equality and hashing, a
 * merge of item hashes, and a create factory for each arity.
 */
package org.dalvivel.jsonrpc;

/**
 * Each subclass gives length and overrides get for the indexes it holds, so the base get runs only
 * for an index the subclass does not answer.
 */
public abstract class Tuple {

    public abstract int length();

    public Object get(int idx) {
        // For example, a subclass that answers indexes 0 and 1 reaches this line on get(2), and
        // the message then names index 2 and that tuple's length.
        throw new IndexOutOfBoundsException("index " + idx + " of tuple length " + length());
    }

    protected static boolean itemEquals(Object item1, Object item2) {
        // Two nulls count as equal and a null on one side only as unequal, so items may be null
        // without a NullPointerException.
        return item1 == null ? item2 == null : item1.equals(item2);
    }

    protected static int itemHashCode(Object item) {
        // A null item hashes to 0, which keeps this in step with itemEquals: equal items always
        // give equal hashes.
        return item == null ? 0 : item.hashCode();
    }

    protected static int mergeHashCode(int h1, int h2) {
        // Hashes 1, 2 and 3 folded through these overloads give 31*(31*1+2)+3 = 1026; int overflow
        // just wraps around.
        return 31 * h1 + h2;
    }

    protected static int mergeHashCode(int h1, int h2, int h3) {
        // The fold runs left to right, so the same items in another order usually give another
        // hash.
        return mergeHashCode(mergeHashCode(h1, h2), h3);
    }

    protected static int mergeHashCode(int h1, int h2, int h3, int h4) {
        return mergeHashCode(mergeHashCode(h1, h2, h3), h4);
    }

    /**
     * One create overload for each arity lets the compiler infer the type arguments from the
     * items.
     */
    public static <T1> Tuple1<T1> create(T1 item1) {
        return new Tuple1<T1>(item1);
    }

    public static <T1, T2> Tuple2<T1, T2> create(T1 item1, T2 item2) {
        return new Tuple2<T1, T2>(item1, item2);
    }

    public static <T1, T2, T3> Tuple3<T1, T2, T3> create(T1 item1, T2 item2, T3 item3) {
        return new Tuple3<T1, T2, T3>(item1, item2, item3);
    }

    public static <T1, T2, T3, T4> Tuple4<T1, T2, T3, T4> create(T1 item1, T2 item2, T3 item3,
            T4 item4) {
        return new Tuple4<T1, T2, T3, T4>(item1, item2, item3, item4);
    }

    public static <T1, T2, T3, T4, T5> Tuple5<T1, T2, T3, T4, T5> create(T1 item1, T2 item2,
            T3 item3, T4 item4, T5 item5) {
        return new Tuple5<T1, T2, T3, T4, T5>(item1, item2, item3, item4, item5);
    }

    public static <T1, T2, T3, T4, T5, T6> Tuple6<T1, T2, T3, T4, T5, T6> create(T1 item1,
            T2 item2, T3 item3, T4 item4, T5 item5, T6 item6) {
        return new Tuple6<T1, T2, T3, T4, T5, T6>(item1, item2, item3, item4, item5, item6);
    }

    public static <T1, T2, T3, T4, T5, T6, T7> Tuple7<T1, T2, T3, T4, T5, T6, T7> create(
            T1 item1, T2 item2, T3 item3, T4 item4, T5 item5, T6 item6, T7 item7) {
        return new Tuple7<T1, T2, T3, T4, T5, T6, T7>(item1, item2, item3, item4, item5, item6,
                item7);
    }
}
