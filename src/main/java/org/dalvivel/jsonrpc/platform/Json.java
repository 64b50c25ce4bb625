/*
 * Acts as a static facade over the platform JsonService with three jobs: it turns JSON-RPC
 * response text into Response objects, it turns Request objects and typed values into JSON text,
 * and it decodes JSON values into Java objects by RPC type string. The service and its value
 * operator are created once at class load and shared by every caller. Decoding goes through
 * RpcTypeParser, except for type strings naming RpcObjectMeta, which are read field by field here.
 * Encoding writes into a JsonWriter, and each Request parameter is encoded with the argument type
 * from the method's signature.
 */
package org.dalvivel.jsonrpc.platform;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dalvivel.jsonrpc.ErrorObj;
import org.dalvivel.jsonrpc.JsonRpcException;
import org.dalvivel.jsonrpc.MethodSignature;
import org.dalvivel.jsonrpc.Request;
import org.dalvivel.jsonrpc.Response;
import org.dalvivel.jsonrpc.RpcObjectMeta;
import org.dalvivel.jsonrpc.RpcPropertyMeta;

/**
 * JSON Facade<br/>
 * 为了避免对应用层带来额外的依赖，隐藏底层具体实现需要的库<br/>
 * 
 *
 */
public final class Json {
    /**
     * This is created once when the class loads, and every parse, operator and escape call below
     * goes through this one instance.
     */
    private static final JsonService mService = Platform.newJsonService();

    private static JsonValueOperator mValueOperator = mService
            .createValueOperator();

    private Json() {
    }
    
    // --------------------------------------------------------------------
    // JsonRpcService
    // --------------------------------------------------------------------

    /**
     * Response字符串 => Response
     * 
     * @param json
     * @return Response
     */
    public static Response toResponse(String json) {
        Object jsonObj = getService().parseJson(json);
        
        // 将响应json转为Response
        JsonObjectOperator obj = createObjectOperator(jsonObj);

        // The text must hold a JSON object with an int id; result and error are read with opt, so
        // a missing one comes back as null instead of failing.
        int id = obj.getInt("id");
        Object result = obj.get("result");
        
        Object errorJson = obj.get("error");

        ErrorObj error = toError(errorJson);

        return new Response(id, result, error);

    }

    private static ErrorObj toError(Object json) {
        ErrorObj error = null;
        // A missing key (Java null) and JSON null both mean no error, so the method returns null.
        if (!isNull(json)) {
            JsonObjectOperator errorJson = createObjectOperator(json);
            int code = errorJson.getInt("code");
            String message = errorJson.getString("message");
            
            // 考虑兼容性问题
            String detail = errorJson.getString("detail", null);
            error = new ErrorObj(code, message, detail);
        }
        return error;
    }

    static boolean isNull(Object json) {
        // The Java null check comes first because the service asserts its argument is non-null.
        return json == null || Json.getService().isNull(json);
    }
    
    /**
     * 将JsonValue反序列化为Java类型
     * 
     * @param rpcTypeString
     * @param json
     * @return Object
     */
    public static Object toType(String rpcTypeString, Object json) {
        Object result;
        // Object metadata is parsed here directly; every other type string selects its RpcType
        // through the parser.
        if (isRpcObjectMeta(rpcTypeString)) {
            result = toRpcObjectMeta(json);
        } else {
            RpcType rpcType = RpcTypeParser.parse(rpcTypeString);
            result = rpcType.fromJson(json);
        }
        return result;
    }

    /**
     * For example:
     * assert the 'rpcType' ends with
     * "/sbin/RpcObjectMeta"
     * @param rpcType
     * @return
     */
    private static boolean isRpcObjectMeta(String rpcType) {
        // Only the suffix is compared, so any prefix before /sbin/RpcObjectMeta matches.
        return rpcType.endsWith("/sbin/RpcObjectMeta");
    }
    
    // --------------------------------------------------------------------
    // RpcTypeParser
    // --------------------------------------------------------------------

    
    /**
     * 将JsonValue序列化为json
     * 
     * @param rpcTypeString
     * @param obj
     * @return  
     */
    public static String toJson(String rpcTypeString, Object obj){
        JsonWriter writer = new JsonWriter();
        return toJson(rpcTypeString, writer, obj);
    }
    
    /**
     * Appends to the given writer and returns everything it holds so far, which lets arrayToJson
     * encode several values into one shared writer.
     */
    static String toJson(String rpcTypeString, JsonWriter writer, Object obj){
        RpcType rpcType = RpcTypeParser.parse(rpcTypeString);
        rpcType.toJson(writer, obj);
        return writer.toString();
    }
    
