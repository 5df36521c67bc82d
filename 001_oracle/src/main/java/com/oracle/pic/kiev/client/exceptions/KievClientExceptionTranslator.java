package com.oracle.pic.kiev.client.exceptions;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.oracle.bmc.model.BmcException;
import com.oracle.pic.kiev.exceptions.KievInternalException;
import com.oracle.pic.kiev.exceptions.StaleTransactionException;
import com.oracle.pic.kiev.exceptions.ThrottledException;

import java.util.Map;

import javax.ws.rs.core.Response;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Singular;
import lombok.ToString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Translate an HTTP exception from the service to our data plane client exceptions. The default rules for our
 * standard service error codes and code categories (4XX, 5XX) are defined here. Customizations are allowed in
 * the code at the exception case (404's, 409...) and at the category level (4XX, 5XX, ...) by setting the exception
 * converters in the builder.
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder(builderClassName = "Builder")
@Getter
@EqualsAndHashCode
@ToString
public final class KievClientExceptionTranslator {
    private static final Logger LOG = LoggerFactory.getLogger(KievClientExceptionTranslator.class);

    /**
     * These mappers are public so custom builders can reuse them for other codes or families.
     */
    public static final ExceptionConverter<IllegalArgumentException> INVALID_PARAMETER_MAPPER =
        (e) -> new IllegalArgumentException("Invalid parameter: " + e.getMessage());
    public static final ExceptionConverter<IllegalArgumentException> NOT_FOUND_MAPPER =
            (e) -> new IllegalArgumentException("Authorization failed or requested resource not found: " + e.getMessage());
    public static final ExceptionConverter<ThrottledException> THROTTLED_MAPPER =
            (e) -> new ThrottledException("Request is throttled:" + e.getMessage());
    public static final ExceptionConverter<StaleTransactionException> STALE_TRANSACTION_MAPPER =
        (e) -> new StaleTransactionException("Transaction ID is stale: " + e.getMessage());


    public static final ExceptionConverter<IllegalArgumentException> FOUR_XX_MAPPER =
        (e) -> new IllegalArgumentException("Bad request: " + e.getMessage());
    public static final ExceptionConverter<KievInternalException> FIVE_XX_MAPPER =
        (e) -> new KievInternalException(e.getMessage());

    /**
     * Exact status codes looked up before any family rule: 400, 404, 429 and 410.
     */
    private static final Map<Integer, ExceptionConverter> DEFAULT_ERROR_CODE_MAP =
            ImmutableMap.<Integer, ExceptionConverter>builder()
                    .put(Response.Status.BAD_REQUEST.getStatusCode(), INVALID_PARAMETER_MAPPER)
                    .put(Response.Status.NOT_FOUND.getStatusCode(), NOT_FOUND_MAPPER)
                    .put(429, THROTTLED_MAPPER)
                    .put(Response.Status.GONE.getStatusCode(), STALE_TRANSACTION_MAPPER)
                    .build();

    /**
     * The keys are status families, meaning the code divided by 100.
     */
    private static final Map<Integer, ExceptionConverter> DEFAULT_STATUS_FAMILY_MAP =
        ImmutableMap.<Integer, ExceptionConverter>builder()
            .put(4, FOUR_XX_MAPPER)
            .put(5, FIVE_XX_MAPPER)
            .build();

    /**
     * The builder's instance initializer preloads both default maps, so this translator uses only
     * the defaults.
     */
    public static final KievClientExceptionTranslator DEFAULT_TRANSLATOR = KievClientExceptionTranslator.builder().build();

    /**
     * Mapping from HTTP error code to an exception mapper. This map is checked first, before the status code
     * family based mapper, to see if we customize for a particular error code.
     */
    @Singular("errorCodeMapper")
    private final Map<Integer, ExceptionConverter> errorCodeMap;

    /**
     * Mapping from status code family (e.g, 4, 5) to an exception mapper. The exception mapper is called when there
     * is no entry in {@code errorCodeMap} for a particular error code.
     */
    @Singular("statusFamilyMapper")
    private final Map<Integer, ExceptionConverter> statusFamilyMap;

    public RuntimeException translateUnchecked(BmcException ex) {
        int httpCode = ex.getStatusCode();
        // Integer division gives the family. For example, 429 / 100 = 4 and 503 / 100 = 5.
        int statusFamily = httpCode / 100;
        // A 2XX code throws IllegalStateException here instead of returning an exception.
        Preconditions.checkState(statusFamily != 2, "Cannot translate 2XX to an exception: %d.", httpCode);

        // An exact code match wins over its family. A 404 gets NOT_FOUND_MAPPER, not
        // FOUR_XX_MAPPER.
        ExceptionConverter translator = errorCodeMap.get(httpCode);
        if (null != translator) {
            return translator.convert(ex);
        }

        translator = statusFamilyMap.get(statusFamily);
        if (null != translator) {
            return translator.convert(ex);
        }

        // Unmapped, can happen for 3XXs
        LOG.error("Cannot find a exception mapper for error code {}. Use KievInternalException. Stack trace follows: ", httpCode, ex);

        // Reached for any code whose family has no mapper, such as 3XX with the default maps.
        return new KievInternalException(ex);
    }

    /**
     * The initializer runs whenever a builder is created. Mappers added through errorCodeMapper or
     * statusFamilyMapper are added to the defaults instead of replacing them.
     */
    public static class Builder {
        {
            // DEFAULT_ERROR_CODE_MAP, DEFAULT_STATUS_FAMILY_MAP are immutable maps
            errorCodeMap(DEFAULT_ERROR_CODE_MAP);
            statusFamilyMap(DEFAULT_STATUS_FAMILY_MAP);
        }
    }
}
