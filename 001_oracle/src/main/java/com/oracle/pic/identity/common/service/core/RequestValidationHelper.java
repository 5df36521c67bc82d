/*
 * Static checks for request values: names, user names, descriptions and passwords, plus decoding
 * of possibly URL-encoded ids. validateName and validateUserName share validName, which rejects
 * empty, reserved, too long or pattern-mismatching input, and then throw through ValidationError;
 * the password and pre-fill checks only return a boolean.
 */
package com.oracle.pic.identity.common.service.core;

import com.oracle.pic.identity.common.error.BadArgumentException;
import com.oracle.pic.identity.common.error.MissingArgumentException;

import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.net.URLCodec;
import org.apache.commons.lang3.StringUtils;

public class RequestValidationHelper {

    // Default length of 1-100 characters;
    // a-zA-Z0-9 some limited printable ASCII symbols.
    public static final int MAX_NAME_LENGTH = 100;
    /**
     * The length bounds in validName duplicate the {1,100} quantifier in the name patterns, so
     * both must change together.
     */
    public static final int MIN_NAME_LENGTH = 1;
    public static final String DEFAULT_NAME_PATTERN = "^[a-zA-Z0-9.\\-_]{1,100}$";
    public static final String INVALID_DEFAULT_NAME = "must be one or more of the following characters a-zA-Z0-9.-_";

    public static final String USER_NAME_PATTERN = "^[a-zA-Z0-9@.\\-_\\+]{1,100}$";
    public static final String INVALID_USER_NAME = "must be one or more of the following characters a-zA-Z0-9@.-_+";

    public static final int MAX_TENANT_NAME_LENGTH = 30;
    public static final int MIN_TENANT_NAME_LENGTH = 1;
    public static final String TENANT_NAME_PATTERN = "^[a-zA-Z0-9\\-_]{1,30}$";
    public static final String INVALID_TENANT_NAME = "can have up to 30 characters and must contain one or more of the following characters a-zA-Z0-9-_";
    public static final String INVALID_RESERVED_NAME = "is invalid. It is reserved value.";

    /**
     * Same character set as the default name pattern, but isValidPreFillString applies it without
     * the reserved-name check.
     */
    public static final String PRE_FILL_STRING_PATTERN = "^[a-zA-Z0-9.\\-_]{1,100}$";

    public static final int MAX_DESCRIPTION_LENGTH = 400;
    public static final int MIN_DESCRIPTION_LENGTH = 1;

    public static final int MAX_DISPLAY_NAME_LENGTH = 200;
    public static final int MIN_DISPLAY_NAME_LENGTH = 1;

    public static final String INVALID_PASSWORD = "Must be at least 12 characters long and include at least one " +
            "lowercase character, uppercase character, number, and symbol. Cannot be same as the user name.";
    public static final int MIN_PASSWORD_LENGTH = 12;
    public static final int MAX_PASSWORD_LENGTH = 100;
    public static final int MIN_PASSWORD_REQUIREMENTS = 4;
    /**
     * Each flag seeds its found-flag in isValidPassword as its negation: true starts the category
     * unmet, while false would count it as met with no such character.
     */
    public static final boolean LOWER_MEETS_REQUIREMENT = true;
    public static final boolean UPPER_MEETS_REQUIREMENT = true;
    public static final boolean SPECIAL_MEETS_REQUIREMENT = true;
    public static final boolean NUMBER_MEETS_REQUIREMENT = true;


    // Reserved Forbidden fields - All uppercase by convention
    public static String[] ForbiddenNames =
            {"ALLOW", "COMPARTMENT", "DENY",
                    "DESCRIPTION", "GROUP", "ID", "IN", "NAME", "NAMED-ID",
                    "ON", "POLICY", "ROLE", "TENANCY", "TO", "USER", "USERNAME", "WHERE", "WITH"};

    /**
     * Checks run in order: empty, reserved, length, pattern; for example "Group" matches the
     * pattern but fails as reserved.
     */
    private static boolean validName(String name, String pattern) {
        if (StringUtils.isEmpty(name)) {
            return false;
        }
        if (isReservedName(name)) {
            return false;
        }
        if (name.length() > MAX_NAME_LENGTH || name.length() < MIN_NAME_LENGTH) {
            return false;
        }
        return name.matches(pattern);
    }

