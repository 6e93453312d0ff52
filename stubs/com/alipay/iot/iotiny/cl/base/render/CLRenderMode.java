// Stand-in for the remote render engine's render modes.
package com.alipay.iot.iotiny.cl.base.render;

public enum CLRenderMode {
    surface,
    texture
}
