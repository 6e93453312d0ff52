// Stand-in for the content SDK's InteractiveVideoRenderAnalysis: the record of the unpacking and first display of a transparent-video ad.
package com.alipay.mapp.content.client.analysis;

public class InteractiveVideoRenderAnalysis extends ClientBaseAnalysis {
    public String adId;
    public int result;
    public long tsStart;
    public long tsUnpackEnd;
    public long tsDisplayEnd;
}
