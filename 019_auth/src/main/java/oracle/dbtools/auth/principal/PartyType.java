/*
 * Lists the kinds of party a principal can represent, and reads the kind from any principal that
 * implements HasPartyType.
 */
package oracle.dbtools.auth.principal;

import java.security.Principal;

/**
 * Kind of party that a principal represents.
 *
 */
public enum PartyType {
  ANONYMOUS,
  END_USER, 
  CLIENT_APPLICATION, 
  ROLE,
  SCOPE;

  public static PartyType valueOf(Principal principal) {
    if(principal instanceof HasPartyType) {
      return ((HasPartyType) principal).partyType();
    }
    // Any principal that does not implement HasPartyType, null included, yields null rather than a
    // default kind.
    return null;
  }
}
