/*
 * Maps RPC type strings to RpcType converters and runtime Java values back to type strings. parse
 * builds a converter once per distinct string, wraps it so JSON null and Java null pass through,
 * and caches it; composite converters parse their item types through the same cache while being
 * constructed. toTypeString names a value's type for the dynamic `object` envelope.
 */
package org.dalvivel.jsonrpc.platform;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.dalvivel.jsonrpc.DFDataTable;
import org.dalvivel.jsonrpc.JsonRpcException;
import org.dalvivel.jsonrpc.RpcTypes;
import org.dalvivel.jsonrpc.Tuple;

public final class RpcTypeParser {

    /**
     * Keyed by the exact type string, so spelling variants get separate entries; guarded by
     * synchronized blocks in parse.
     */
    private static final Map<String, RpcType> sCache = new HashMap<>(32);

    private RpcTypeParser() {
    }

    static RpcType parse(String rpcType) {
        RpcType result;

        synchronized (sCache) {
            result = sCache.get(rpcType);
        }

        // doParse runs outside the lock so constructors of composite types can call parse
        // recursively; two threads missing the same key may both build a converter, and the later
        // put replaces the earlier one.
        if (result == null) {
            result = doParse(rpcType);
            synchronized (sCache) {
                sCache.put(rpcType, result);
            }
        }

        return result;
    }

    public static String toTypeString(Object obj) {
        // Matching is on the exact class, so subclasses of the listed types fall through to the
        // later checks; a null obj throws NullPointerException here.
        Class<?> type = obj.getClass();
        String s;

        if (type.equals(Byte.class)) {
            s = "byte";
        } else if (type.equals(Short.class)) {
            s = "short";
        } else if (type.equals(Integer.class)) {
            s = "int";
        } else if (type.equals(Boolean.class)) {
            s = "bool";
        } else if (type.equals(Long.class)) {
            s = "long";
        } else if (type.equals(Float.class)) {
            // Float maps to `single`, which parses to the same converter as `double`.
            s = "single";
        } else if (type.equals(Double.class)) {
            s = "double";
        } else if (type.equals(BigDecimal.class)) {
            s = "decimal";
        } else if (type.equals(Date.class)) {
            s = "datetime";
        } else if (type.equals(String.class)) {
            s = "str";
        } else if (type.equals(byte[].class)) {
            s = "bin";
        } else if (type.equals(DFDataTable.class)) {
            s = "table";
        } else if (obj instanceof HasRpcTypeString) {
            HasRpcTypeString ts = (HasRpcTypeString) obj;
            s = ts.getTypeString();
        } else if (obj instanceof Tuple) {
            s = getTupleTypeString((Tuple) obj);
        } else if (type.equals(ArrayList.class) || obj instanceof Map) {
            // Lists and maps carry no element types at runtime, so they are rejected with a
            // pointer to RpcTypes.attach().
            throw new JsonRpcException("'" + type + "' is not supported as 'objet', use RpcTypes.attach() method instead");
        } else {
            throw new JsonRpcException("'" + type + "' is not supported as 'objet'");
        }
        return s;

    }

    private static String getTupleTypeString(Tuple tuple) {
        // A tuple holding 1 and "a" yields "(int,str)", an empty tuple yields "()", and nested
        // tuples recurse through toTypeString.
        StringBuilder sb = new StringBuilder();

        sb.append('(');
        for (int i = 0, len = tuple.length(); i < len; i++) {
            sb.append(toTypeString(tuple.get(i)));
            if (i != len - 1) {
                sb.append(',');
            }
        }
        sb.append(')');

        return sb.toString();
    }


    private static RpcType doParse(String rpcType) {
        RpcType result;

        // Exact names are tested before the RpcTypes predicates; `lookup` reuses the int
        // converter, `entitykey` the long one, and `money` shares the decimal converter.
        if (rpcType.equals("bool")) {
            result = new BoolRpcType();
        } else if (rpcType.equals("byte")) {
            result = new ByteRpcType();
        } else if (rpcType.equals("short")) {
            result = new ShortRpcType();
        } else if (rpcType.equals("int")) {
            result = new IntRpcType();
        } else if (rpcType.equals("long")) {
            result = new LongRpcType();
        } else if (rpcType.equals("single") || rpcType.equals("double")) {
            result = new DoubleRpcType();
        } else if (rpcType.equals("str")) {
            result = new StringRpcType();
        } else if (rpcType.equals("datetime")) {
            result = new DateRpcType();
        } else if (rpcType.equals("money") || RpcTypes.isDecimal(rpcType)) {
            result = new DecimalRpcType();
        } else if (rpcType.equals("object")) {
            result = new ObjectRpcType();
        } else if (rpcType.equals("lookup")) {
            result = new IntRpcType();
        } else if (RpcTypes.isNamedValue(rpcType)) {
            result = new NamedValueRpcType(rpcType);
        } else if (rpcType.equals("entitykey")) {
            result = new LongRpcType();
        } else if (RpcTypes.isList(rpcType)) {
            result = new ListRpcType(rpcType);
        } else if (RpcTypes.isRpcObject(rpcType)) {
            result = new RpcObjectRpcType(rpcType);
        } else if (RpcTypes.isMap(rpcType)) {
            result = new MapRpcType(rpcType);
        } else if (RpcTypes.isManyList(rpcType)) {
            result = new ManyListRpcType(rpcType);
        } else if (rpcType.equals("table")) {
            result = new TableRpcType();
        } else if (RpcTypes.isTuple(rpcType)) {
            result = new TupleRpcType(rpcType);
        } else if (RpcTypes.isVoid(rpcType)) {
            result = new VoidRpcType();
        } else if (RpcTypes.isBin(rpcType)) {
            result = new BinRpcType();
        } else {
            // Unknown strings are never cached, because the exception skips the put in parse.
            throw new JsonRpcException("Unknown rpc type '" + rpcType + "'");
        }

        // Every converter is wrapped, so inner implementations never receive a Java null or a JSON
        // null.
        return new RpcTypeNullWrap(result);
    }

    public static void reset() {
        // Later parse calls rebuild converters; converters already held elsewhere, such as in
        // static fields, are kept.
        synchronized (sCache) {
            sCache.clear();
        }
    }

    /**
     * Only null is valid for void; the wrapper handles null, so any value reaching here throws.
     */
    private static final class VoidRpcType implements RpcType {

        @Override
        public Object fromJson(Object jsonValue) {
            throw new JsonRpcException("Rpc type 'void' only accept null, but got: " + jsonValue);
        }

        @Override
        public void toJson(JsonWriter writer, Object value) {
            throw new JsonRpcException("Rpc type 'void' only accept null, but got: " + value);
        }
    }

    private static final class RpcTypeNullWrap implements RpcType {

        private final RpcType mInner;

        public RpcTypeNullWrap(RpcType inner) {
            mInner = inner;
        }

        @Override
        public Object fromJson(Object jsonValue) {
            // Json.isNull decides what counts as null on read.
            return Json.isNull(jsonValue) ? null : mInner.fromJson(jsonValue);
        }

        @Override
        public void toJson(JsonWriter writer, Object value) {
            if (value == null) {
                writer.writeNull();
            } else {
                mInner.toJson(writer, value);
            }
        }
    }

}
