// Stand-in for the content SDK's ADManager: asks the content service for ads and reports their display cycles to it.
package com.alipay.mapp.content.client.ad;

import com.alipay.mapp.content.client.api.DisplayType;
import com.alipay.mapp.content.client.ipc.ClientServiceIPC;
import com.alipay.mapp.content.client.ipc.bean.AdCycleDisplayInfo;
import com.alipay.mapp.content.client.ipc.bean.AdInfo;
import com.alipay.mapp.content.client.ipc.bean.BaseResp;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ADManager implements IADManager {
    public final String clientPackageName;

    public ADManager(String clientPackageName) {
        this.clientPackageName = clientPackageName;
    }

    /** The service call runs on the calling thread; this returns its answer, or null when it failed. */
    private <R> R call(String method, Class<R> respClass, final Map<String, Object> req) {
        final Object[] answer = new Object[1];
        req.put("clientPackageName", clientPackageName);
        ClientServiceIPC.invoke(method, respClass, new ClientServiceIPC.FuncRequestor<Map<String, Object>, R>() {
            @Override
            public void onFinish(R resp) {
                answer[0] = resp;
            }

            @Override
            public Map<String, Object> getParam() {
                return req;
            }
        });
        return respClass.cast(answer[0]);
    }

    @Override
    public AdInfo fetchNextAd(String adPos, DisplayType displayType) {
        Map<String, Object> req = new HashMap<>();
        req.put("adPos", adPos);
        req.put("displayType", displayType);
        return call("fetchNextAd", AdInfo.class, req);
    }

    public List<AdInfo> fetchAllAd(String posType) {
        Map<String, Object> req = new HashMap<>();
        req.put("adPos", posType);
        AdInfo[] ads = call("fetchAllAd", AdInfo[].class, req);
        return ads != null ? Arrays.asList(ads) : null;
    }

    @Override
    public void reportAdCycleDisplayInfo(AdCycleDisplayInfo info) {
        Map<String, Object> req = new HashMap<>();
        req.put("info", info);
        call("reportAdCycleDisplayInfo", BaseResp.class, req);
    }
}
