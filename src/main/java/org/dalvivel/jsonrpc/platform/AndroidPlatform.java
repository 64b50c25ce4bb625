/*
 * Supplies the platform services on Android: logging through android.util.Log, SparseArray, the
 * org.json service, HTTP POST through HttpClientHelper (asynchronous posts on a thread of their
 * own), android.util.Base64, and a scheduler thread for delayed tasks, so a blocking task such as
 * the session ping never runs on the main thread. Preferences are the app's default
 * SharedPreferences. Change listeners are kept for the whole process, because the rpc library
 * registers once while the platform can be created again with a new Application; each platform
 * forwards the changes of its own preferences to them.
 */
package org.dalvivel.jsonrpc.platform;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.SparseArray;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * One object acts as the platform, as its own Preferences and as the SharedPreferences listener,
 * which is why getPreferences returns this.
 */
public final class AndroidPlatform implements PlatformService, Preferences,
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Being static, listeners registered through one instance also receive changes forwarded by
     * instances created later; copy-on-write lets a listener be added while
     * onSharedPreferenceChanged is iterating.
     */
    private static final List<OnPreferenceChangeListener> sListeners
            = new CopyOnWriteArrayList<OnPreferenceChangeListener>();

    /**
     * SharedPreferences holds its listeners weakly; Platform holds this object, and so the listener.
     */
    private final SharedPreferences mPrefs;

    public AndroidPlatform(Context context) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // From here on a change to any key in these preferences reaches onSharedPreferenceChanged
        // on the thread that made the change.
        mPrefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public LogService logService() {
        return LOG;
    }

    @Override
    public Preferences getPreferences() {
        return this;
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return mPrefs.getBoolean(key, defaultValue);
    }

    @Override
    public String getString(String key, String defaultValue) {
        return mPrefs.getString(key, defaultValue);
    }

    @Override
    public void registerOnPreferenceChangeListener(OnPreferenceChangeListener listener) {
        // Listeners are never removed, and a listener added twice is called twice for each change.
        sListeners.add(listener);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Each listener receives this platform as the Preferences source together with the changed
        // key, so it can read the new value through getBoolean or getString.
        for (OnPreferenceChangeListener listener : sListeners) {
            listener.onPreferenceChanged(this, key);
        }
    }

    @Override
    public <E> IntSparseArray<E> newSparseArray(int initialCount) {
        // Backed by Android's SparseArray; the anonymous class only maps the IntSparseArray
        // methods onto it one to one.
        final SparseArray<E> array = new SparseArray<E>(initialCount);
        return new IntSparseArray<E>() {
            public E get(int key) {
                return array.get(key);
            }

            public void put(int key, E value) {
                array.put(key, value);
            }

            public int keyAt(int index) {
                return array.keyAt(index);
            }

            public E valueAt(int index) {
                return array.valueAt(index);
            }

            public int size() {
                return array.size();
            }

            public void append(int key, E value) {
                // SparseArray.append takes a fast path when the key is larger than every key
                // present and otherwise behaves as put.
                array.append(key, value);
            }
        };
    }

    @Override
    public DelayService newDelayService() {
        // Each call makes its own single-thread scheduler, so tasks on one DelayService run one at
        // a time, and the daemon thread does not keep the JVM alive.
        final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(
                new ThreadFactory() {
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, "DelayService");
                        thread.setDaemon(true);
                        return thread;
                    }
                });
        return new DelayService() {
            public void delay(Runnable r, int delayMills) {
                // delayMills is read as milliseconds; the returned future is not kept, so a task
                // cannot be cancelled through this interface.
                scheduler.schedule(r, delayMills, TimeUnit.MILLISECONDS);
            }
        };
    }

    @Override
    public JsonService newJsonService() {
        return new JsonOrgJsonService();
    }

    @Override
    public String httpPost(String uri, String userAgent, String data) {
        // Runs on the caller's thread, which waits for the whole response.
        return HttpClientHelper.post(uri, userAgent, data);
    }

    @Override
    public void asyncHttpPost(final HttpRequestCallback callback, final String uri,
            final String userAgent, final String data) {
        // A fresh thread for each post, so the callback runs on that thread and not on the
        // caller's.
        new Thread(new Runnable() {
            public void run() {
                String response;
                try {
                    // Any Throwable from the post goes to onError and ends the thread;
                    // onResponseReceived is called outside the try, so an exception thrown by the
                    // callback itself is not passed to onError.
                    response = HttpClientHelper.post(uri, userAgent, data);
                } catch (Throwable e) {
                    callback.onError(e);
                    return;
                }
                callback.onResponseReceived(response);
            }
        }).start();
    }

    @Override
    public byte[] decodeBase64(String s) {
        // NO_WRAP means no line breaks are inserted on encode or expected on decode.
        return Base64.decode(s, Base64.NO_WRAP);
    }

    @Override
    public String encodeBase64(byte[] b) {
        return Base64.encodeToString(b, Base64.NO_WRAP);
    }

    /**
     * Holds no state, so this one static instance serves every platform; each method forwards to
     * the android.util.Log method of the same letter.
     */
    private static final LogService LOG = new LogService() {
        public void v(String tag, String msg) {
            android.util.Log.v(tag, msg);
        }

        public void v(String tag, String msg, Throwable tr) {
            android.util.Log.v(tag, msg, tr);
        }

        public void d(String tag, String msg) {
            android.util.Log.d(tag, msg);
        }

        public void d(String tag, String msg, Throwable tr) {
            android.util.Log.d(tag, msg, tr);
        }

        public void i(String tag, String msg) {
            android.util.Log.i(tag, msg);
        }

        public void i(String tag, String msg, Throwable tr) {
            android.util.Log.i(tag, msg, tr);
        }

        public void w(String tag, String msg) {
            android.util.Log.w(tag, msg);
        }

        public void w(String tag, String msg, Throwable tr) {
            android.util.Log.w(tag, msg, tr);
        }
    };
}
