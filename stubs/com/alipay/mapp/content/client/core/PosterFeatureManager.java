// Stand-in for the content SDK's PosterFeatureManager: keeps the content service's answer to init, which poster features follow.
package com.alipay.mapp.content.client.core;

import com.alipay.mapp.content.client.ipc.bean.BaseResp;

public class PosterFeatureManager {
    public static volatile BaseResp serviceInitResp;

    public static void init(BaseResp resp) {
        serviceInitResp = resp;
    }
}
