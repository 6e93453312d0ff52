// Stand-in for the content SDK's DisplayType: what kind of display a DisplayParam asks for.
package com.alipay.mapp.content.client.api;

public enum DisplayType {
    IMAGE_VIDEO
}
