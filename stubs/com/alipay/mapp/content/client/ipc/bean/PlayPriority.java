// Stand-in for the content SDK's PlayPriority: the priority of a speech play.
package com.alipay.mapp.content.client.ipc.bean;

public enum PlayPriority {
    NORMAL
}
