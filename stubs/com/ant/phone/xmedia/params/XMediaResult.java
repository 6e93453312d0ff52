// Stand-in for the xMedia engine's XMediaResult: one result of a detection.
package com.ant.phone.xmedia.params;

public class XMediaResult {
}
