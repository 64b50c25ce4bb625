/*
 * Adapts an org.json JSONArray to JsonArrayOperator and rethrows JSONException without declaring
 * it.
 */
package org.dalvivel.jsonrpc.platform;

import org.dalvivel.jsonrpc.UncheckedThrow;
import org.json.JSONArray;
import org.json.JSONException;

public final class JsonArrayOperatorImpl implements JsonArrayOperator {
    private final JSONArray mArray;
    
    public JsonArrayOperatorImpl(Object arr){
        // The cast throws ClassCastException when given anything other than a JSONArray.
        mArray = (JSONArray) arr;
    }

    @Override
    public Object get(int idx) {
        try {
            // An index out of range raises JSONException, which is rethrown here unchecked.
            return mArray.get(idx);
        } catch (JSONException e) {
            throw UncheckedThrow.throwUnchecked(e);
        }
    }

    @Override
    public int length() {
        return mArray.length();
    }

    @Override
    public Object getNative() {
        return mArray;
    }

}
