// Stand-in for the content SDK's ARRenderAnalysis: the record of the unpacking and first display of an AR ad.
package com.alipay.mapp.content.client.analysis;

public class ARRenderAnalysis extends ClientBaseAnalysis {
    public String adId;
    public int result;
    public long tsStart;
    public long tsUnpackEnd;
    public long tsDisplayEnd;
}
