// Stand-in for the cloud SDK 1.x annotation com.oracle.bmc.SdkClients (lists the client classes of a package).
package com.oracle.bmc;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface SdkClients {
    Class<?>[] value() default {};
}
