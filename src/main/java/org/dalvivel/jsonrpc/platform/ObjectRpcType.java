/*
 * Handles the dynamic `object` type as an envelope {"t": typeString, "v": value}: writing derives
 * the type string from the value's runtime class, so Integer 5 becomes {"t":"int","v":5}, and
 * reading parses `t` to convert `v`.
 */
package org.dalvivel.jsonrpc.platform;

final class ObjectRpcType implements RpcType {

    @Override
    public Object fromJson(Object jsonValue) {
        JsonObjectOperator json = Json.createObjectOperator(jsonValue);
        String itemType = json.getString("t");
        return RpcTypeParser.parse(itemType).fromJson(json.get("v"));
    }

    @Override
    public void toJson(JsonWriter writer, Object value) {
        String valueTypeString = RpcTypeParser.toTypeString(value);
        RpcType valueType = RpcTypeParser.parse(valueTypeString);
        
        writer.beginObject();

        writer.writePropertyName("t");
        writer.writeValue(valueTypeString);

        writer.writePropertyName("v");
        valueType.toJson(writer, value);

        writer.endObject();
    }
}
