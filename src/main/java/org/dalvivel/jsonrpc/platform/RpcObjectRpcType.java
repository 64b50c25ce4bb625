/*
 * Converts RpcObject instances to and from JSON objects using the property metadata registered for
 * the type string, converting each property with the converter for its declared type. Writing
 * omits properties whose value equals their declared default.
 */
package org.dalvivel.jsonrpc.platform;

import java.util.Map;

import org.dalvivel.jsonrpc.RpcObject;
import org.dalvivel.jsonrpc.RpcObjectMeta;
import org.dalvivel.jsonrpc.RpcPropertyMeta;

final class RpcObjectRpcType implements RpcType {

    private RpcObjectMeta mMeta;
    private final String mRpcType;

    public RpcObjectRpcType(String rpcType) {
        mRpcType = rpcType;
    }

    private RpcObjectMeta getMeta() {
        // Looked up on first use and reused afterwards.
        if (mMeta == null) {
            mMeta = RpcObjectMeta.get(mRpcType);
        }
        return mMeta;
    }

    @Override
    public Object fromJson(Object jsonValue) {
        JsonObjectOperator json = Json.createObjectOperator(jsonValue);
        RpcObject result = new RpcObject(mRpcType, getMeta());

        // Only properties declared in the metadata are read; extra JSON keys are ignored, and
        // missing or null ones are left unset.
        for (RpcPropertyMeta prop : getMeta().getProps().values()) {
            String name = prop.getName();
            Object value = json.get(name);
            if (value != null) {
                value = RpcTypeParser.parse(prop.getType()).fromJson(value);
                result.put(name, value);
            }
        }

        // Called once, after every property has been put.
        result.acceptChanges();

        return result;
    }

    private static boolean equalToDefaultValue(RpcPropertyMeta prop, Object value) {
        Object defaultValue = prop.getDefaultValue();
        // Identical references, including both null, count as equal; a null default never equals a
        // non-null value, so a property set to 0 with a null default is written.
        return defaultValue == value ? true : defaultValue != null ? defaultValue.equals(value) : false;
    }

    @Override
    public void toJson(JsonWriter writer, Object value) {
        RpcObject obj = (RpcObject) value;

        writer.beginObject();

        RpcObjectMeta meta = obj.getMeta();

        for (Map.Entry<String, Object> entry : obj.entrySet()) {
            RpcPropertyMeta prop = meta.getProps().get(entry.getKey());
            Object propVal = entry.getValue();

            if (!equalToDefaultValue(prop, propVal)) {
                writer.writePropertyName(entry.getKey());
                Json.toJson(prop.getType(), writer, propVal);
            }

        }
        writer.endObject();

    }

}
