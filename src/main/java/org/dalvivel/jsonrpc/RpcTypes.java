/*
 * Classifies and takes apart RPC type strings. Plain names are matched against the constants
 * below; composite types are recognised by shape: '[' for lists, '{' for maps, '/' for object
 * paths, and onetomany(...), namedvalue(...) or (...) for tuples. Check a type with the is*
 * predicate before calling the matching get* extractor, because the extractors cut characters by
 * position without checking the shape. The to* builders produce the same wrapper forms that the
 * predicates read back.
 */
package org.dalvivel.jsonrpc;

import org.dalvivel.jsonrpc.platform.HasRpcTypeStringDecorate;

public final class RpcTypes {

    public static final String STRING = "str";
    public static final String DOUBLE = "double";
    public static final String SINGLE = "single";
    public static final String BOOL = "bool";
    public static final String VOID = "void";
    public static final String INT = "int";
    public static final String LONG = "long";
    public static final String SHORT = "short";
    public static final String BYTE = "byte";
    public static final String MONEY = "money";
    public static final String DECIMAL = "decimal";
    public static final String GUID = "guid";
    public static final String DATE = "datetime";
    public static final String TABLE = "table";
    public static final String LOOKUPVALUE = "lookup";
    public static final String ENTITYKEY = "entitykey";
    public static final String BIN = "bin";
    public static final String OBJECT = "object";


    /**
     * Wraps the caller and the type string together in a HasRpcTypeStringDecorate, returned as a
     * plain Object.
     */
    public static Object attach(Object exactCaller, String rpcType) {
        return new HasRpcTypeStringDecorate(exactCaller, rpcType);
    }

    private RpcTypes() {

    }

    /**
     * Both the prefix and a trailing ')' are required, so "onetomany(/a" is rejected.
     */
    public static boolean isManyList(String rpcType) {
        return rpcType.startsWith("onetomany(") && rpcType.endsWith(")");
    }

    public static String getManyListItemType(String rpcType) {
        // Cuts from just after the 10-character prefix up to the first ')'. For example,
        // "onetomany(/a/b)" gives "/a/b"; an inner ')' ends the item type there.
        return rpcType.substring("onetomany(".length(), rpcType.indexOf(')'));
    }
    public static boolean isList(String rpcType) {
        return startWith(rpcType, '[');
    }

    public static boolean isMap(String rpcType) {
        return startWith(rpcType, '{');
    }

    public static boolean isRpcObject(String rpcType) {
        return startWith(rpcType, '/');
    }

    public static boolean isNamedValue(String rpcType) {
        return rpcType.startsWith("namedvalue(") && rpcType.endsWith(")");
    }

    public static boolean isTuple(String rpcType){
        // The length check excludes "()", so at least one character must sit inside; "(x)" passes.
        return rpcType.length() > 2 && rpcType.startsWith("(") && rpcType.endsWith(")");
    }

    public static String getNamedValueTidType(String rpcType) {
        // Unlike getManyListItemType, this drops only the final character, so "namedvalue(/p)"
        // gives "/p" whatever ')' the inner text holds.
        return rpcType.substring("namedvalue(".length(), rpcType.length() - 1);
    }

    private static boolean startWith(String s, char ch) {
        // Keeps charAt(0) from throwing on an empty string; a null string still throws from
        // length().
        if (s.length() == 0) {
            return false;
        }
        return s.charAt(0) == ch;
    }

    /**
     * <p>
     * 将<code>{string:string}</code>转换成<code>string</code>.
     * <p>
     * 限定string不能为复合结构.
     */
    public static String getMapValueType(String rpcType) {
        // For "{str:int}" the first ':' is at 4, so the substring runs from 5 to 8 and yields
        // "int". With no ':', indexOf gives -1 and everything except the last character comes
        // back.
        int start = rpcType.indexOf(':');
        return rpcType.substring(start + 1, rpcType.length() - 1);
    }

    /**
     * 将<code>[string]</code>转换成<code>string</code>.
     * <p>
     * 限定string不能为复合结构.
     */
    public static String getListItemType(String rpcType) {
        // Strips exactly one character from each end, so "[int]" yields "int".
        return rpcType.substring(1, rpcType.length() - 1);
    }

    public static boolean isVoid(String rpcType) {
        return VOID.equals(rpcType);
    }

    public static boolean isDecimal(String rpcType) {
        return DECIMAL.equals(rpcType);
    }

    public static boolean isBin(String rpcType) {
        return BIN.equals(rpcType);
    }

    public static String toOneToMany(String itemPath) {
        return "onetomany(" + itemPath + ")";      
    }

    public static String toNamedValue(String idPath) {
        return "namedvalue(" + idPath + ")";
    }
}
