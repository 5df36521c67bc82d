/*
 * Names the bind parameters that the MLE PL/SQL wrapper registers, each usable in its lower-case
 * form as the bind name.
 */
package oracle.dbtools.rest.resource.generator.mle.definitions;

/**
 * Collection of ORDS bind names
 */
public enum ORDSBinds {
    L_ORDS_SOURCE,
    L_CURRENT_USER,
    L_OFFSET,
    L_LIMIT,
    L_CONTENT_TYPE,
    L_URI,
    L_ORDS_BODY,
    L_ORDS_QPARAMS,
    L_ORDS_URIPARAMS,
    L_ORDS_STD_OUT,
    L_STATUS_OUT,
    L_CONTENT_TYPE_OUT,
    L_BODY_OUT;

    /**
     * Lower-cases the constant name, so L_ORDS_SOURCE yields "l_ords_source", the text used as
     * both parameter name and alias.
     */
    public String toLowerCase() {
        return name().toLowerCase();
    }
}
