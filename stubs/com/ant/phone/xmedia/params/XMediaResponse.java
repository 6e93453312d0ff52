// Stand-in for the xMedia engine's XMediaResponse: an error info and the results.
package com.ant.phone.xmedia.params;

import java.util.ArrayList;
import java.util.List;

public class XMediaResponse {
    public ErrorInfo mErrInfo;
    public List<XMediaResult> mResult = new ArrayList<>();
}
