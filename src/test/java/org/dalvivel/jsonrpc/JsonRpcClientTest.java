/*
 * These tests check how JsonRpcClient writes requests and decodes replies, using metadata that
 * setUp registers once for the whole class. Object types, named-value names and method signatures
 * are registered statically before any test runs, and every client call looks them up by path.
 * Each test builds a FakeClient for one method path with a canned reply, calls call(), and
 * inspects either the decoded result or the request JSON that doRequest captured.
 */
package org.dalvivel.jsonrpc;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.dalvivel.jsonrpc.platform.IntSparseArray;
import org.dalvivel.jsonrpc.platform.JavaPlatform;
import org.dalvivel.jsonrpc.platform.Platform;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/** The library's wire rules on JavaPlatform, with the test standing in for the transport. */
public class JsonRpcClientTest {
    static final String SEARCH = "/T/Rpcs/RpcSearch", BILL = "/T/BO/Bill", LINE = "/T/BO/Line", STATE = "/T/Enum/State";

    /** Answers each request with the reply the test sets, and keeps the request it was sent. */
    static class FakeClient<T> extends JsonRpcClient<T> {
        /**
         * sent is the last request JSON; reply is the reply body after the id; idShift is added to
         * the echoed id and is 0 unless a test sets it.
         */
        String sent, reply;
        int idShift;

        FakeClient(String method, String reply) {
            super(method);
            this.reply = reply;
        }

        @Override
        protected String doRequest(String json) {
            sent = json;
            // Reads the id by position, assuming the request starts with {"id": (six characters)
            // and the id ends at the first comma. For {"id":42,"method":… this gives substring(6,
            // 8), which is "42".
            int id = Integer.parseInt(json.substring(6, json.indexOf(','))) + idShift;
            // Builds a reply such as {"id":42,"result":"ok"}, so by default the reply id matches
            // the request.
            return "{\"id\":" + id + "," + reply + "}";
        }

        @Override
        protected void startAsyncPost(String json) {
        }
    }

    /**
     * Arguments come in triples of name, type and default. Any non-null default text is registered
     * as (short) 0 whatever it says, and null as no default; an argument count that is not a
     * multiple of three overruns the array.
     */
    static void meta(String path, String... nameTypeDefault) {
        HashMap<String, RpcPropertyMeta> props = new HashMap<>();
        for (int i = 0; i < nameTypeDefault.length; i += 3) {
            props.put(nameTypeDefault[i], new RpcPropertyMeta(nameTypeDefault[i], nameTypeDefault[i + 1], nameTypeDefault[i + 2] == null ? null : (short) 0));
        }
        RpcObjectMeta.registerMeta(path, new RpcObjectMeta(path, props));
    }

    @BeforeClass
    public static void setUp() {
        // Platform.init comes first, ahead of the registrations and the platform-built sparse
        // array below.
        Platform.init(new JavaPlatform());
        meta(SEARCH, "SearchKey", "str", null, "Starred", "bool", null);
        meta(LINE, "ID", "long", null, "Number", "money", null);
        // BillState defaults to value 0 of the STATE named values, and Lines holds LINE objects,
        // which the Load test reads as a ManyList.
        meta(BILL, "ID", "long", null, "BillState", "namedvalue(" + STATE + ")", "0", "Lines", "onetomany(" + LINE + ")", null);
        // Names for STATE values 0 and 1; a decoded value of 1 reads as 已审核.
        IntSparseArray<String> names = Platform.newSparseArray(2);
        names.put(0, "未审核");
        names.put(1, "已审核");
        NamedValueMeta.register(STATE, names);
        // A signature takes the return type and then the parameter types: /T/Search returns str
        // and takes one SEARCH object, and /T/Save returns void and takes one BILL.
        MethodSignature.register("/T/Search", new MethodSignature("str", Arrays.asList(SEARCH)));
        // A parenthesised list declares a tuple return type; its seven members line up with
        // Tuple7's items in order.
        MethodSignature.register("/T/Values", new MethodSignature(
                "(str,long,money,bool,datetime,[int],namedvalue(" + STATE + "))", Arrays.<String>asList()));
        MethodSignature.register("/T/Load", new MethodSignature(BILL, Arrays.<String>asList()));
        MethodSignature.register("/T/Save", new MethodSignature("void", Arrays.asList(BILL)));
        MethodSignature.register("/T/Table", new MethodSignature("table", Arrays.<String>asList()));
    }

