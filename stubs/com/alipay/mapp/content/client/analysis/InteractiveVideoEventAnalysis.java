// Stand-in for the content SDK's InteractiveVideoEventAnalysis: the record of an event of a transparent-video ad.
package com.alipay.mapp.content.client.analysis;

public class InteractiveVideoEventAnalysis extends ClientBaseAnalysis {
    public String adId;
    public String eventId;
    public long tsStart;
    public boolean audible;
    public int curVolume;
    public int maxVolume;
}
