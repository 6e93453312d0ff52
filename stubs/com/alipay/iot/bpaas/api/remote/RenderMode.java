// Stand-in for the BPaaS SDK's render modes of a remote view.
package com.alipay.iot.bpaas.api.remote;

public enum RenderMode {
    surface,
    texture
}
