/*
 * Rethrows any Throwable, checked ones included, without wrapping or declaring it. The declared
 * return type only lets callers write "throw UncheckedThrow.throwUnchecked(e)"; nothing is ever
 * returned.
 */
package org.dalvivel.jsonrpc;

public final class UncheckedThrow {

    private UncheckedThrow() {
    }

    public static RuntimeException throwUnchecked(Throwable e) {
        UncheckedThrow.<RuntimeException>throwAs(e);
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void throwAs(Throwable e) throws T {
        throw (T) e;
    }
}
