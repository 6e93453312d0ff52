// Stand-in for the content SDK's LTMErrorAnalysis: the record of an error of the long-term mixed-media template.
package com.alipay.mapp.content.client.analysis;

public class LTMErrorAnalysis extends ClientBaseAnalysis {
    public String errid;
    public String content;
}
