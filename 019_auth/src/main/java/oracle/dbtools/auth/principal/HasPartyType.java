/*
 * Single-method interface through which a principal reports its PartyType.
 */
package oracle.dbtools.auth.principal;

/**
 * A principal that tells what kind of party it is.
 */
public interface HasPartyType {
	PartyType partyType();
}
