/*
 * Holds shared constants: a Jackson ObjectMapper set up with Joda and JDK 8 modules, a UTF-8
 * charset, default names and policy text for a tenant's admin user, group and policy, the kinds of
 * authentication, a compartment name separator and one-time password lifetimes.
 */
package com.oracle.pic.identity.common;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.joda.JodaModule;

import java.nio.charset.Charset;
import java.time.Duration;

public class Constants {

    public static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    static {
        // The modules are registered in a static block when the class loads, so every user of
        // OBJECT_MAPPER gets them; the mapper is shared, so any further change to its settings
        // affects all callers.
        OBJECT_MAPPER.registerModule(new JodaModule());
        OBJECT_MAPPER.registerModule(new Jdk8Module());
    }


    public static final Charset UTF8 = Charset.forName("UTF-8");

    public static class TenantEntity {
        public static final String TENANT_ADMIN_USER_NAME = "root";
        public static final String TENANT_ADMIN_USER_DESCRIPTION = "admin";

        public static final String TENANT_ADMIN_GROUP_NAME = "Administrators";
        public static final String TENANT_ADMIN_GROUP_DESCRIPTION = "Administrators group";

        public static final String TENANT_ADMIN_POLICY_NAME = "Tenant Admin Policy";
        public static final String TENANT_ADMIN_POLICY_DESCRIPTION = "Tenant Admin Policy";
        /**
         * %s is a String.format placeholder taking one argument, e.g. with the group name it gives
         * ALLOW GROUP Administrators to manage all-resources IN TENANCY.
         */
        public static final String TENANT_ADMIN_POLICY = "ALLOW GROUP %s to manage all-resources IN TENANCY";
    }

    public enum AuthenticationType {
        SOUP_LOGIN,
        SWIFT_LOGIN,
        API_LOGIN
    }

    public static final String COMPARTMENT_FULLNAME_SEPARATOR = ":";

    /**
     * One-time passwords last seven days by default, while the bootstrap admin gets thirty.
     */
    public static final Duration DEFAULT_OTP_DURATION = Duration.ofDays(7);
    public static final Duration BOOTSTRAP_ADMIN_OTP_DURATION = Duration.ofDays(30);
}
