/*
 * An enum-like registry of geographical regions, made of declared constants plus instances
 * registered at runtime. All of them are held in a synchronized, insertion-ordered map keyed by
 * enum name. The static initializer registers the constants by reflection. After that, register
 * can add more entries, and valueOf, values, ordinal and fromInternalName read the map. Equality,
 * hashing, ordering and deserialization all go through the enum name alone.
 */
package com.oracle.pic.commons.util;

import com.google.common.annotations.VisibleForTesting;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Geographical regions.
 */
public final class GeoRegion implements Comparable<GeoRegion>, Serializable {
    public static final GeoRegion EMEA = new GeoRegion("EMEA", "EMEA_REGION", "Europe, Middle East and Africa");
    public static final GeoRegion APAC = new GeoRegion("APAC", "APAC_REGION", "Asia-Pacific");
    public static final GeoRegion NORTH_AMERICA = new GeoRegion("NORTH_AMERICA", "NORTH_AMERICA_REGION", "North America");
    public static final GeoRegion LAD = new GeoRegion("LAD", "LAD_REGION", "Latin America");
    public static final GeoRegion DEV = new GeoRegion("DEV", "DEV", "Dev");
    public static final GeoRegion INTEG = new GeoRegion("INTEG", "INTEG", "Integ");

    /**
     * LinkedHashMap keeps registration order, which values() and ordinal() expose. The
     * synchronized wrapper guards individual map operations.
     */
    private static final Map<String, GeoRegion> GEO_REGION_BY_ENUM_NAME = Collections.synchronizedMap(new LinkedHashMap<>());

    private final String enumName;
    /**
     * The "internal name" of the geographical region, for example 'NORTH_AMERICA_REGION'
     */
    private final String internalName;
    private final String displayName;

    static {
        // Static initializers run in textual order, so this runs after the constants and the map
        // above exist; register needs the map to be non-null.
        registerConstants();
    }

    GeoRegion(String enumName, String internalName, String displayName) {
        this.enumName = enumName;
        this.internalName = internalName;
        this.displayName = displayName;
    }

    @Deprecated
    public String name() {
        return enumName;
    }

    @Deprecated
    public int ordinal() {
        // Returns the position in registration order by scanning the keys one by one. It throws if
        // this name is not registered, for example after clear().
        int index = 0;
        for (String regionEnumName : GEO_REGION_BY_ENUM_NAME.keySet()) {
            if (this.enumName.equals(regionEnumName)) {
                return index;
            }
            index += 1;
        }
        throw new IllegalStateException("geo region is not registered");
    }

    @Override
    public int hashCode() {
        return enumName.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof GeoRegion) {
            // Only the enum name is compared; the internal and display names are ignored.
            return enumName.equals(((GeoRegion) obj).enumName);
        }
        return false;
    }

    @Override
    public int compareTo(GeoRegion o) {
        // Orders alphabetically by enum name, not by registration order.
        return enumName.compareTo(o.enumName);
    }

    @Override
    public String toString() {
        return enumName;
    }

    private Object readResolve() {
        // Replaces a deserialized copy with the registered instance. It throws
        // IllegalArgumentException if the name was never registered in this JVM.
        return valueOf(enumName);
    }

    /**
     * Attempts to resolve a {@link GeoRegion} instance from a given internal name. This will only match for existing
     * registered {@link GeoRegion}s.
     *
     * @param name the internal name to resolve a {@link GeoRegion} for
     * @return resolved {@link GeoRegion}
     * @throws IllegalArgumentException if no geo region can be resolved for the given name
     */
    public static GeoRegion fromInternalName(String name) {
        // A linear scan over a snapshot that needs an exact, case-sensitive match on the internal
        // name.
        for (GeoRegion gr : values()) {
            if (gr.getInternalName().equals(name)) {
                return gr;
            }
        }
        throw new IllegalArgumentException("unknown geo region " + name);
    }

    static void register(GeoRegion gr) {
        // put runs before the check, so a duplicate replaces the stored instance and only then
        // throws.
        if (GEO_REGION_BY_ENUM_NAME.put(gr.enumName, gr) != null) {
            throw new IllegalStateException(
                    String.format("a geo region with the name '%s' is already registered", gr.enumName));
        }
    }

    @VisibleForTesting
    static void registerConstants() {
        // Picks every declared field whose type is GeoRegion, which skips the map field. Calling
        // this twice without clear() throws on the first duplicate.
        for (Field field : GeoRegion.class.getDeclaredFields()) {
            if (field.getType() == GeoRegion.class) {
                try {
                    register((GeoRegion) field.get(null));
                } catch (IllegalAccessException exc) {
                    throw new IllegalStateException("unexpected failure to dynamically register regions", exc);
                }
            }
        }
    }

    @VisibleForTesting
    static void clear() {
        // Removes the constants as well, so valueOf fails until they are registered again.
        GEO_REGION_BY_ENUM_NAME.clear();
    }

    public static GeoRegion[] values() {
        return GEO_REGION_BY_ENUM_NAME.values().toArray(new GeoRegion[]{}).clone();
    }

    public static GeoRegion valueOf(String name) {
        GeoRegion gr = GEO_REGION_BY_ENUM_NAME.get(name);
        if (gr == null) {
            throw new IllegalArgumentException("No AvailabilityDomain by the name " + name + " found");
        }
        return gr;
    }

    public String getInternalName() {
        return internalName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
