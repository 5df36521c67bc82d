package com.oracle.pic.identity.common.service;

import static org.junit.Assert.assertEquals;

import com.codahale.metrics.MetricRegistry;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.oracle.pic.identity.common.error.ApiExceptionMapper;
import com.oracle.pic.identity.common.error.BadArgumentException;
import com.oracle.pic.identity.common.error.ErrorMessage;
import com.oracle.pic.identity.common.error.InternalStoreException;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;

import io.dropwizard.jetty.HttpConnectorFactory;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;
import org.junit.Test;

/**
 * The internal-API request filter and the API exception mapper registered in a Jersey
 * application served by Jetty on a public port and an internal port (its connector made by the
 * internal-API connector factory from the public one): internal APIs answer only on the
 * internal port, the others only on the public one; API exceptions become JSON errors with their
 * status, server errors without their internal message.
 */
public class InternalApiFilterTest {

    @Path("/")
    public static class Resource {
        @GET
        @Path("public")
        public String publicApi() {
            return "public";
        }

        @GET
        @Path("internal")
        @InternalApi
        public String internalApi() {
            return "internal";
        }

        @GET
        @Path("users/{id}")
        public String user(@PathParam("id") String id) {
            if (!id.startsWith("ocid1.user.")) {
                throw BadArgumentException.fromArgumentName("id");
            }
            throw new InternalStoreException("store down", new IllegalStateException("connection reset"));
        }
    }

    @Test
    public void internalApisAnswerOnlyOnTheInternalPort() throws Exception {
        int publicPort = freePort();
        int internalPort = freePort();
        Server server = new Server();
        HttpConnectorFactory publicConnector = new HttpConnectorFactory();
        publicConnector.setBindHost("localhost");
        publicConnector.setPort(publicPort);
        MetricRegistry metrics = new MetricRegistry();
        server.addConnector(publicConnector.build(server, metrics, "public", null));
        server.addConnector(InternalApiConnectorFactory.http(publicConnector, internalPort)
                .build(server, metrics, "internal", null));
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new ServletContainer(new ResourceConfig()
                .register(Resource.class)
                .register(new InternalApiFilter(internalPort, false))
                .register(new ApiExceptionMapper()))), "/*");
        server.setHandler(context);
        server.start();
        try {
            assertEquals(200, status(publicPort, "public"));
            assertEquals(404, status(publicPort, "internal"));
            assertEquals(200, status(internalPort, "internal"));
            assertEquals(404, status(internalPort, "public"));

            HttpURLConnection bad = open(publicPort, "users/alice");
            assertEquals(400, bad.getResponseCode());
            JsonNode error = new ObjectMapper().readTree(bad.getErrorStream());
            assertEquals("InvalidParameter", error.get("code").asText());
            assertEquals("Invalid parameter 'id'", error.get("message").asText());

            HttpURLConnection failed = open(publicPort, "users/ocid1.user.oc1..a");
            assertEquals(500, failed.getResponseCode());
            JsonNode serverError = new ObjectMapper().readTree(failed.getErrorStream());
            assertEquals("InternalServerError", serverError.get("code").asText());
            // internal details stay out of the answer
            assertEquals(ErrorMessage.SERVER_ERROR, serverError.get("message").asText());
        } finally {
            server.stop();
        }
    }

    private static int status(int port, String path) throws Exception {
        return open(port, path).getResponseCode();
    }

    private static HttpURLConnection open(int port, String path) throws Exception {
        return (HttpURLConnection) new URL("http://localhost:" + port + "/" + path).openConnection();
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
