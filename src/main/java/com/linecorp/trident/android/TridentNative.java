/*
 * Holds the single Activity that native code works through and bridges its lifecycle to native
 * callbacks. setActivity stores the Activity that the other methods read; loadNativeModules then
 * loads the main library, its dependency libraries and its plugins, all named in the activity's
 * manifest meta-data. Lifecycle calls (onResume, onPause, onTrimMemory, onActivityResult) reach
 * native code only after setStarted(true). Work posted through runAction while no Activity is set
 * is kept in m_lostActions under m_mainActivityMutex and handed to the UI thread by the next
 * onResume.
 */
package com.linecorp.trident.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TridentNative {
    private static final String TAG = TridentNative.class.getSimpleName();
    /**
     * Shared by every method here; most of them dereference it without a null check, so
     * setActivity has to come first.
     */
    private static Activity m_activity;

    /**
     * Changed only through setStarted; while false, every native lifecycle and UI-thread callback
     * below is skipped.
     */
    private static boolean m_started;

    /**
     * Guards m_lostActions; both runAction and onResume lock it.
     */
    public static Object m_mainActivityMutex = new Object();

    /**
     * Runnables posted while m_activity was null; only onResume drains them.
     */
    private static ArrayList<Runnable> m_lostActions = new ArrayList<Runnable>();
    /**
     * Set only after every library has loaded, so later calls return true without loading again;
     * an exception during loading leaves it false.
     */
    private static boolean m_loaded = false;

    /**
     * Meta-data key whose int value is the id of a string-array resource listing plugin library
     * names.
     */
    final private static String TRIDENT_MODULES_RES_ID_KEY =
            "android.app.trident_modules_resource_id";
    final private static String TRIDENT_LIB_KEY =
            "android.app.trident_lib";
    /**
     * Same scheme for dependency libraries, which load before the plugins.
     */
    final private static String TRIDENT_DEPS_RES_ID_KEY =
            "android.app.trident_deps_resource_id";

    public static Activity activity() {
        return m_activity;
    }

    private static ClassLoader classLoader() {
        return m_activity.getClassLoader();
    }

    private static void clearLostActions() {
        m_lostActions.clear();
    }

    /**
     * Returns null before setActivity rather than throwing, unlike getAssets and getResources.
     */
    public static Context getApplicationContext() {
        return m_activity == null ?
                null :
                m_activity.getApplicationContext();
    }

    private static AssetManager getAssets() {
        return m_activity.getAssets();
    }

    private static ArrayList<Runnable> getLostActions() {
        return m_lostActions;
    }

    private enum NetworkStatus {
        OFFLINE,
        ONLINE_WIFI,
        ONLINE_CELLULAR,
        ONLINE_OTHER
    }

    /**
     * Airplane mode only turns a cellular result into OFFLINE; a Wi-Fi or other link stays online
     * with airplane mode on.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static NetworkStatus getNetworkStatus() {
        boolean bIsAirplaneMode = Settings.Global.getInt(activity().getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;

        ConnectivityManager cm =
            (ConnectivityManager) activity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // API 23 and later classify the active network by transport; Wi-Fi is checked first, so a
        // network reporting both Wi-Fi and cellular counts as Wi-Fi.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = cm.getActiveNetwork();
            if (network == null) {
                return NetworkStatus.OFFLINE;
            }

            NetworkCapabilities nc = cm.getNetworkCapabilities(network);
            if (nc == null) {
                return NetworkStatus.OFFLINE;
            }
            if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return NetworkStatus.ONLINE_WIFI;
            }

            if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return bIsAirplaneMode ? NetworkStatus.OFFLINE :
                    NetworkStatus.ONLINE_CELLULAR;
            }

            return NetworkStatus.ONLINE_OTHER;
        } else {
            // Older releases use the NetworkInfo type instead: WiMAX counts as Wi-Fi, the five
            // mobile types as cellular, and any other connected type as ONLINE_OTHER.
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_WIMAX:
                    return NetworkStatus.ONLINE_WIFI;

                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                case ConnectivityManager.TYPE_MOBILE_MMS:
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                    return bIsAirplaneMode ? NetworkStatus.OFFLINE :
                        NetworkStatus.ONLINE_CELLULAR;
                }
                return NetworkStatus.ONLINE_OTHER;
            }

            return NetworkStatus.OFFLINE;
        }
    }

    private static Resources getResources() {
        return m_activity.getResources();
    }

    /**
     * Looks only at the interface named wlan0 in any case; returns "" when it is absent, has no
     * hardware address, or enumeration throws.
     */
    private static String getWifiMacAddress() {
        String macStr = "";

        try {
            List<NetworkInterface> interfaces =
                    Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                if (networkInterface.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = networkInterface.getHardwareAddress();
                    if (macBytes == null) {
                        return "";
                    }

                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        // Each byte becomes two upper-case hex digits and a colon, e.g. bytes
                        // 0x0A, 0xFF give "0A:FF:", and the trailing colon is cut below to give
                        // "0A:FF".
                        res1.append(String.format("%02X:",b));
                    }

                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    Log.d(TAG, "mac: " + res1.toString());
                    macStr = res1.toString();
                    break;
                }
            }
        } catch (Exception ex) {
        }
        return macStr;
    }

    public static boolean loadNativeModules() throws Exception {
        if (m_loaded) return true;

        if (m_activity == null) return false;

        // Meta-data comes from this Activity's own manifest entry, not the application's.
        ActivityInfo ai = m_activity.getPackageManager().getActivityInfo(
                m_activity.getComponentName(),
                PackageManager.GET_META_DATA);
        String lib_name = null;
        if (ai.metaData.containsKey(TRIDENT_LIB_KEY)) {
            lib_name = ai.metaData.getString(TRIDENT_LIB_KEY);
        }

        System.loadLibrary(lib_name);

        ArrayList<String> deps = new ArrayList<String>();
        if (ai.metaData.containsKey(TRIDENT_DEPS_RES_ID_KEY)) {
            deps.addAll(Arrays.asList(m_activity.getResources()
                    .getStringArray(ai.metaData.getInt(TRIDENT_DEPS_RES_ID_KEY))));
            for (String dep : deps) {
                Log.d(TAG, "loading trident dep lib: " + dep);
                // Dependencies load in the resource array's order, after the main library and
                // before any plugin.
                System.loadLibrary(dep);
            }
        }

        ArrayList<String> plugins = new ArrayList<String>();

        // load plugins
        if (ai.metaData.containsKey(TRIDENT_MODULES_RES_ID_KEY)) {
            plugins.addAll(Arrays.asList(m_activity.getResources()
                .getStringArray(ai.metaData.getInt(TRIDENT_MODULES_RES_ID_KEY))));
        }

        // Each plugin's library is loaded before nativeRegisterPlugin is called with its name, one
        // plugin at a time.
        for (String plugin : plugins) {
            Log.d(TAG, "loading trident plugin: " + plugin);
            System.loadLibrary(plugin);
            nativeRegisterPlugin(plugin);
        }

        m_loaded = true;

        return true;
    }

    private static native void nativeOnActivityEnterBackground();

    private static native void nativeOnActivityPaused();

    private static native void nativeOnActivityResult(int requestCode, int resultCode, Intent intent);

    private static native void nativeOnActivityResume();

    private static native void nativeOnAndroidUiThread(long context);

    private static native void nativeRegisterPlugin(String plugin);

    /**
     * Forwards only after startup; results that arrive earlier are dropped.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (started()) {
            nativeOnActivityResult(requestCode, resultCode, intent);
        }
    }

    public static void onPause() {
        if (started()) {
            nativeOnActivityPaused();
        }
    }

    public static void onResume() {
        if (!started()) {
            return;
        }

        ArrayList<Runnable> actions;
        // Copying and clearing under the lock, then posting outside it, keeps the lock short and
        // lets runAction keep appending while the copy is handed out.
        synchronized (m_mainActivityMutex) {
            actions = new ArrayList<Runnable>(getLostActions());
            clearLostActions();
        }
        for (Runnable action : actions) {
            // runOnUiThread runs an action at once when called on the UI thread and posts it
            // otherwise; either way each queued action is handed over before
            // nativeOnActivityResume.
            m_activity.runOnUiThread(action);
        }

        nativeOnActivityResume();
    }

    public static void onTrimMemory(int level) {
        if (started()) {
            // TRIM_MEMORY_UI_HIDDEN and every higher level, such as the background levels, count
            // as entering the background; the lower running-state levels are ignored.
            if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
                nativeOnActivityEnterBackground();
            }
        }
    }

    /**
     * Returns true when the action went to the UI thread and false when it was queued for the next
     * onResume.
     */
    private static boolean runAction(Runnable action) {
        if (m_activity == null) {
            synchronized (m_mainActivityMutex) {
                m_lostActions.add(action);
            }
        } else {
            m_activity.runOnUiThread(action);
        }
        return m_activity != null;
    }

    /**
     * The native context value is captured for the UI-thread callback, and started() is checked
     * again when it runs, so a callback that runs after setStarted(false) is dropped.
     */
    private static void runOnUiThread(final long context) {
        runAction(new Runnable() {
            @Override
            public void run() {
                if (started()) {
                    nativeOnAndroidUiThread(context);
                }
            }
        });
    }

    public static void setActivity(Activity activity) {
        m_activity = activity;
        // Creates the files directory if absent; ensureCaBundleFile later copies the CA bundle
        // into it.
        File file = new File(activity.getFilesDir().getAbsolutePath());
        if (!file.exists()) {
            file.mkdir();
        }
    }

    static void setStarted(boolean started) {
        m_started = started;
    }

    /**
     * Calls startActivityForResult on the caller's thread, while startIntentOnUiThread posts the
     * same call to the UI thread; the result comes back through onActivityResult with this
     * requestCode.
     */
    public static void startIntent(Intent intent, int requestCode) {
        m_activity.startActivityForResult(intent, requestCode);
    }

    public static void startIntentOnUiThread(final Intent intent, final int requestCode) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_activity.startActivityForResult(intent, requestCode);
            }
        });
    }
    
    static boolean started() {
        return m_started;
    }

}
