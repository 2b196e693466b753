package com.bytedance.sdk.openadsdk.a;

import android.app.Application;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.Caller;
import com.bykv.vk.openvk.api.proto.EventListener;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.TTAppContextHolder;

/**
 * Process-wide entry point; all state lives in the single instance from getInstance().
 */
public final class BridgeImpl implements Bridge {

    /**
     * volatile so a thread reading sDefault outside the lock never sees a partly built instance.
     */
    private volatile static BridgeImpl sDefault;

    private a lifecycleCallbacks;

    private b provider;

    private BridgeImpl() {
        this.lifecycleCallbacks = new a();
    }

    /**
     * Double-checked locking: the lock is taken only while sDefault is still null.
     */
    public static BridgeImpl getInstance() {
        if (sDefault == null) {
            synchronized (BridgeImpl.class) {
                if (sDefault == null) {
                    sDefault = new BridgeImpl();
                }
            }
        }
        return sDefault;
    }

    public Application.ActivityLifecycleCallbacks getLifecycleCallbacks() {
        return lifecycleCallbacks;
    }

    @Override
    public <T> T call(final int code, final ValueSet valueSet, final Class<T> cls) {
        switch (code) {

            case 2:
                return (T) lifecycleCallbacks.a();

            // 获取全局 Context
            case 3:
                return (T) TTAppContextHolder.getContext();

            // 转交给 provider 提供的 Caller 处理
            case 4:
            // Codes 4 to 8 all go to the Caller from provider.a(4) and keep the original code;
            // the result is null when there is no provider or no Caller.
            case 5:
            case 6:
            case 7:
            case 8:
                if (provider != null) {
                    final Caller caller = provider.a(4);
                    if (caller != null) {
                        return (T) caller.call(code, valueSet, cls);
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }

            // 生命周期监听
            case 9:
                // Only an EventListener in slot 0 is registered; any other value is ignored and
                // null is returned.
                final Object objVal = valueSet.objectValue(0, Object.class);
                if (objVal instanceof EventListener) {
                    addListener((EventListener) objVal);
                }
                break;

            // 业务 Provider
            case 10:
                // Slot 0 is passed to provider.a; null until setProvider has been called.
                return (T) ((provider != null) ? provider.a(valueSet.intValue(0)) : null);

        }
        return null;
    }

    @Override
    public ValueSet values() {
        com.bykv.a.a.a.a.b builder = com.bykv.a.a.a.a.b.a();
        builder.e(10000, 5);
        return builder.k();
    }

    public void setProvider(b provider) {
        this.provider = provider;
    }

    /**
     * Each call wraps the listener in a new callback; a() maps to event 0 and b() to event 1.
     */
    private void addListener(final EventListener listener) {
        lifecycleCallbacks.a(new a.Callback() {
            @Override
            public void a() {
                listener.onEvent(0, null);
            }

            @Override
            public void b() {
                listener.onEvent(1, null);
            }
        });
    }

}
