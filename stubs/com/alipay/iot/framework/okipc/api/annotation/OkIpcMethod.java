// Stand-in for the OkIpc SDK's method annotation: the remote method name, timeout and data type.
package com.alipay.iot.framework.okipc.api.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OkIpcMethod {
    String name() default "";

    long timeout() default 0;

    int dataType() default 0;
}