    @Test
    public void requestIsWrittenAsTheServerReadsIt() throws Exception {
        RpcObject search = RpcObject.create(SEARCH);
        // The key mixes a slash, double quotes and a non-ASCII character to exercise escaping.
        search.setString("SearchKey", "a/\"b\"中");
        FakeClient<String> client = new FakeClient<>("/T/Search", "\"result\":\"ok\"");
        assertEquals("ok", client.call(new Object[] {search}));
        int id = new JSONObject(client.sent).getInt("id");
        // The expected text escapes slashes as \/ and quotes as \", leaves the Chinese character
        // raw and keeps the order id, method, params. Starred, never set, is left out of the
        // object.
        assertEquals("{\"id\":" + id + ",\"method\":\"\\/T\\/Search\",\"params\":[{\"SearchKey\":\"a\\/\\\"b\\\"中\"}]}", client.sent);
    }

    @Test
    public void resultIsDecodedByItsDeclaredType() {
        Tuple7<String, Long, BigDecimal, Boolean, Date, List<Integer>, NamedValue> values = new FakeClient<Tuple7<String, Long, BigDecimal, Boolean, Date, List<Integer>, NamedValue>>(
                "/T/Values", "\"result\":[\"x\",12345678901,\"12.50\",true,\"\\/Date(1500000000000+0800)\\/\",[1,2],1]").call(new Object[0]);
        assertEquals("x", values.getItem1());
        assertEquals(Long.valueOf(12345678901L), values.getItem2());
        assertEquals(new BigDecimal("12.50"), values.getItem3());
        assertTrue(values.getItem4());
        assertEquals(new Date(1500000000000L), values.getItem5());
        assertEquals(Arrays.asList(1, 2), values.getItem6());
        assertEquals("已审核", values.getItem7().getName());

        // The _meta list gives each column's name and type, and each row is an array in that
        // column order; a null cell reads back as null.
        DFDataTable table = new FakeClient<DFDataTable>("/T/Table",
                "\"result\":{\"_meta\":[{\"name\":\"ID\",\"type\":\"long\"},{\"name\":\"Name\",\"type\":\"str\"}],\"rows\":[[7,\"G7\"],[8,null]]}")
                .call(new Object[0]);
        assertEquals(2, table.getRows().size());
        assertEquals(Long.valueOf(7), table.getRows().get(0).getLong("ID"));
        assertNull(table.getRows().get(1).getString("Name"));
    }

    @Test
    public void objectWithLinesIsReadAndItsChangesWrittenBack() throws Exception {
        // Lines arrives wrapped under _data, the form the client reads.
        RpcObject bill = new FakeClient<RpcObject>("/T/Load",
                "\"result\":{\"ID\":5,\"BillState\":1,\"Lines\":{\"_data\":[{\"ID\":1,\"Number\":2},{\"ID\":2,\"Number\":3}]}}")
                .call(new Object[0]);
        assertEquals(1, bill.getNamedValue("BillState").getValue());
        ManyList lines = bill.getManyList("Lines");
        assertEquals(new BigDecimal("3"), lines.get(1).getMoney("Number"));

        // Changes the first line, removes the second (ID 2) and appends a new line, so the save
        // must carry one change of each kind.
        lines.get(0).setMoney("Number", new BigDecimal("4"));
        lines.remove(1);
        RpcObject added = RpcObject.create(LINE);
        added.setMoney("Number", new BigDecimal("9"));
        lines.add(added);
        FakeClient<Void> save = new FakeClient<>("/T/Save", "\"result\":null");
        save.call(new Object[] {bill});
        JSONObject sent = new JSONObject(save.sent).getJSONArray("params").getJSONObject(0);
        assertEquals(1, sent.getInt("BillState"));
        JSONObject change = sent.getJSONObject("Lines");
        // Only the changes go back: the edited line under _modified, the removed line's ID under
        // _deleted and the added line under _new, with no _data.
        assertFalse(change.has("_data"));
        assertEquals(4.0, change.getJSONArray("_modified").getJSONObject(0).getDouble("Number"), 0);
        assertEquals(2, change.getJSONArray("_deleted").getJSONObject(0).getLong("ID"));
        assertEquals(9.0, change.getJSONArray("_new").getJSONObject(0).getDouble("Number"), 0);
    }

    @Test
    public void serverErrorBecomesExceptionWithItsCode() {
        try {
            // A null argument is accepted for the SEARCH parameter; the error object in the reply
            // turns into a JsonRpcException carrying its code and message.
            new FakeClient<String>("/T/Search", "\"error\":{\"code\":401,\"message\":\"未登录\"}").call(new Object[] {null});
            fail();
        } catch (JsonRpcException e) {
            assertEquals(401, e.getCode());
            assertEquals("未登录", e.getMessage());
        }
    }

    @Test
    public void replyToAnotherRequestIsRefused() {
        FakeClient<String> client = new FakeClient<>("/T/Search", "\"result\":\"ok\"");
        // The reply then carries the request id plus one, and the client rejects it with a "does
        // not match" message.
        client.idShift = 1;
        try {
            client.call(new Object[] {null});
            fail();
        } catch (JsonRpcException e) {
            assertTrue(e.getMessage().contains("does not match"));
        }
    }
}
