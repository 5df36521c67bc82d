package oracle.dbtools.rest.versioning;

import java.util.Set;

import oracle.dbtools.http.versioning.APIVersion;

/**
 * All of the {@code APIVersion}s supported by an RESTful Services Server.
 */
public interface APIVersions {
    
    /**
     * Version-number constants for code that refers to a specific version. Not every supported
     * version has one; for example, the implementation also registers 20.4.0 and 24.3.0.
     */
    static final String VERSION_19_1_0 = "19.1.0";

    static final String VERSION_19_2_0 = "19.2.0";

    static final String VERSION_19_3_0 = "19.3.0";

    static final String VERSION_19_4_0 = "19.4.0";

    static final String VERSION_20_1_0 = "20.1.0";

    static final String VERSION_20_2_0 = "20.2.0";

    static final String VERSION_20_3_0 = "20.3.0";
    
    static final String VERSION_21_4_3 = "21.4.3";

    static final String VERSION_22_1_0 = "22.1.0";
    
    static final String VERSION_22_2_0 = "22.2.0";

    static final String VERSION_22_3_0 = "22.3.0";

    static final String VERSION_23_1_0 = "23.1.0";
    
    static final String VERSION_23_2_0="23.2.0";
    
    static final String VERSION_24_1_0="24.1.0";
    
    static final String VERSION_24_2_0 = "24.2.0";

    /**
     * The most recent {@code APIVersion}.
     * 
     * @return The most recent supported {@code APIVersion}.
     */
    APIVersion latest();

    /**
     * Returns the {@code APIVersion} corresponding with {@code versionNumber} if known, and {@code null} otherwise.
     * 
     * @return The {@code APIVersion} corresponding with {@code versionNumber} if known, and {@code null} otherwise.
     */
    APIVersion version(CharSequence versionNumber);

    /**
     * All of the {@code APIVersion}s supported, most recent first.
     * 
     * @return A descending set of API versions.
     */
    Set<APIVersion> versions();

}
