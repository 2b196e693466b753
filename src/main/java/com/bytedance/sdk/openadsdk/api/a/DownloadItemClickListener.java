package com.bytedance.sdk.openadsdk.api.a;

import com.bykv.vk.openvk.api.proto.EventListener;
import com.bykv.vk.openvk.api.proto.Result;
import com.ss.android.download.api.config.OnItemClickListener;
import com.ss.android.download.api.download.DownloadController;
import com.ss.android.download.api.download.DownloadEventConfig;
import com.ss.android.download.api.download.DownloadModel;

public class DownloadItemClickListener extends com.bytedance.sdk.openadsdk.api.b implements OnItemClickListener {

    public DownloadItemClickListener(EventListener handler) {
        this.a = handler;
    }

    @Override
    public void onItemClick(final DownloadModel model, DownloadEventConfig eventConfig, DownloadController controller) {
        Result result = null;
        // When a() is true no payload is built, yet a(223200, null) is still sent.
        if (!a()) {
            com.bykv.a.a.a.a.a resultBuilder = com.bykv.a.a.a.a.a.a();
            com.bykv.a.a.a.a.b valueSetBuilder = com.bykv.a.a.a.a.b.a();
            // Keys 223201 to 223203 carry the wrapped model, event config and controller, rebuilt
            // on every click.
            valueSetBuilder.g(223201, new c(model));
            valueSetBuilder.g(223202, new b(eventConfig));
            valueSetBuilder.g(223203, new com.bytedance.sdk.openadsdk.api.a.a(controller));
            resultBuilder.c(valueSetBuilder.k());
            result = resultBuilder.f();
        }
        a(223200, result);
    }

}
