// Stand-in for the content SDK's AdCycleDisplayInfo: what one display of an ad is reported with.
package com.alipay.mapp.content.client.ipc.bean;

public class AdCycleDisplayInfo {
    public String bizId;
    public String adId;
    public String adPosId;
    public String adMediaType;
    public boolean playSuccess;
    public long tsLoadStart;
    public long tsLoadEnd;

    public static AdCycleDisplayInfo getCopy(AdCycleDisplayInfo info) {
        AdCycleDisplayInfo copy = new AdCycleDisplayInfo();
        copy.bizId = info.bizId;
        copy.adId = info.adId;
        copy.adPosId = info.adPosId;
        copy.adMediaType = info.adMediaType;
        copy.playSuccess = info.playSuccess;
        copy.tsLoadStart = info.tsLoadStart;
        copy.tsLoadEnd = info.tsLoadEnd;
        return copy;
    }
}
