/*
 * Stand-in for the company's ERP server, which cannot be had here. It speaks the JSON-RPC the app's
 * org.dalvivel client speaks, over the JDK's own HTTP server: POST <ServerUri>Rest.aspx for the
 * MainSystem subsystem and <ServerUri>O/<Sub>/Rest.aspx for the others, a session cookie set by
 * Auth/Login, and the JSON error 401 for a call without a session. The /<Sub>/sbin meta methods
 * (method signatures, object metadata, named-value definitions) answer without a session for every
 * method and type the modules register. Users, roles and lookups come from the data file; bills
 * live in memory for the run. Requests are served one at a time, so the modules need no locking.
 */
package erpstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ErpServer {
    public static final String DATA_FILE = "stubs/erp-data.json";
    private static final String COOKIE = "ErpSession";
    static final long DAY = 24L * 3600 * 1000;

    public interface Handler {
        Object call(Call call) throws Exception;
    }

    /** A failure answered as the JSON-RPC error object. */
    public static final class Fault extends RuntimeException {
        final int code;

        public Fault(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One call of a registered method: the session's user and the decoded parameters. */
    public final class Call {
        public final String user;
        private final JSONArray params;

        Call(String user, JSONArray params) {
            this.user = user;
            this.params = params;
        }

        public boolean has(int i) {
            return !params.isNull(i);
        }

        public long id(int i) {
            return params.optLong(i);
        }

        public String str(int i) {
            return params.isNull(i) ? null : params.optString(i);
        }

        public JSONObject obj(int i) {
            return params.isNull(i) ? new JSONObject() : params.optJSONObject(i);
        }

        public JSONObject userData() {
            return ErpServer.this.userData(user);
        }
    }

    /** The data file, which tests may change while the server runs. */
    public final JSONObject data;
    private HttpServer http;
    private final Map<String, String[]> signatures = new HashMap<>();
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, JSONArray> types = new HashMap<>();
    private final Map<String, JSONArray> namedValues = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, JSONObject> userData = new HashMap<>();
    private long nextId = 1000;

    public ErpServer() throws IOException, JSONException {
        this(DATA_FILE);
    }

    public ErpServer(String dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        new MainSystem(this);
        new SaleOrders(this);
        new Returns(this);
        new AdjustGoods(this);
        new RemainGoods(this);
        new BranchOrders(this);
        new ChinaPay(this);
        new Hatch(this);
    }

    /** Starts on host:port (0 for a free port) and returns the ServerUri the app is to use. */
    public String start(String host, int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        http.createContext("/", this::handle);
        http.start();
        return "http://" + host + ":" + http.getAddress().getPort() + "/B2/";
    }

    public void stop() {
        http.stop(0);
    }

    // ------------------------------------------------------------------ registration

    /** Declares an object type; each prop is "Name type" or "Name type=default" (a JSON literal). */
    void type(String path, String... props) {
        JSONArray list = new JSONArray();
        for (String prop : props) {
            String[] nameType = prop.split(" ", 2);
            String[] typeDefault = nameType[1].split("=", 2);
            JSONObject meta = new JSONObject();
            try {
                meta.put("name", nameType[0]).put("type", typeDefault[0]);
                meta.put("defaultvalue", typeDefault.length > 1 ? new JSONArray("[" + typeDefault[1] + "]").get(0) : JSONObject.NULL);
            } catch (JSONException e) {
                throw new IllegalArgumentException(prop, e);
            }
            list.put(meta);
        }
        types.put(path, list);
    }

    void method(String path, String returnType, Handler handler, String... argTypes) {
        String[] signature = new String[argTypes.length + 1];
        signature[0] = returnType;
        System.arraycopy(argTypes, 0, signature, 1, argTypes.length);
        signatures.put(path, signature);
        handlers.put(path, handler);
    }

    /** Declares a named-value type whose values are 0, 1, 2... in the order of the names. */
    void namedValue(String idType, String... names) {
        JSONArray pairs = new JSONArray();
        for (int i = 0; i < names.length; i++) {
            pairs.put(json("Value", i, "Name", names[i]));
        }
        namedValues.put(idType, pairs);
    }

    JSONArray namedValues(String idType) {
        return namedValues.get(idType);
    }

    // ------------------------------------------------------------------ HTTP and JSON-RPC

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (exchange.getRequestMethod().equals("GET") && path.equals(data.optString("clientUrl"))) {
                send(exchange, 200, "application/vnd.android.package-archive",
                        data.optString("clientFile").getBytes(StandardCharsets.UTF_8));
            } else if (exchange.getRequestMethod().equals("POST") && path.endsWith("/Rest.aspx")) {
                String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                send(exchange, 200, "application/json; charset=utf-8",
                        rpc(exchange, path, new JSONObject(body)).toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject rpc(HttpExchange exchange, String path, JSONObject request) throws JSONException {
        int id = request.getInt("id");
        String method = request.getString("method");
        JSONArray params = request.optJSONArray("params");
        JSONObject response = new JSONObject().put("id", id);
        try {
            String sub = subsystem(method);
            String expected = sub.equals("MainSystem") ? "/Rest.aspx" : "/O/" + sub + "/Rest.aspx";
            if (!path.endsWith(expected)) {
                throw new Fault(404, method + " 不属于 " + path);
            }
            Object result = dispatch(exchange, sub, method, params == null ? new JSONArray() : params);
            response.put("result", result == null ? JSONObject.NULL : result);
        } catch (Fault f) {
            response.put("error", json("code", f.code, "message", f.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            response.put("error", json("code", 500, "message", String.valueOf(e.getMessage()), "detail", String.valueOf(e)));
        }
        return response;
    }

    private Object dispatch(HttpExchange exchange, String sub, String method, JSONArray params) throws Exception {
        String sbin = "/" + sub + "/sbin/";
        if (method.equals(sbin + "GetMethodSignature")) {
            return signature(params.getString(0));
        } else if (method.equals(sbin + "ObjectMeta/Get")) {
            return objectMeta(params.getString(0));
        } else if (method.equals(sbin + "NamedValue/GetDefinition")) {
            JSONArray pairs = namedValues.get(params.getString(0));
            if (pairs == null) {
                throw new Fault(404, "未定义的枚举: " + params.getString(0));
            }
            return pairs;
        }
        Handler handler = handlers.get(method);
        if (handler == null) {
            throw new Fault(404, "方法不存在: " + method);
        }
        if (method.equals(MainSystem.LOGIN)) {
            String user = MainSystem.checkLogin(this, params.optString(0), params.optString(1));
            String token = UUID.randomUUID().toString();
            sessions.put(token, user);
            exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + token + "; Path=/");
            return null;
        }
        String user = sessions.get(cookie(exchange));
        if (user == null) {
            throw new Fault(401, "会话已过期，请重新登录");
        }
        return handler.call(new Call(user, params));
    }

    private JSONObject signature(String method) throws JSONException {
        String[] signature = signatures.get(method);
        if (method.endsWith("/sbin/NamedValue/GetDefinition")) {
            signature = new String[] {"[/" + subsystem(method) + "/sbin/NamedValuePair]", "str"};
        }
        if (signature == null) {
            throw new Fault(404, "方法不存在: " + method);
        }
        JSONArray args = new JSONArray();
        for (int i = 1; i < signature.length; i++) {
            args.put(signature[i]);
        }
        return json("ReturnType", signature[0], "Arguments", args);
    }

    private JSONObject objectMeta(String path) throws JSONException {
        JSONArray props = types.get(path);
        if (path.endsWith("/sbin/MethodSignature")) {
            props = new JSONArray().put(json("name", "ReturnType", "type", "str")).put(json("name", "Arguments", "type", "[str]"));
        } else if (path.endsWith("/sbin/NamedValuePair")) {
            props = new JSONArray().put(json("name", "Value", "type", "int")).put(json("name", "Name", "type", "str"));
        }
        if (props == null) {
            throw new Fault(404, "未定义的对象: " + path);
        }
        return json("name", path, "props", props);
    }

    private static String subsystem(String method) {
        return method.substring(1, method.indexOf('/', 1));
    }

    private static String cookie(HttpExchange exchange) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (String header : headers) {
                for (String part : header.split(";")) {
                    String[] nameValue = part.trim().split("=", 2);
                    if (nameValue[0].equals(COOKIE) && nameValue.length == 2) {
                        return nameValue[1];
                    }
                }
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // ------------------------------------------------------------------ helpers for the modules

    /** What a user has stored so far (stars, profiles, read flags), kept for the run. */
    JSONObject userData(String user) {
        return userData.computeIfAbsent(user, u -> new JSONObject());
    }

    long newId() {
        return nextId++;
    }

    /** The user's record in the data file. */
    JSONObject user(String name) {
        JSONArray users = data.optJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.optJSONObject(i).optString("name").equals(name)) {
                return users.optJSONObject(i);
            }
        }
        return null;
    }

    List<JSONObject> list(String key) {
        return objects(data.optJSONArray(key));
    }

    static List<JSONObject> objects(JSONArray array) {
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            result.add(array.optJSONObject(i));
        }
        return result;
    }

    static boolean contains(JSONArray array, String value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    static JSONObject find(Collection<JSONObject> rows, String key, Object value) {
        for (JSONObject row : rows) {
            if (String.valueOf(value).equals(row.optString(key))) {
                return row;
            }
        }
        return null;
    }

    /** A table answer: columns as "Name type,Name type", each row filled from its object by name. */
    static JSONObject table(String columns, Collection<JSONObject> rows) throws JSONException {
        JSONArray meta = new JSONArray();
        List<String> names = new ArrayList<>();
        for (String column : columns.split(",")) {
            String[] nameType = column.trim().split(" ");
            meta.put(json("name", nameType[0], "type", nameType[1]));
            names.add(nameType[0]);
        }
        JSONArray out = new JSONArray();
        for (JSONObject row : rows) {
            JSONArray values = new JSONArray();
            for (String name : names) {
                values.put(row.has(name) ? row.get(name) : JSONObject.NULL);
            }
            out.put(values);
        }
        return json("_meta", meta, "rows", out);
    }

    static JSONObject json(Object... keyValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                object.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }

    static BigDecimal money(JSONObject object, String key) {
        return object.isNull(key) ? BigDecimal.ZERO : new BigDecimal(object.opt(key).toString());
    }

    /** The wire form of a datetime. */
    static String date(long millis) {
        return "/Date(" + millis + "+0800)/";
    }

    /** A date of the data file, yyyy-MM-dd, in its wire form. */
    static String date(String day) {
        try {
            return date(new SimpleDateFormat("yyyy-MM-dd").parse(day).getTime());
        } catch (ParseException e) {
            throw new IllegalArgumentException(day, e);
        }
    }

    static long millis(Object wireDate) {
        String text = wireDate.toString();
        return Long.parseLong(text.substring(6, text.indexOf('+')));
    }

    /** The text a search matches: empty and the list spinners' "全部" match everything. */
    static boolean matches(String key, JSONObject row, String... fields) {
        if (key == null || key.isEmpty() || key.equals("全部")) {
            return true;
        }
        for (String field : fields) {
            if (row.optString(field).contains(key)) {
                return true;
            }
        }
        return false;
    }

    /** The list filters: the bill-state spinner (SearchKey2) and the day picked (Date1). */
    static boolean listFilter(JSONObject search, JSONObject bill, String dateField) {
        String state = search.optString("SearchKey2");
        int billState = bill.optInt("BillState");
        if ((state.equals("未审核") && billState != 0) || (state.equals("已审核") && billState != 1)) {
            return false;
        }
        if (!search.isNull("Date1")) {
            long day = millis(search.opt("Date1"));
            long at = millis(bill.opt(dateField));
            return at >= day && at < day + DAY;
        }
        return true;
    }
}
