// Stand-in for the cloud SDK 1.x marker annotation com.oracle.bmc.InternalSdk.
package com.oracle.bmc;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface InternalSdk {
    String backwardCompatibilityRequired() default "";
}
