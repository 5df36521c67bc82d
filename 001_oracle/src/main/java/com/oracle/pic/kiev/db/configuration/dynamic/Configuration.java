package com.oracle.pic.kiev.db.configuration.dynamic;

import javax.validation.constraints.Size;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;

/**
 * Base Configuration type, stored in database.
 *
 * The Configuration can be dynamic stored in the database and change at runtime.
 */
@Getter
@Setter
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PROTECTED)
public abstract class Configuration {

    /**
     * A url specifying the source of the configuration.
     */
    @Size(max = 4000)
    @NonNull
    String source;

    /**
     * The change management id of the change that updated these configs.
     */
    @Size(max = 256)
    @NonNull
    String changeManagementId;
}
