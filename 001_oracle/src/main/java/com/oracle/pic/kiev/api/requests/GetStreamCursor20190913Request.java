/*
 * Carries the compartment, store name, a cursor type and a commit id for obtaining a stream
 * cursor. The nested Builder collects these four values. build() runs the package-private
 * constructor and then attaches the builder's invocation callback through the inherited BmcRequest
 * setter. The nested CursorType enum ties each Java constant to a wire string. Jackson writes a
 * constant through getValue() and reads one back through create(), which resolves strings using a
 * lookup map filled once when the enum loads.
 */
package com.oracle.pic.kiev.api.requests;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.oracle.bmc.requests.BmcRequest;
import com.oracle.bmc.util.internal.Consumer;

import java.beans.ConstructorProperties;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.client.Invocation;

public class GetStreamCursor20190913Request extends BmcRequest {

    /**
     * java.beans pairs these names with the parameters by position, so the order must match.
     */
    @ConstructorProperties({"compartmentId", "storeName", "cursorType", "commitId"})
    GetStreamCursor20190913Request(String compartmentId, String storeName, CursorType cursorType, BigDecimal commitId) {
        this.compartmentId = compartmentId;
        this.storeName = storeName;
        this.cursorType = cursorType;
        this.commitId = commitId;
    }

    public static GetStreamCursor20190913Request.Builder builder() {
        return new GetStreamCursor20190913Request.Builder();
    }

    private String compartmentId;

    public String getCompartmentId() {
        return compartmentId;
    }

    private String storeName;

    public String getStoreName() {
        return storeName;
    }

    private CursorType cursorType;

    public CursorType getCursorType() {
        return cursorType;
    }

    /**
     * BigDecimal keeps the exact number given. No rule here links it to cursorType, so any
     * pairing, including AtCommitId with a null commitId, passes through build().
     */
    private BigDecimal commitId;

    public BigDecimal getCommitId() {
        return commitId;
    }

    public static class Builder {

        public GetStreamCursor20190913Request.Builder invocationCallback(Consumer<Invocation.Builder> _invocationCallback) {
            this._invocationCallback = _invocationCallback;
            return this;
        }

        private Consumer<Invocation.Builder> _invocationCallback = null;

        /**
         * Copies all four fields and the callback from o, overwriting with nulls where o has them.
         */
        public GetStreamCursor20190913Request.Builder copy(GetStreamCursor20190913Request o) {
            compartmentId(o.getCompartmentId());
            storeName(o.getStoreName());
            cursorType(o.getCursorType());
            commitId(o.getCommitId());
            invocationCallback(o.getInvocationCallback());

            return this;
        }

        /**
         * Constructs the request first, then attaches the stored callback, which may be null.
         */
        public GetStreamCursor20190913Request build() {
            GetStreamCursor20190913Request _result = buildWithoutInvocationCallback();
            _result.setInvocationCallback(_invocationCallback);

            return _result;
        }

        Builder() {
        }

        private String compartmentId;

        public GetStreamCursor20190913Request.Builder compartmentId(String compartmentId) {
            this.compartmentId = compartmentId;

            return this;
        }

        private String storeName;

        public GetStreamCursor20190913Request.Builder storeName(String storeName) {
            this.storeName = storeName;

            return this;
        }

        private CursorType cursorType;

        public GetStreamCursor20190913Request.Builder cursorType(CursorType cursorType) {
            this.cursorType = cursorType;

            return this;
        }

        private BigDecimal commitId;

        public GetStreamCursor20190913Request.Builder commitId(BigDecimal commitId) {
            this.commitId = commitId;

            return this;
        }


        public GetStreamCursor20190913Request buildWithoutInvocationCallback() {
            GetStreamCursor20190913Request _result = new GetStreamCursor20190913Request(compartmentId, storeName, cursorType, commitId);

            return _result;
        }

        /**
         * The enum's default toString prints the constant name, so the output shows
         * "cursorType=AtCommitId", not the wire string "AT_COMMIT_ID".
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("GetStreamCursor20190913Request.Builder(");

            sb.append("compartmentId=").append(compartmentId).append(", storeName=").append(storeName).append(", cursorType=").append(cursorType).append(", commitId=").append(commitId).append(")");

            return sb.toString();
        }

    }

    /**
     * Each constant pairs a Java name with the string used on the wire; the two spellings differ,
     * e.g. Newest and "NEWEST".
     */
    public enum CursorType {
        Newest("NEWEST"),
        Oldest("OLDEST"),
        AtCommitId("AT_COMMIT_ID"),
        AfterCommitId("AFTER_COMMIT_ID")
        ;

        CursorType(String value) {
            this.value = value;
        }

        @JsonValue
        public String getValue() {
            return value;
        }

        private final String value;
        /**
         * Keyed by wire string. Java runs the static block below only after every constant exists,
         * so values() is complete when the map is filled, and nothing modifies the map afterwards.
         */
        private static Map<String, CursorType> map;

        static {
            map = new HashMap<>();
            for (CursorType v : CursorType.values()) {
                map.put(v.getValue(), v);
            }
        }

        /**
         * Lookup is exact and case-sensitive on the wire string. create("OLDEST") returns Oldest,
         * while "Oldest", "oldest" and null all throw a RuntimeException, since no null key is
         * ever stored.
         */
        @JsonCreator
        public static CursorType create(String key) {
            if (map.containsKey(key)) {
                return map.get(key);
            }
            throw new RuntimeException("Invalid CursorType: " + key);
        }
    }


}
