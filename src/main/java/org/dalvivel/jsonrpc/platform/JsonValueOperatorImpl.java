/*
 * Casts org.json scalars directly with no conversion, so a value of the wrong kind fails with
 * ClassCastException.
 */
package org.dalvivel.jsonrpc.platform;

final class JsonValueOperatorImpl implements JsonValueOperator {
    @Override
    public String asString(Object nativeJsonValue) {
        assert nativeJsonValue != null;
        return (String) nativeJsonValue;
    }

    @Override
    public Number asNumber(Object nativeJsonValue) {
        assert nativeJsonValue != null;
        // The Number's concrete class depends on how org.json parsed the text, so callers convert
        // through its xxxValue methods.
        return (Number) nativeJsonValue;
    }
    
    @Override
    public Boolean asBoolean(Object nativeJsonValue) {
        assert nativeJsonValue != null;
        return (Boolean) nativeJsonValue;
    }
}
