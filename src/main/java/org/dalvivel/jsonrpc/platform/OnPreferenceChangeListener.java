/*
 * Callback receiving the preferences and the key of a changed entry.
 */
package org.dalvivel.jsonrpc.platform;

public interface OnPreferenceChangeListener {

    void onPreferenceChanged(Preferences prefs, String key);
}
