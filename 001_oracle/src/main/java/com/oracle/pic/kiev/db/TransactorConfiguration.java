package com.oracle.pic.kiev.db;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Jackson stores the concrete class name in the implClass property and uses it to choose the
 * implementation when reading.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY,
        property = "implClass")
@JsonSubTypes.Type(value = OracleTransactorConfiguration.class)
public interface TransactorConfiguration {
  /**
   * This method is responsible to determine if the current transactor configuration can be transitioned from the given
   * configuration.
   * @param configuration the configuration we want to take as origin
   * @return true in case the configurations are compatible
   */
  boolean canTransitFrom(TransactorConfiguration configuration);
}
