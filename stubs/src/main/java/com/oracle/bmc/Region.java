// Stand-in for the cloud SDK 1.x com.oracle.bmc.Region: registry of regions (id, realm, code) and their service endpoints.
package com.oracle.bmc;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Optional;
import com.oracle.bmc.auth.InstancePrincipalsAuthenticationDetailsProvider;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class Region {
    private static final Map<String, Region> REGIONS = new LinkedHashMap<>();

    public static final Region US_PHOENIX_1 = register("us-phoenix-1", Realm.OC1, "phx");
    public static final Region US_ASHBURN_1 = register("us-ashburn-1", Realm.OC1, "iad");
    public static final Region EU_FRANKFURT_1 = register("eu-frankfurt-1", Realm.OC1, "fra");
    public static final Region UK_LONDON_1 = register("uk-london-1", Realm.OC1, "lhr");

    private final String regionId;
    private final Realm realm;
    private final String regionCode;

    private Region(String regionId, Realm realm, String regionCode) {
        this.regionId = regionId;
        this.realm = realm;
        this.regionCode = regionCode;
    }

    /** Registers a region, or returns the one already registered under that id. */
    public static synchronized Region register(String regionId, Realm realm, String regionCode) {
        String id = regionId.toLowerCase(Locale.ROOT);
        Region existing = REGIONS.get(id);
        if (existing != null) {
            return existing;
        }
        Region region = new Region(id, realm, regionCode == null ? null : regionCode.toLowerCase(Locale.ROOT));
        REGIONS.put(id, region);
        return region;
    }

    public static synchronized Region[] values() {
        return REGIONS.values().toArray(new Region[0]);
    }

    /** Looks a region up by id ("us-phoenix-1") or code ("phx"); unknown ids are rejected. */
    public static synchronized Region fromRegionId(String regionId) {
        if (regionId == null) {
            throw new IllegalArgumentException("regionId is null");
        }
        String id = regionId.toLowerCase(Locale.ROOT);
        Region region = REGIONS.get(id);
        if (region != null) {
            return region;
        }
        for (Region r : REGIONS.values()) {
            if (id.equals(r.regionCode)) {
                return r;
            }
        }
        throw new IllegalArgumentException("Unknown regionId '" + regionId + "'");
    }

    public static Region fromRegionCode(String regionCode) {
        return fromRegionId(regionCode);
    }

    public static Region valueOf(String name) {
        return fromRegionId(name.replace('_', '-'));
    }

    /**
     * Reads this host's region from the instance metadata service and registers it. The address
     * of that service is the setting read by {@link InstancePrincipalsAuthenticationDetailsProvider#metadataBaseUrl()}.
     */
    public static Region registerFromInstanceMetadataService() {
        // The metadata address here is a setting with a local default, unlike the SDK, whose
        // version of this method always queries the cloud's link-local instance metadata service.
        try {
            URL url = new URL(InstancePrincipalsAuthenticationDetailsProvider.metadataBaseUrl() + "instance/regionInfo/");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("Authorization", "Bearer Oracle");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != 200) {
                throw new IllegalStateException("Instance metadata returned HTTP " + conn.getResponseCode());
            }
            JsonNode info;
            try (InputStream in = conn.getInputStream()) {
                info = new ObjectMapper().readTree(in);
            }
            Realm realm = Realm.register(info.path("realmKey").asText(), info.path("realmDomainComponent").asText());
            return register(info.path("regionIdentifier").asText(), realm, info.path("regionKey").asText());
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Cannot read region from instance metadata", e);
        }
    }

    /** The endpoint of the service in this region (from its template, else prefix + region + realm domain). */
    public Optional<String> getEndpoint(Service service) {
        if (service.getServiceEndpointTemplate() == null && service.getServiceEndpointPrefix() == null) {
            return Optional.absent();
        }
        return Optional.of(formatEndpoint(service, regionId, realm));
    }

    /** Endpoint of a service in a region not in the registry: assumes the first realm's domain. */
    public static String formatDefaultRegionEndpoint(Service service, String regionId) {
        Realm realm;
        try {
            realm = fromRegionId(regionId).getRealm();
        } catch (IllegalArgumentException e) {
            realm = Realm.OC1;
        }
        return formatEndpoint(service, regionId, realm);
    }

    private static String formatEndpoint(Service service, String regionId, Realm realm) {
        String template = service.getServiceEndpointTemplate();
        if (template == null) {
            template = "https://" + service.getServiceEndpointPrefix() + ".{region}.{secondLevelDomain}";
        }
        return template.replace("{region}", regionId)
                .replace("{secondLevelDomain}", realm.getSecondLevelDomain())
                .replace("{serviceEndpointPrefix}", String.valueOf(service.getServiceEndpointPrefix()));
    }

    public String getRegionId() { return regionId; }

    public String getRegionCode() { return regionCode; }

    public Realm getRealm() { return realm; }

    @Override
    public String toString() { return regionId; }
}
