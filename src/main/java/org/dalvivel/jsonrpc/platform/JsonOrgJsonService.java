/*
 * Implements JsonService on org.json: JSONObject.NULL marks JSON null, the operators wrap native
 * org.json objects, and parsing yields a JSONObject.
 */
package org.dalvivel.jsonrpc.platform;

import org.dalvivel.jsonrpc.UncheckedThrow;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class JsonOrgJsonService implements JsonService {

    @Override
    public boolean isNull(Object json) {
        // Callers must screen out Java null first, as Json.isNull does.
        assert json != null;
        return json == JSONObject.NULL;
    }

    @Override
    public JsonArrayOperator createArrayOperator(Object nativeJson) {
        return new JsonArrayOperatorImpl(nativeJson);
    }

    @Override
    public JsonObjectOperator createObjectOperator(Object nativeJson) {
        return new JsonObjectOperatorImpl(nativeJson);
    }

    @Override
    public JsonValueOperator createValueOperator() {
        return new JsonValueOperatorImpl();
    }

    @Override
    public Object parseJson(String json) {
        JSONTokener tokener = new JSONTokener(json);
        try {
            // Only a top-level object is accepted, since the cast rejects arrays and scalars; when
            // assertions are on, the next line also checks that no text follows the first value.
            JSONObject result = (JSONObject) tokener.nextValue();
            assert !tokener.more();
            return result;
        } catch (JSONException e) {
            throw UncheckedThrow.throwUnchecked(e);
        }
    }

    @Override
    public String escapeString(String s) {
        // The result already carries its quotes, so JsonWriter appends it directly.
        return JSONObject.quote(s);
    }
}
