package com.oracle.pic.identity.authentication;

import lombok.Value;

/**
 * A claim of a principal: its name, value and who asserted it (e.g. "h" for a signed header).
 */
@Value
public class Claim {
    String key;
    String value;
    String issuer;
}
