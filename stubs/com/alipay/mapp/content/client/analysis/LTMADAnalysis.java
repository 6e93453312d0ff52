// Stand-in for the content SDK's LTMADAnalysis: the record of the loading of one ad in the long-term mixed-media template.
package com.alipay.mapp.content.client.analysis;

public class LTMADAnalysis extends ClientBaseAnalysis {
    public long adId;
    public String adPos;
    public String type;
    public long tsStart;
    public long tsEnd;
}
