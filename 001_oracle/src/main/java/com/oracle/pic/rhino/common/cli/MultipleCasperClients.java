/*
 * Pairs the two object storage clients so a command receives both in one argument. The fields are
 * final and set only in the constructor.
 */
package com.oracle.pic.rhino.common.cli;

/**
 * The two object storage clients a transfer needs: one signed as the administrator that runs the CLI,
 * one signed as the upload user whose credentials go with the disks.
 */
public class MultipleCasperClients {
    public final CliCasperClient adminClient;
    public final CliCasperClient uploadClient;

    public MultipleCasperClients(CliCasperClient adminClient, CliCasperClient uploadClient) {
        this.adminClient = adminClient;
        this.uploadClient = uploadClient;
    }
}
