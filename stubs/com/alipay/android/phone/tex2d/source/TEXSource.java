// Stand-in for the tex2d SDK's TEXSource: a GL texture that a functor draws from.
package com.alipay.android.phone.tex2d.source;

public class TEXSource {
    public int texture;
}
