package com.oracle.pic.identity.common.service;

import static org.junit.Assert.assertEquals;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;

import javax.ws.rs.GET;
import javax.ws.rs.Path;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;
import org.junit.Test;

/**
 * H4: the internal-API request filter registered in a Jersey application served by Jetty on a
 * public and an internal port: internal APIs answer only on the internal port, the others only on
 * the public one.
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
    }

    @Test
    public void internalApisAnswerOnlyOnTheInternalPort() throws Exception {
        int publicPort = freePort();
        int internalPort = freePort();
        Server server = new Server();
        for (int port : new int[] {publicPort, internalPort}) {
            ServerConnector connector = new ServerConnector(server);
            connector.setHost("localhost");
            connector.setPort(port);
            server.addConnector(connector);
        }
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new ServletContainer(new ResourceConfig()
                .register(Resource.class)
                .register(new InternalApiFilter(internalPort, false)))), "/*");
        server.setHandler(context);
        server.start();
        try {
            assertEquals(200, status(publicPort, "public"));
            assertEquals(404, status(publicPort, "internal"));
            assertEquals(200, status(internalPort, "internal"));
            assertEquals(404, status(internalPort, "public"));
        } finally {
            server.stop();
        }
    }

    private static int status(int port, String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + "/" + path).openConnection();
        return connection.getResponseCode();
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
