// Stand-in for the APaaS SDK's annotation naming the service method of a request.
package com.alipay.iot.apaas.api.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RequestType {
    String method();
}
