// Stand-in for the content SDK's OnSlightTouchCallback: DisplayParam holds one; nothing calls it.
package com.alipay.mapp.content.client.api;

public interface OnSlightTouchCallback {
}
