/*
 * Converts between Date and the string form /Date(millis+0800)/ by parsing the millisecond count
 * that sits between the opening marker and the plus sign.
 */
package org.dalvivel.jsonrpc.platform;

import java.util.Date;

import org.dalvivel.jsonrpc.JsonRpcException;
import org.dalvivel.jsonrpc.RpcFacade;

final class DateRpcType implements RpcType {
    @Override
    public Object fromJson(Object jsonValue) {
        String s = (String) jsonValue;
        // The format check runs only when RpcFacade.sDebug is set; otherwise the string goes
        // straight to parsing.
        if (RpcFacade.sDebug && !isDateString(s)) {
            String message = "can not convert '"+s+"' to Date";
            throw new JsonRpcException(message);
        }
        return new Date(parseMillsSinceEpoch(s));
    }

    private static boolean isDateString(String s) {
        return s.startsWith("/Date(") && s.endsWith("+0800)/");
    }

    private static long parseMillsSinceEpoch(String s) {
        int endIdx = s.indexOf('+');
        // Index 6 is the length of "/Date(", so "/Date(1500000000000+0800)/" yields
        // "1500000000000".
        String numStr = s.substring(6, endIdx);
        return Long.parseLong(numStr);
    }

    @Override
    public void toJson(JsonWriter writer, Object value) {
        Date val = (Date) value;
        // getTime() is an absolute instant, so the fixed suffix does not change the number
        // written.
        String str = "/Date(" +val.getTime()+ "+0800)/";
        writer.writeValue(str);
    }
}