    /**
     * Case-insensitive linear scan; a null name matches nothing and returns false.
     */
    public static boolean isReservedName(String name) {
        for( String reservedName : ForbiddenNames ) {
            if( reservedName.equalsIgnoreCase(name) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null returns false instead of throwing; empty input fails the {1,100} quantifier.
     */
    public static boolean isValidPreFillString(String input) {

        if (input == null) {
            return false;
        }
        return Pattern.matches(PRE_FILL_STRING_PATTERN, input);
    }

    public static class ValidationError {
        /**
         * Both helpers always throw, so callers never continue past a failed check.
         */
        public static void badName(String argument) {
            throw BadArgumentException.fromArgumentName(argument);
        }
        public static void missingArgument(String argument) {
            throw MissingArgumentException.fromArgumentName(argument);
        }
    }


    public static void validateName(String name) {
        if ( ! validName(name, DEFAULT_NAME_PATTERN)) {
            // The rejected value itself is passed as the argument name.
            ValidationError.badName(name);
        }
    }

    public static void validateUserName(String name) {
        if ( ! validName(name, USER_NAME_PATTERN)) {
            ValidationError.badName(name);
        }
    }

    public static void validateDescription(String description) {
        // Null or empty throws MissingArgumentException for "description"; length is not checked
        // here.
        if (StringUtils.isEmpty(description)) {
            ValidationError.missingArgument("description");
        }
    }

    private static final URLCodec codec = new URLCodec(StandardCharsets.UTF_8.toString());
    /**
     * Decode a candidate id
     *
     * @param candidateId candidate id that may be Url encoded
     * @return id URL decoded.
     */
    public static String decodeUrlEncodedOCID(String candidateId) {
        // Null or empty input returns an empty string, never null.
        if (candidateId != null && !candidateId.isEmpty()) {
            // Attempt to avoid unnecessary parsing when possible
            if (candidateId.indexOf(':') == -1) {
                try {
                    String decodedId = codec.decode(candidateId); //throws DecoderException
                    return decodedId;
                } catch (DecoderException de) {
                    return candidateId;
                }
            } else {
                return candidateId;
            }
        }
        return "";
    }

    /**
     * A null password throws NullPointerException here; leading or trailing whitespace rejects it
     * because trim would shorten it.
     */
    public static boolean isValidPassword(String pass) {
        // Quick sanity checks to reject obvious bad input
        if (pass.length() < MIN_PASSWORD_LENGTH || pass.length() > MAX_PASSWORD_LENGTH ||
                pass.trim().length() != pass.length()) {
            return false;
        }

        boolean lower = !LOWER_MEETS_REQUIREMENT;
        boolean upper = !UPPER_MEETS_REQUIREMENT;
        boolean special = !SPECIAL_MEETS_REQUIREMENT;
        boolean numerals = !NUMBER_MEETS_REQUIREMENT;
        // Looking for: At least 4 of the following types of characters:
        // upper, lower, special, numerals
        for (Character c : pass.toCharArray()) {

            // The else-if chain lets each character count toward at most one category, and skips a
            // category once found.
            if (!lower && Character.isLowerCase(c)) {
                lower = true;
            } else if (!upper && Character.isUpperCase(c)) {
                upper = true;
            } else if (!special && c.toString().matches("\\p{Punct}")) {
                special = true;
            } else if (!numerals && Character.isDigit(c)) {
                numerals = true;
            }
        }
        int requirementsMet = 0;
        if (lower)
            requirementsMet++;
        if (upper)
            requirementsMet++;
        if (special)
            requirementsMet++;
        if (numerals)
            requirementsMet++;

        // With four categories and a minimum of four, all are required: "Abcdefghijk1!" passes,
        // while "abcdefghijk1!" scores 3 and fails.
        return (requirementsMet >= MIN_PASSWORD_REQUIREMENTS);
    }

    public static boolean isValidPassword(String pass, String userName) {
        // The comparison ignores case, so "Password123!" is rejected for user "password123!"; a
        // null userName never matches.
        return (isValidPassword(pass) && !pass.equalsIgnoreCase(userName));
    }


    public static final int OPC_IDEMPOTENCY_TOKEN_MAX_LENGTH = 64;
}
