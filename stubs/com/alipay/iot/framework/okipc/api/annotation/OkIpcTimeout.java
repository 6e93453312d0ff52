// Stand-in for the OkIpc SDK's timeout annotation (milliseconds).
package com.alipay.iot.framework.okipc.api.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface OkIpcTimeout {
    long timeout();
}
