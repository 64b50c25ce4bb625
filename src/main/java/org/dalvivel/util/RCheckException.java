/*
 * Unchecked exception raised by RCheck's failed checks; its constructors pass the message and
 * cause straight to RuntimeException.
 */
package org.dalvivel.util;

public final class RCheckException extends RuntimeException {

    public RCheckException() {
        super();
    }

    public RCheckException(String message) {
        super(message);
    }

    public RCheckException(String message, Throwable cause) {
        super(message, cause);
    }

    public RCheckException(Throwable cause) {
        super(cause);
    }
}
