package com.oracle.pic.telemetry.dianoga.api;

import static org.junit.Assert.assertEquals;

import com.oracle.pic.telemetry.dianoga.T2StandIn;
import com.oracle.pic.telemetry.dianoga.model.DataPoint;
import com.oracle.pic.telemetry.dianoga.model.DataPointsPerSecond;
import com.oracle.pic.telemetry.dianoga.model.GetMetricsQueryResponse;
import com.oracle.pic.telemetry.dianoga.model.MetricData;
import com.oracle.pic.telemetry.dianoga.model.MetricTimeSeries;
import com.oracle.pic.telemetry.dianoga.model.Observation;
import com.oracle.pic.telemetry.dianoga.model.PutMetricTimeSeriesRequest;
import com.oracle.pic.telemetry.dianoga.model.PutMetricTimeSeriesResponse;
import com.oracle.pic.telemetry.dianoga.model.SummarizeMetricsDataDetails;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class MetricTimeSeriesClientTest {

    @Test
    public void putTimeSeriesThenReadItBack() throws Exception {
        long second = 1_700_000_000L;
        MetricTimeSeries ts = requestsCount(second);
        try (T2StandIn t2 = new T2StandIn();
                MetricTimeSeriesClient writer = new MetricTimeSeriesClient(t2.endpoint());
                GetMetricsClient reader = new GetMetricsClient(t2.endpoint())) {
            PutMetricTimeSeriesResponse put = writer.put(PutMetricTimeSeriesRequest.builder()
                    .project("proj").fleet("fleet").hostname("host1")
                    .metrics(Collections.singletonList(ts))
                    .build());
            assertEquals(Integer.valueOf(2), put.getSuccessCount());

            GetMetricsQueryResponse back = reader.getMetrics("requests.count", String.valueOf(second * 1000L),
                    null, null, null, null, null, "proj", null, null, null, null);
            assertEquals("host1", back.getHostname());
            assertEquals(Arrays.asList(3.0, 5.0),
                    back.getDatapoints().stream().map(DataPoint::getValue).collect(Collectors.toList()));
        }
    }

    @Test
    public void summarizeSendsTheQueryDetails() throws Exception {
        long second = 1_700_000_000L;
        MetricTimeSeries ts = requestsCount(second);
        try (T2StandIn t2 = new T2StandIn();
                MetricTimeSeriesClient writer = new MetricTimeSeriesClient(t2.endpoint());
                QueryClient query = new QueryClient(t2.endpoint())) {
            writer.put(PutMetricTimeSeriesRequest.builder()
                    .project("proj").fleet("fleet").hostname("host1")
                    .metrics(Collections.singletonList(ts))
                    .build());

            // the details travel as the POST body: without them the service has no query to run
            List<MetricData> data = query.summarizeMetricsData(new SummarizeMetricsDataDetails(
                    "proj", "fleet", "requests.count[1m].sum()", null, null, null));
            assertEquals(1, data.size());
            assertEquals("requests.count", data.get(0).getName());
            assertEquals(Collections.singletonList(8.0), data.get(0).getAggregatedDatapoints().stream()
                    .map(DataPoint::getValue).collect(Collectors.toList()));
        }
    }

    private static MetricTimeSeries requestsCount(long second) {
        return MetricTimeSeries.builder()
                .name("requests.count")
                .metricType("gauge")
                .series(Collections.singletonList(new DataPointsPerSecond(second,
                        Arrays.asList(new Observation(3.0, 1L), new Observation(5.0, 2L)))))
                .build();
    }
}
