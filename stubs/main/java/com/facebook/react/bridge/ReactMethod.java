// Stand-in for React Native's ReactMethod: marks the methods the JavaScript side may call.
package com.facebook.react.bridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReactMethod {

    /**
     * True when the method returns its value directly to JavaScript instead of through a Promise.
     */
    boolean isBlockingSynchronousMethod() default false;
}
