package com.oracle.pic.telemetry.dianoga;

import static org.junit.Assert.assertEquals;

import com.oracle.bmc.auth.SimpleAuthenticationDetailsProvider;
import com.oracle.pic.telemetry.dianoga.model.DataPoint;
import com.oracle.pic.telemetry.dianoga.model.DataPointsPerSecond;
import com.oracle.pic.telemetry.dianoga.model.GetMetricsQueryResponse;
import com.oracle.pic.telemetry.dianoga.model.MetricTimeSeries;
import com.oracle.pic.telemetry.dianoga.model.Observation;
import com.oracle.pic.telemetry.dianoga.model.PutMetricTimeSeriesRequest;
import com.oracle.pic.telemetry.dianoga.requests.GetMetricsRequest;
import com.oracle.pic.telemetry.dianoga.requests.MetricTimeSeriesRequest;
import com.oracle.pic.telemetry.dianoga.requests.ProjectsProjectGetRequest;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.stream.Collectors;

import org.junit.Test;

/** The SDK-style T2 clients (014) read their own replies, whose models are built through builders. */
public class SdkClientRepliesTest {

    @Test
    public void putSeriesThenReadMetricsAndProjectBack() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        String pem = "-----BEGIN PRIVATE KEY-----\n"
                + Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(gen.generateKeyPair().getPrivate().getEncoded())
                + "\n-----END PRIVATE KEY-----\n";
        SimpleAuthenticationDetailsProvider auth = SimpleAuthenticationDetailsProvider.builder()
                .tenantId("ocid1.tenancy.oc1..standin").userId("ocid1.user.oc1..standin").fingerprint("12:34:56")
                .privateKeySupplier(() -> new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)))
                .build();
        long second = 1_700_000_000L;
        MetricTimeSeries ts = MetricTimeSeries.builder().name("requests.count").metricType("gauge")
                .series(Collections.singletonList(new DataPointsPerSecond(second,
                        Arrays.asList(new Observation(3.0, 1L), new Observation(5.0, 2L)))))
                .build();
        try (T2StandIn t2 = new T2StandIn();
                MetricTimeSeriesClient writer = MetricTimeSeriesClient.builder().endpoint(t2.endpoint()).build(auth);
                GetMetricsClient reader = GetMetricsClient.builder().endpoint(t2.endpoint()).build(auth);
                ProjectsClient projects = ProjectsClient.builder().endpoint(t2.endpoint()).build(auth)) {
            PutMetricTimeSeriesRequest body = PutMetricTimeSeriesRequest.builder()
                    .project("proj").fleet("fleet").hostname("host1").metrics(Collections.singletonList(ts)).build();
            assertEquals(Integer.valueOf(2), writer.metricTimeSeries(MetricTimeSeriesRequest.builder()
                    .putMetricTimeSeriesRequest(body).build()).getPutMetricTimeSeriesResponse().getSuccessCount());

            GetMetricsQueryResponse back = reader.getMetrics(GetMetricsRequest.builder().metric("requests.count")
                    .from(String.valueOf(second * 1000L)).project("proj").build()).getGetMetricsQueryResponse();
            assertEquals("host1", back.getHostname());
            assertEquals(Arrays.asList(3.0, 5.0),
                    back.getDatapoints().stream().map(DataPoint::getValue).collect(Collectors.toList()));
            assertEquals(Collections.singletonList("fleet"), projects.projectsProjectGet(
                    ProjectsProjectGetRequest.builder().project("proj").build()).getProject().getFleets());
        }
    }
}
