/*
 * Splits and builds method paths whose first segment names a subsystem; malformed input is
 * rejected through RCheck.valid.
 */
package org.dalvivel.jsonrpc;

final public class ErtPath {
    private ErtPath() {}
    
    /**
     * Returns the text between the first and second slash; for example "/Sale/Sale/Rpcs/X" yields
     * "Sale". A path with fewer than two slashes fails validation.
     */
    public static String getSubSystemFromPath(String method) {
        int subSystemStart = method.indexOf('/');
        RCheck.valid(subSystemStart != -1, "333A2D3A-77F8-46F1-9AB2-A641A5E99864 "
                + method);  
        
        int subSystemIndex = method.indexOf('/', subSystemStart + 1);
        RCheck.valid(subSystemIndex != -1, "48D575FA-78F7-4572-A5F3-6E92556A0B36 "
                + method);
        
        String subSystem = method.substring(subSystemStart + 1, subSystemIndex);
        return subSystem;
    }
    
    /**
     * Needs a non-empty subsystem with no leading or trailing slash and a path starting with one;
     * for example "Sale" and "/sbin/X" give "/Sale/sbin/X".
     */
    public static String prefixWithSubSystem(String subSystem, String path) {
        RCheck.valid(subSystem.length() != 0 && (subSystem.charAt(0) != '/'
                && subSystem.charAt(subSystem.length() - 1) != '/'), subSystem);
        RCheck.valid(path.length() != 0 && path.charAt(0) == '/'
                , "9E171C0F-DD34-41A2-BEED-CA28974D7BD2");

        return '/' + subSystem + path;
    }
}
