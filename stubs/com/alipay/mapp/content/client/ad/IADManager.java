// Stand-in for the content SDK's IADManager: the ads of a position, as the content service hands them out.
package com.alipay.mapp.content.client.ad;

import com.alipay.mapp.content.client.api.DisplayType;
import com.alipay.mapp.content.client.ipc.bean.AdCycleDisplayInfo;
import com.alipay.mapp.content.client.ipc.bean.AdInfo;

public interface IADManager {
    AdInfo fetchNextAd(String adPos, DisplayType displayType);

    void reportAdCycleDisplayInfo(AdCycleDisplayInfo info);
}
