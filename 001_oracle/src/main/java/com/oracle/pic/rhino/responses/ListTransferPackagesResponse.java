/*
 * Reply to a package listing: the request id plus the package wrapper, filled by the builder and
 * read through getters.
 */
package com.oracle.pic.rhino.responses;
import com.oracle.pic.rhino.model.MultipleTransferPackages;

/**
 * The packages of a job.
 */
@lombok.Builder(builderClassName = "Builder")
@lombok.Getter
@lombok.ToString
public class ListTransferPackagesResponse {
    private String opcRequestId;
    private MultipleTransferPackages multipleTransferPackages;
}
