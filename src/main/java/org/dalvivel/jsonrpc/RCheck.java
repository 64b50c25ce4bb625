/*
 * Throws a JsonRpcException, through UncheckedThrow, when a caller's condition is false.
 */
package org.dalvivel.jsonrpc;

final class RCheck {

    private RCheck() {
    }

    public static void valid(boolean isValid, String message) {
        if (!isValid) {
            throw UncheckedThrow.throwUnchecked(new JsonRpcException(message));
        }
    }
}
