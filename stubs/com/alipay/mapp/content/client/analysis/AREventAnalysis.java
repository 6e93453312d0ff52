// Stand-in for the content SDK's AREventAnalysis: the record of an event of an AR ad.
package com.alipay.mapp.content.client.analysis;

public class AREventAnalysis extends ClientBaseAnalysis {
    public String adId;
    public String arEventId;
    public long tsStart;
    public boolean audible;
    public int curVolume;
    public int maxVolume;
}
