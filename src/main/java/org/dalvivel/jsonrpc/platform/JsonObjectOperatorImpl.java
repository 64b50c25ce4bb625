/*
 * Adapts an org.json JSONObject to JsonObjectOperator; the lookups differ in how they handle a
 * missing key.
 */
package org.dalvivel.jsonrpc.platform;

import java.util.Iterator;

import org.dalvivel.jsonrpc.UncheckedThrow;
import org.json.JSONException;
import org.json.JSONObject;

final class JsonObjectOperatorImpl implements JsonObjectOperator {
    private final JSONObject mObject;

    public JsonObjectOperatorImpl(Object nativeJson) {
        // The cast throws ClassCastException when given anything other than a JSONObject.
        mObject = (JSONObject) nativeJson;
    }

    @Override
    public int length() {
        return mObject.length();
    }

    @Override
    public Iterator<String> keys() {
        return mObject.keys();
    }

    @Override
    public Object get(String key) {
        // opt returns null for a missing key instead of throwing, which lets Json.toResponse
        // accept an absent result or error.
        return mObject.opt(key);
    }

    @Override
    public String getString(String key) {
        try {
            // A missing key raises JSONException, which is rethrown unchecked.
            return mObject.getString(key);
        } catch (JSONException e) {
            throw UncheckedThrow.throwUnchecked(e);
        }
    }

    @Override
    public String getString(String key, String defaultValue) {
        // Returns defaultValue when the key is missing, instead of throwing.
        return mObject.optString(key, defaultValue);
    }

    @Override
    public int getInt(String key) {
        try {
            // A missing or non-numeric value raises JSONException, which is rethrown unchecked.
            return mObject.getInt(key);
        } catch (JSONException e) {
            throw UncheckedThrow.throwUnchecked(e);
        }
    }

    @Override
    public Object getNative() {
        return mObject;
    }
}
