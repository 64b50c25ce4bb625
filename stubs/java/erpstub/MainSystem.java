/*
 * Part of the stand-in for the company's ERP server: login and password, the user's messages, the
 * client version and file, and the feature flags that decide the main screen's icons, each the
 * name of a role the user holds in the data file.
 */
package erpstub;

import org.json.JSONArray;
import org.json.JSONObject;

final class MainSystem {
    static final String LOGIN = "/MainSystem/MainSystem/Auth/Login";
    private static final String MSG = "/MainSystem/MainSystem/BO/UserMessage";
    private static final String[] FLAGS = {"OrderEnable", "MobileAdjustGoodsBillEnable", "ReturnEnable",
            "BranchOrderEnable", "SaleXiWangEnable", "SaleOutStoreEnable"};

    static String checkLogin(ErpServer server, String name, String password) {
        JSONObject user = server.user(name);
        if (user == null || !user.optString("password").equals(password)) {
            throw new ErpServer.Fault(500, "用户名或密码错误");
        }
        return name;
    }

    MainSystem(final ErpServer server) {
        server.method(LOGIN, "void", call -> null, "str", "str");
        server.method("/MainSystem/MainSystem/Auth/Logout", "void", call -> null);
        server.method("/MainSystem/MainSystem/Auth/Ping", "void", call -> null);
        server.method("/MainSystem/MainSystem/Rpcs/UserRpc/ChangePassword", "void", call -> {
            JSONObject user = server.user(call.user);
            if (!user.optString("password").equals(call.str(0))) {
                throw new ErpServer.Fault(500, "旧密码不正确");
            }
            user.put("password", call.str(1));
            return null;
        }, "str", "str");

        server.type(MSG, "ID long", "Message_ID long", "Message_SentTime datetime", "Message_Sender str",
                "Message_Category str", "MessageTextContent str", "IsRead bool");
        server.method("/MainSystem/MainSystem/Rpcs/MessageRpc/GetList", "[" + MSG + "]", call -> {
            boolean unreadOnly = call.has(0) && Boolean.parseBoolean(call.str(0));
            JSONArray list = new JSONArray();
            for (JSONObject message : server.list("messages")) {
                JSONObject wire = message(call, message);
                if (message.optString("User").equals(call.user) && !(unreadOnly && wire.optBoolean("IsRead"))) {
                    list.put(wire);
                }
            }
            return list;
        }, "bool");
        server.method("/MainSystem/MainSystem/Rpcs/MessageRpc/GetByID", MSG, call -> {
            JSONObject message = ErpServer.find(server.list("messages"), "ID", call.id(0));
            if (message == null || !message.optString("User").equals(call.user)) {
                throw new ErpServer.Fault(500, "消息不存在: " + call.id(0));
            }
            return message(call, message);
        }, "long");
        server.method("/MainSystem/MainSystem/Rpcs/MessageRpc/MarkRead", "void", call -> {
            JSONObject read = call.userData().optJSONObject("read");
            call.userData().put("read", (read == null ? new JSONObject() : read).put(String.valueOf(call.id(0)), true));
            return null;
        }, "long");

        for (String flag : FLAGS) {
            server.method("/Sale/Sale/Rpcs/MobileSaleClientRpc/" + flag, "bool", call -> hasRole(server, call, flag));
        }
        server.method("/Sale/SaleExportBase/ChinaPayRpc/ChinaPayEnable", "bool", call -> hasRole(server, call, "ChinaPayEnable"));
        server.method("/Sale/Sale/Rpcs/MobileSaleClientRpc/GetAndroidClientVerion", "long",
                call -> server.data.getLong("clientVersion"));
        server.method("/Sale/Sale/Rpcs/MobileSaleClientRpc/GetAndroidClientUrl", "str",
                call -> server.data.getString("clientUrl"));
    }

    private static boolean hasRole(ErpServer server, ErpServer.Call call, String flag) {
        return ErpServer.contains(server.user(call.user).optJSONArray("roles"), flag);
    }

    private static JSONObject message(ErpServer.Call call, JSONObject message) {
        JSONObject read = call.userData().optJSONObject("read");
        return ErpServer.json("ID", message.optLong("ID"), "Message_ID", message.optLong("Message_ID"),
                "Message_SentTime", ErpServer.date(message.optString("SentTime")),
                "Message_Sender", message.optString("Sender"), "Message_Category", message.optString("Category"),
                "MessageTextContent", message.optString("Text"),
                "IsRead", read != null && read.optBoolean(String.valueOf(message.optLong("Message_ID"))));
    }
}
