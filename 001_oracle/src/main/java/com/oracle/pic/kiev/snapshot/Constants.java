/*
 * Shared settings for the snapshot code: string joiners, one JSON mapper that every snapshot read
 * and write goes through, the metadata table name, role names, and the earliest date, which is
 * given to snapshots that have not yet been filled in.
 */
package com.oracle.pic.kiev.snapshot;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.joda.JodaModule;
import com.google.common.base.Joiner;

import org.joda.time.DateTime;

public class Constants {

    public static final Joiner NEW_LINE_JOINER = Joiner.on("\n");

    public static final Joiner COMMA_JOINER = Joiner.on(",");

    /**
     * Registering the two modules lets the mapper handle Optional fields and Joda DateTime values.
     * Unknown JSON properties are ignored when reading, null fields are left out when writing, and
     * dates are written as text instead of numeric timestamps.
     */
    public static final ObjectMapper DEFAULT_MAPPER =
            new ObjectMapper()
                    .registerModule(new Jdk8Module())
                    .registerModule(new JodaModule())
                    .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                    .setSerializationInclusion(JsonInclude.Include.NON_NULL)
                    .configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);

    public static final String KIEV_SNAPSHOT_METADATA_TABLE_NAME = "KievSnapshotMetadata";

    public static String DATA_USER_ROLE = "KievDataUser";

    public static String METADATA_MANAGER_ROLE = "KievMetadataManager";

    public static String KIEV_OWNER_ROLE = "KievOwner";

    public static String READER_ROLE = "KievReader";

    /**
     * SnapshotInfo.newUninitialized uses this as both the refresh and the snapshot time.
     */
    public static DateTime LOWEST_DATE = DateTime.parse("2000-01-01T00:00:00Z");
}
