/*
 * Provides static wrappers over org.json JSONObject and JSONArray accessors that turn the checked
 * JSONException into the unchecked JsonRpcException, so callers need no try blocks. Each method
 * does a single lookup. A missing key, an index out of range or a value of the wrong kind comes
 * out as a JsonRpcException that wraps the original cause.
 */
package org.dalvivel.jsonrpc.platform;

import org.dalvivel.jsonrpc.JsonRpcException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * JSONObject / JSONArray 抛出checked异常,此处包装为JsonRpcException
 * 
 *
 */
public final class Helper {
    /**
     * The private constructor keeps the class from being created, since it holds only static
     * methods.
     */
    private Helper() {
        
    }
    
    public static String getString(JSONObject obj,String name){
        try {
            return obj.getString(name);
        } catch (JSONException e) {
            throw new JsonRpcException(e);
        }
    }
    
    public static int getInt(JSONObject obj,String name){
        try {
            return obj.getInt(name);
        } catch (JSONException e) {
            throw new JsonRpcException(e);
        }
    }
    
    /**
     * 解析Json字符串
     * @param json
     * @return JSONObject
     */
    public static JSONObject parseJsonObject(String json){
        try {
            // The text must begin with a JSON object: nextValue reads only the first value, and
            // the cast accepts no other kind.
            return (JSONObject)new JSONTokener(json).nextValue();
        } catch (JSONException e) {
            throw new JsonRpcException(e);
        }
    }
    
    public static JSONArray getJsonArray(JSONObject obj,String name){
        try {
            return obj.getJSONArray(name);
        } catch (JSONException e) {
            throw new JsonRpcException(e);
        }
    }

    /**
     * This overload is for nested arrays: it reads element i, which must itself be an array.
     */
    public static JSONArray getJsonArray(JSONArray array,int i) {
        try {
            return array.getJSONArray(i);
        } catch (JSONException e) {
            throw new JsonRpcException(e);
        }
    }

    public static JSONObject getJsonObject(JSONArray arr,int idx){
        try {
            return arr.getJSONObject(idx);
        } catch (JSONException e) {
            throw new JsonRpcException(e);
        }
    }

    public static Object get(JSONArray arr, int idx) {
        try {
            return arr.get(idx);
        } catch (JSONException e) {
            throw new JsonRpcException(e);
        }
    }

    public static Object get(JSONObject obj,String name){
        try {
            return obj.get(name);
        } catch (JSONException e) {
            throw new JsonRpcException(e);
        }
    }
}
