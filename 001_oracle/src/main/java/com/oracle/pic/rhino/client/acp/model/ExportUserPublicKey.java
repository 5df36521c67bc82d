/*
 * Carries userId, publicKey and fingerPrint strings as an immutable JSON value, plus the set of
 * property names that were set explicitly. The nested Builder is what Jackson uses for reading:
 * each present key calls the matching builder method, which stores the value and records the name.
 * build() then hands the values to the constructor and copies the recorded names across. Output
 * passes through the explicitlySetFilter filter, and equals and hashCode include the recorded
 * names alongside the three values.
 */
package com.oracle.pic.rhino.client.acp.model;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.beans.ConstructorProperties;
import java.util.HashSet;
import java.util.Set;

/**
 * Because reading goes through Builder, instances made with the public constructor carry an empty
 * name set.
 */
@JsonDeserialize(builder = ExportUserPublicKey.Builder.class)
@JsonFilter(value = "explicitlySetFilter")
public final class ExportUserPublicKey {

  @JsonProperty("userId")
  private final String userId;
  @JsonProperty("publicKey")
  private final String publicKey;
  @JsonProperty("fingerPrint")
  private final String fingerPrint;
  /**
   * Filled only by Builder.build(); a name is present when its builder method was called, whatever
   * value it was given.
   */
  @JsonIgnore
  private final Set<String> __explicitlySet__ = new HashSet<String>();

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Does not add any names, so every property counts as not explicitly set.
   */
  @ConstructorProperties(value = {"userId", "publicKey", "fingerPrint"})
  public ExportUserPublicKey(String userId, String publicKey, String fingerPrint) {
    this.userId = userId;
    this.publicKey = publicKey;
    this.fingerPrint = fingerPrint;
  }

  public String getUserId() {
    return userId;
  }

  public String getPublicKey() {
    return publicKey;
  }

  public String getFingerPrint() {
    return fingerPrint;
  }

  /**
   * Hands out the set itself, so callers that change it alter this instance's equality and hash.
   */
  public Set<String> get__explicitlySet__() {
    return __explicitlySet__;
  }

  /**
   * Compares the three values first, then the name sets. Instances with the same key and
   * fingerprint are unequal when one had publicKey(null) called and the other never did.
   */
  @Override
  public boolean equals(final Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof ExportUserPublicKey)) {
      return false;
    }
    final ExportUserPublicKey other = (ExportUserPublicKey) o;
    final Object this$userId = this.getUserId();
    final Object other$userId = other.getUserId();
    if (this$userId == null ? other$userId != null : !this$userId.equals(other$userId)) {
      return false;
    }
    final Object this$publicKey = this.getPublicKey();
    final Object other$publicKey = other.getPublicKey();
    if (this$publicKey == null ? other$publicKey != null : !this$publicKey.equals(other$publicKey)) {
      return false;
    }
    final Object this$fingerPrint = this.getFingerPrint();
    final Object other$fingerPrint = other.getFingerPrint();
    if (this$fingerPrint == null ? other$fingerPrint != null : !this$fingerPrint.equals(other$fingerPrint)) {
      return false;
    }
    final Object this$__explicitlySet__ = this.get__explicitlySet__();
    final Object other$__explicitlySet__ = other.get__explicitlySet__();
    if (this$__explicitlySet__ == null ? other$__explicitlySet__ != null : !this$__explicitlySet__.equals(other$__explicitlySet__)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Each step computes result * 59 plus the field's hash, with 43 standing in for null, in
    // wrapping int arithmetic. All values null with an empty set gives 1, 102, 6061, 357642, then
    // 357642 * 59 + 0 = 21100878.
    final int PRIME = 59;
    int result = 1;
    final Object $userId = this.getUserId();
    result = result * PRIME + ($userId == null ? 43 : $userId.hashCode());
    final Object $publicKey = this.getPublicKey();
    result = result * PRIME + ($publicKey == null ? 43 : $publicKey.hashCode());
    final Object $fingerPrint = this.getFingerPrint();
    result = result * PRIME + ($fingerPrint == null ? 43 : $fingerPrint.hashCode());
    final Object $__explicitlySet__ = this.get__explicitlySet__();
    result = result * PRIME + ($__explicitlySet__ == null ? 43 : $__explicitlySet__.hashCode());
    return result;
  }

  @Override
  public String toString() {
    return "ExportUserPublicKey(userId=" + this.getUserId() + ", publicKey=" + this.getPublicKey() + ", fingerPrint=" + this.getFingerPrint() + ", __explicitlySet__=" + this.get__explicitlySet__() + ")";
  }

  /**
   * Jackson calls these methods by bare property name and finishes with build().
   */
  @JsonPOJOBuilder(withPrefix = "")
  public static class Builder {
    @JsonProperty("userId")
    private String userId;

    public Builder userId(String userId) {
      this.userId = userId;
      __explicitlySet__.add("userId");
      return this;
    }

    @JsonProperty("publicKey")
    private String publicKey;

    public Builder publicKey(String publicKey) {
      this.publicKey = publicKey;
      // The name is stored before returning, so chained calls accumulate names.
      __explicitlySet__.add("publicKey");
      return this;
    }

    @JsonProperty("fingerPrint")
    private String fingerPrint;

    public Builder fingerPrint(String fingerPrint) {
      this.fingerPrint = fingerPrint;
      __explicitlySet__.add("fingerPrint");
      return this;
    }

    /**
     * Duplicate calls to the same setter leave a single entry.
     */
    @JsonIgnore
    private final Set<String> __explicitlySet__ = new HashSet<String>();

    public ExportUserPublicKey build() {
      ExportUserPublicKey __instance__ = new ExportUserPublicKey(userId, publicKey, fingerPrint);
      // Copies the names rather than sharing the set, so further use of this builder does not
      // touch the returned instance.
      __instance__.__explicitlySet__.addAll(__explicitlySet__);
      return __instance__;
    }

    /**
     * Takes all three values from o, then keeps only the names o had set. If o had only
     * fingerPrint set, the builder holds o's three values but the set {fingerPrint}.
     */
    @JsonIgnore
    public Builder copy(final ExportUserPublicKey o) {
      Builder copiedBuilder = this.userId(o.getUserId())
          .publicKey(o.getPublicKey())
          .fingerPrint(o.getFingerPrint());
      copiedBuilder.__explicitlySet__.retainAll(o.__explicitlySet__);
      return copiedBuilder;
    }
  }
}
