/*
 * Runtime, name-bound method annotation marking a resource method internal; InternalApiFilter
 * reads value and exposedInProduction to decide which port may reach it and whether production
 * exposes it.
 */
package com.oracle.pic.identity.common.service;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.ws.rs.NameBinding;

/**
 * This annotation is used to mark methods that are internal.
 */
@NameBinding
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface InternalApi {
    boolean value() default true;

    boolean exposedInProduction() default false;

    InternalApiAuthenticationType authenticationType() default InternalApiAuthenticationType.REQUIRED_IN_PRODUCTION;
}
