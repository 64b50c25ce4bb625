/*
 * Hides the JSON library behind one interface: null detection, parsing, string quoting and
 * factories for array, object and value operators.
 */
package org.dalvivel.jsonrpc.platform;

public interface JsonService {

    boolean isNull(Object json);

    JsonArrayOperator createArrayOperator(Object nativeJson);

    JsonObjectOperator createObjectOperator(Object nativeJson);

    JsonValueOperator createValueOperator();
    
    Object parseJson(String json);
    
    String escapeString(String s);
}
