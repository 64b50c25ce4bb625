/*
 * Read-only key-value settings with caller-supplied defaults, plus registration for change
 * callbacks.
 */
package org.dalvivel.jsonrpc.platform;

public interface Preferences {

    boolean getBoolean(String key, boolean defaultValue);

    String getString(String key, String defaultValue);

    void registerOnPreferenceChangeListener(OnPreferenceChangeListener listener);
}
