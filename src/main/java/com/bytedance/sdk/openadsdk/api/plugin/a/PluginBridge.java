package com.bytedance.sdk.openadsdk.api.plugin.a;

import android.text.TextUtils;

import com.bykv.a.a.a.a.b;
import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.pangle.plugin.Plugin;
import com.bytedance.sdk.openadsdk.TTAppContextHolder;
import com.bytedance.sdk.openadsdk.TTPluginListener;
import com.bytedance.sdk.openadsdk.api.plugin.e;

/**
 * Single shared instance; the plugin name is always read from string slot 0 of the ValueSet.
 */
public final class PluginBridge implements Bridge {

    private volatile static PluginBridge sDefault;

    public static PluginBridge getInstance() {
        if (sDefault == null) {
            synchronized (PluginBridge.class) {
                if (sDefault == null) {
                    sDefault = new PluginBridge();
                }
            }
        }
        return sDefault;
    }

    /**
     * Unknown codes, 100 and 106 return null. Boolean codes give false on a null valueSet.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T call(final int code, final ValueSet valueSet, final Class<T> cls) {

        Object result = null;

        switch (code) {
            // IsPluginLoaded
            case 7:
                // Codes 7 and 104 run the same check, as do 6 and 105.
                result = (valueSet != null) && com.bytedance.pangle.Zeus.isPluginLoaded(valueSet.stringValue(0));
                break;

            // GetPlugin Class Loader
            case 4:
                final Plugin plugin4 = findPlugin(valueSet);
                result = (plugin4 != null) ? plugin4.mClassLoader : null;
                break;

            // Load Plugin
            case 5:
                result = (valueSet != null) && com.bytedance.pangle.Zeus.loadPlugin(valueSet.stringValue(0));
                break;

            // IsPluginInstalled
            case 6:
                result = (valueSet != null) && com.bytedance.pangle.Zeus.isPluginInstalled(valueSet.stringValue(0));
                break;

            // GetPluginVersion
            case 8:
                String version = ((valueSet != null) ? e.a(valueSet.stringValue(0)) : "");
                result = TextUtils.isEmpty(version) ? "0.0.0.0" : version;
                break;

            // UnInstallPlugin
            case 100:
                if (valueSet != null) {
                    com.bytedance.pangle.Zeus.unInstallPlugin(valueSet.stringValue(0));
                }
                break;

            // GetPluginApiVersionCode
            case 101:
                // Codes 4 and 101 to 103 return null when valueSet is null, the name is empty, or
                // getPlugin returns null.
                final Plugin plugin = findPlugin(valueSet);
                result = (plugin != null ? plugin.getApiVersionCode() : null);
                break;

            // GetPluginInternalVersionCode
            case 102:
                final Plugin plugin2 = findPlugin(valueSet);
                result = (plugin2 != null ? plugin2.getInternalVersionCode() : null);
                break;

            // GetPluginVersionCode
            case 103:
                final Plugin plugin3 = findPlugin(valueSet);
                result = (plugin3 != null ? plugin3.getVersion() : null);
                break;

            // IsPluginInstalled
            case 105:
                result = (valueSet != null) && com.bytedance.pangle.Zeus.isPluginInstalled(valueSet.stringValue(0));
                break;

            // IsPluginLoaded
            case 104:
                result = (valueSet != null) && com.bytedance.pangle.Zeus.isPluginLoaded(valueSet.stringValue(0));
                break;

            // 传递 TTPluginListener
            case 106:
                // Only a non-null listener is passed on, and it is tied to the application
                // context.
                TTPluginListener listener = (valueSet != null) ? valueSet.objectValue(0, TTPluginListener.class) : null;
                if (listener != null) e.a(TTAppContextHolder.getContext()).b(listener);
                break;

        }

        // Unchecked cast that ignores cls: callers must ask for the type the code yields, such as
        // Boolean for 5, 6, 7, 104 and 105.
        return (T) result;
    }

    /**
     * Returns null for a null valueSet or an empty name, so getPlugin is never asked for an empty
     * name.
     */
    private Plugin findPlugin(final ValueSet valueSet) {
        if (valueSet == null) {
            return null;
        }
        String pluginName = valueSet.stringValue(0);
        if (TextUtils.isEmpty(pluginName)) {
            return null;
        }
        return com.bytedance.pangle.Zeus.getPlugin(pluginName);
    }

    @Override
    public ValueSet values() {
        b builder = b.a();
        builder.e(10000, 4);
        return builder.k();
    }

}
