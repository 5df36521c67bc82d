/*
 * Builds the fixed chain of supported API versions once, in the constructor, and then serves
 * read-only lookups. Each addVersion call links the new version to the current last element; for a
 * deprecated version it also rebuilds that element with a next link, so the order of calls decides
 * the chain. latest and versions read the TreeSet, while version reads a string-keyed map filled
 * after every version is added.
 */
package oracle.dbtools.rest.versioning;

import java.time.Instant;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import oracle.dbtools.http.versioning.APIVersion;
import oracle.dbtools.http.versioning.APIVersionLifecycle;

public class APIVersionsImpl implements APIVersions {

    public APIVersionsImpl() {
        // Versions are added oldest first. Every entry but the final one is deprecated with a
        // termination instant; the last is active with none.
        addVersion( "19.1.0", APIVersionLifecycle.DEPRECATED, Instant.parse( "2021-06-01T00:00:00.00Z" ) );
        
        addVersion( "19.2.0", APIVersionLifecycle.DEPRECATED, Instant.parse( "2021-09-01T00:00:00.00Z" ) );
        
        addVersion( "19.3.0", APIVersionLifecycle.DEPRECATED, Instant.parse( "2021-12-01T00:00:00.00Z" ) );
        
        addVersion( "19.4.0", APIVersionLifecycle.DEPRECATED, Instant.parse( "2022-03-01T00:00:00.00Z" ) );

        addVersion( "20.1.0", APIVersionLifecycle.DEPRECATED, Instant.parse( "2022-06-01T00:00:00.00Z" ) );

        addVersion( "20.2.0", APIVersionLifecycle.DEPRECATED, Instant.parse( "2022-09-01T00:00:00.00Z" ) );

        addVersion( "20.3.0", APIVersionLifecycle.DEPRECATED, Instant.parse( "2022-12-01T00:00:00.00Z" ) );

        addVersion( "20.4.0", APIVersionLifecycle.DEPRECATED, Instant.parse( "2023-03-01T00:00:00.00Z" ) );

        addVersion( "21.1.0", APIVersionLifecycle.DEPRECATED, Instant.parse( "2023-06-01T00:00:00.00Z" ) );

        addVersion( "21.2.0", APIVersionLifecycle.DEPRECATED, Instant.parse( "2023-09-01T00:00:00.00Z" ) );

        addVersion( "21.3.0", APIVersionLifecycle.DEPRECATED, Instant.parse( "2023-12-01T00:00:00.00Z" ) );

        addVersion( "21.4.0", APIVersionLifecycle.DEPRECATED, Instant.parse( "2024-03-01T00:00:00.00Z" ) );
        
        addVersion( VERSION_22_1_0, APIVersionLifecycle.DEPRECATED, Instant.parse( "2024-06-01T00:00:00.00Z" ) );

        addVersion( VERSION_22_2_0, APIVersionLifecycle.DEPRECATED, Instant.parse( "2024-09-01T00:00:00.00Z" ) );
        
        addVersion( VERSION_22_3_0, APIVersionLifecycle.DEPRECATED, Instant.parse( "2024-12-01T00:00:00.00Z" ) );

        addVersion( "22.4.0", APIVersionLifecycle.DEPRECATED, Instant.parse( "2025-03-01T00:00:00.00Z" ) );

        addVersion( VERSION_23_1_0, APIVersionLifecycle.DEPRECATED, Instant.parse( "2025-06-01T00:00:00.00Z" ) );
       
        addVersion( VERSION_23_2_0, APIVersionLifecycle.DEPRECATED, Instant.parse( "2025-09-01T00:00:00.00Z" ) );
        
        addVersion( "23.3.0", APIVersionLifecycle.DEPRECATED, Instant.parse( "2025-12-01T00:00:00.00Z" ) );

        addVersion( "23.4.0", APIVersionLifecycle.DEPRECATED, Instant.parse( "2026-03-01T00:00:00.00Z" ) );

        addVersion( VERSION_24_1_0, APIVersionLifecycle.DEPRECATED, Instant.parse( "2026-06-01T00:00:00.00Z" ) );

        addVersion( VERSION_24_2_0, APIVersionLifecycle.DEPRECATED, Instant.parse( "2026-09-01T00:00:00.00Z" ) );
        
        addVersion( "24.3.0", APIVersionLifecycle.ACTIVE, null );
        
        // Lookup for the versionNumber to the respective APIVersion.
        versionLookup = new HashMap<>();
        // The lookup is filled only after all addVersion calls, so it holds the final rebuilt
        // elements. versions is already set here because field initializers run before the
        // constructor body.
        for (APIVersion version : versions) {
            versionLookup.put( version.versionNumber(), version );
        }
    }

    /** {@inheritDoc} */
    @Override public APIVersion latest() {
        // Greatest element of the TreeSet under APIVersion's ordering.
        return versions.last();
    }
    
    /** {@inheritDoc} */
    @Override public APIVersion version(final CharSequence versionNumber) {
        if (versionNumber == null) return null;
        // Converting to String lets any CharSequence match; for example, a StringBuilder holding
        // "24.3.0" finds that version. Unknown numbers give null.
        final String text = versionNumber.toString();
        return versionLookup.get(text);
    }

    /** {@inheritDoc} */
    @Override public Set<APIVersion> versions() {
        // Returns a new LinkedHashSet in descending order, so callers can change it without
        // affecting the internal set.
        final Set<APIVersion> copyVersions = new LinkedHashSet<>();
        copyVersions.addAll(versions.descendingSet());
        return copyVersions;
    }
    
    // Non API 
    
    private void addVersion(final String versionNumber, final APIVersionLifecycle lifecycle, final Instant terminationDate){
        // Null for the first version added, which therefore gets no previous link.
        final APIVersion previous = versions.isEmpty() ? null : versions.last();
        // An active version gets only a previous link, with no lifecycle or termination date set
        // on it.
        if(lifecycle == APIVersionLifecycle.ACTIVE){
            versions.add(APIVersion.valueOf(versionNumber).modify().previous(previous).build());
        }
        if(lifecycle == APIVersionLifecycle.DEPRECATED){
            APIVersion newVersion = APIVersion.valueOf(versionNumber).modify().lifecycle(lifecycle).terminationDate(terminationDate).previous(previous).build();
            versions.add(newVersion);
            if (null != previous) {
                APIVersion modifiedPrevious =  previous.modify().next(newVersion).build();
                // The old element is removed before the copy is added, because a TreeSet keeps an
                // existing element it finds equal and ignores the add.
                versions.remove(previous);
                versions.add(modifiedPrevious);
            }
        }
    }
    
    private final TreeSet<APIVersion> versions = new TreeSet<>(); 
    
    /**
     * Maps each versionNumber to its APIVersion; if two versions share a number, the one put later
     * is kept.
     */
    private final Map<String, APIVersion> versionLookup;

    
}
