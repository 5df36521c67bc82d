/*
 * Groups functional interfaces that let callers pass in a block of code that receives one or more
 * already-built clients and returns a result of type T. Each interface's single method declares
 * throws Exception, so those blocks may throw checked exceptions that the java.util.function types
 * would not allow.
 */
package com.oracle.pic.rhino.common.cli;

import com.oracle.pic.rhino.common.cli.xa.XaCpClient;
import com.oracle.pic.rhino.common.client.AdminClientHolder;
import com.oracle.pic.rhino.common.client.CcpClientHolder;

public class ClientConsumers {

    /**
     * Takes no client, for code that only needs the same result-returning, exception-throwing
     * shape.
     */
    public interface Consumer<T> {
        T accept() throws Exception;
    }

    public interface CasperAndAcpClientConsumer<T> {
        T accept(CliCasperClient casperClient, AdminClientHolder adminClient) throws Exception;
    }

    public interface CcpClientConsumer<T> {
        T accept(CcpClientHolder ccpClientHolder) throws Exception;
    }

    public interface CasperCcpClientConsumer<T> {
        T accept(MultipleCasperClients casperClient, CcpClientHolder ccpClientHolder) throws Exception;
    }

    public interface AdminClientConsumer<T> {
        T accept(AdminClientHolder adminClientHolder) throws Exception;
    }

    public interface CliCasperClientConsumer<T> {
        T accept(CliCasperClient casperClient) throws Exception;
    }

    public interface XacpClientConsumer<T> {
        T accept(XaCpClient xacpClient) throws Exception;
    }

    public interface XacpCcpClientConsumer<T> {
        T accept(XaCpClient xacpClient, CcpClientHolder ccpClientHolder) throws Exception;
    }

    public interface XacpCcpCasperClientConsumer<T> {
        T accept(XaCpClient xacpClient, CcpClientHolder ccpClientHolder, MultipleCasperClients casperClients) throws Exception;
    }

}
