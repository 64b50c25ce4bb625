/*
 * Thrown when a cache cannot load a value for the key it was asked for.
 */
package org.dalvivel.util;

public final class KeyNotFoundException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public KeyNotFoundException(String message) {
        super(message);
    }
}
