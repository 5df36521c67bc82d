/*
 * Fetches this instance's metadata with an HTTP GET that carries a bearer Authorization header,
 * then maps the JSON reply to InstanceMetadata. The constructor resolves the endpoint URL once and
 * keeps it inside a connection object. Each getInstanceMetadata call takes only that URL and opens
 * a new connection. Checked network and parsing exceptions propagate unchecked through
 * @SneakyThrows.
 */
package com.oracle.pic.telemetry.overlay.clients;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

@Slf4j
public class OverlayInstanceMetadataClient {

    private static final String DEFAULT_ENDPOINT = "http://169.254.169.254/opc/v2/instance/";
    /**
     * Unknown JSON properties are ignored, so a reply with extra fields still maps, and absent
     * fields stay null.
     */
    protected static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private final HttpURLConnection httpURLConnection;

    @SneakyThrows
    public OverlayInstanceMetadataClient(String customEndpoint) {
        // A null, empty or whitespace-only endpoint falls back to the instance metadata setting the SDK
        // reads (oci.metadata.url / OCI_METADATA_URL, base ".../opc/v2/"), else to the default address.
        String base = System.getProperty("oci.metadata.url", System.getenv("OCI_METADATA_URL"));
        httpURLConnection = (HttpURLConnection) new URL(StringUtils.isNotBlank(customEndpoint) ? customEndpoint
                : base == null ? DEFAULT_ENDPOINT : StringUtils.appendIfMissing(base, "/") + "instance/"
        ).openConnection();
        httpURLConnection.setRequestMethod("GET");
        httpURLConnection.setRequestProperty("Authorization", "Bearer Oracle");
    }

    @SneakyThrows
    public InstanceMetadata getInstanceMetadata() {
        // The request is sent here; a new connection to the client's endpoint is opened for each call.
        HttpURLConnection connection = (HttpURLConnection) httpURLConnection.getURL().openConnection();
        connection.setRequestMethod("GET");
        connection.setRequestProperty("Authorization", "Bearer Oracle");
        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
        String inputLine;
        StringBuffer response = new StringBuffer();
        // Lines are joined without their line breaks, which leaves the meaning of a JSON reply
        // unchanged.
        while ((inputLine = in.readLine()) != null) {
            response.append(inputLine);
        }
        in.close();
        return MAPPER.readValue(response.toString(), InstanceMetadata.class);
    }
}