    // --------------------------------------------------------------------
    // 序列化:Request
    // --------------------------------------------------------------------
    /**
     * Request => Request字符串
     * 
     * @param req
     * @return String
     */
    public static String toJson(Request req) {
        JsonWriter writer = new JsonWriter();
        // The output has the shape {"id":..,"method":..,"params":[..]}, where each param is
        // encoded by its declared type.
        writer.beginObject();

        writer.writePropertyName("id");
        writer.writeValue(req.id);

        writer.writePropertyName("method");
        writer.writeValue(req.method);

        MethodSignature signature;
        try{
            signature = MethodSignature.get(req.method);
        }catch(JsonRpcException e){
            throw e;
        }


        writer.writePropertyName("params");
        // The signature, looked up by method name, supplies one type string per parameter, in
        // order.
        arrayToJson(writer, req.params, signature.getArgumentTypes());

        writer.endObject();
        return writer.toString();
    }
    
    private static void arrayToJson(JsonWriter writer, Object[] array,
            List<String> argTypes) {
        writer.beginArray();
        final int len = array.length;
        // The number of parameters must equal the number of signature types; this is checked only
        // when assertions are enabled.
        assert len == argTypes.size();

        for (int i = 0; i < len; ++i) {
            toJson(argTypes.get(i), writer, array[i]);
        }
        writer.endArray();
    }
    
    public static JsonService getService(){
        return mService;
    }

    public static JsonArrayOperator createArrayOperator(Object nativeJson) {
        // A null argument returns null instead of an operator built around it.
        return nativeJson == null ? null : getService().createArrayOperator(nativeJson);
    }
    
    public static JsonObjectOperator createObjectOperator(Object nativeJson) {
        return nativeJson == null ? null : getService().createObjectOperator(nativeJson);
    }
    
    public static JsonValueOperator getValueOperator() {
        return mValueOperator;
    }
    
    // -------------------------------
    // RpcObjectMeta Parser
    // ------------------------------
    /**
     * 反序列化json到RpcObjectMeta
     * @param json
     * @return RpcObjectMeta
     */
    private static RpcObjectMeta toRpcObjectMeta(Object json) {
        RpcObjectMeta meta;
        // A missing value or JSON null decodes to a null meta.
        if (isNull(json)) {
            meta = null;
        }else{
            JsonObjectOperator jsonObj = createObjectOperator(json);
            String name = jsonObj.getString("name");
            // props holds an array of objects with name, type and defaultvalue, which becomes a
            // map keyed by name.
            JsonArrayOperator propsJson = createArrayOperator(jsonObj.get("props"));
            Map<String, RpcPropertyMeta> props = parseMetaProps(propsJson);
            meta = new RpcObjectMeta(name, props);
        }
        return meta;
    }

    /**
     * @param arr
     * @return Map<String, RpcPropertyMeta>
     */
    private static Map<String, RpcPropertyMeta> parseMetaProps(JsonArrayOperator arr) {
        Map<String, RpcPropertyMeta> result = new HashMap<String, RpcPropertyMeta>(arr.length());
        return parseMetaProps(result, arr);
    }
    
    /**
     * @param result
     * @param arr
     * @return Map<String, RpcPropertyMeta>
     */
    private static Map<String, RpcPropertyMeta> parseMetaProps(
            Map<String, RpcPropertyMeta> result, JsonArrayOperator arr) {
        for (int i = 0; i < arr.length(); i++) {
            JsonObjectOperator item = Json.createObjectOperator(arr.get(i));
            RpcPropertyMeta prop = parse(item);
            // When two entries share a name, the later one wins because put overwrites.
            result.put(prop.getName(), prop);
        }
        return result;
    }
    
    /**
     * @param json
     * @return RpcPropertyMeta
     */
    private static RpcPropertyMeta parse(JsonObjectOperator json) {
        String name = json.getString("name");
        String type = json.getString("type");
        Object defaultValue = json.get("defaultvalue");
        // The default value is decoded with the property's own type, so a nested RpcObjectMeta
        // type recurses back through toType.
        defaultValue = toType(type, defaultValue);
        return new RpcPropertyMeta(name, type, defaultValue);
    }

    /**
     * 转义字符串并加上引号
     * @param s
     * @return String
     */
    public static String escapeString(String s) {
        // org.json quote adds surrounding double quotes and escapes quotes, backslashes and
        // control characters.
        return getService().escapeString(s);
    }
}
