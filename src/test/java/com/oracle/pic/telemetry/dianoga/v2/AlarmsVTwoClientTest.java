package com.oracle.pic.telemetry.dianoga.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.oracle.bmc.auth.SimpleAuthenticationDetailsProvider;
import com.oracle.bmc.model.BmcException;
import com.oracle.pic.telemetry.dianoga.T2StandIn;
import com.oracle.pic.telemetry.dianoga.model.AlarmV2;
import com.oracle.pic.telemetry.dianoga.v2.model.CreateAlarmDetails;
import com.oracle.pic.telemetry.dianoga.v2.requests.AlarmsAlarmIdGetRequest;
import com.oracle.pic.telemetry.dianoga.v2.requests.AlarmsPostRequest;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.util.Base64;

import org.junit.Test;

public class AlarmsVTwoClientTest {

    private static SimpleAuthenticationDetailsProvider apiKey() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        String pem = "-----BEGIN PRIVATE KEY-----\n"
                + Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(gen.generateKeyPair().getPrivate().getEncoded())
                + "\n-----END PRIVATE KEY-----\n";
        return SimpleAuthenticationDetailsProvider.builder()
                .tenantId("ocid1.tenancy.oc1..standin")
                .userId("ocid1.user.oc1..standin")
                .fingerprint("12:34:56")
                .privateKeySupplier(() -> new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)))
                .build();
    }

    @Test
    public void createdAlarmCanBeReadBack() throws Exception {
        try (T2StandIn t2 = new T2StandIn();
                AlarmsVTwoClient client = AlarmsVTwoClient.builder().endpoint(t2.endpoint()).build(apiKey())) {
            CreateAlarmDetails details = CreateAlarmDetails.builder()
                    .displayName("cpu high")
                    .compartmentId("ocid1.compartment.oc1..c")
                    .project("proj")
                    .fleet("fleet")
                    .query("CpuUtilization[1m].mean() > 90")
                    .severity(2.0)
                    .isEnabled(true)
                    .build();
            AlarmV2 created = client.alarmsPost(AlarmsPostRequest.builder().createAlarmDetails(details).build())
                    .getAlarmV2();

            AlarmV2 read = client.alarmsAlarmIdGet(AlarmsAlarmIdGetRequest.builder().alarmId(created.getId()).build())
                    .getAlarmV2();
            assertEquals(created.getId(), read.getId());
            assertEquals("cpu high", read.getDisplayName());
            assertEquals(Integer.valueOf(2), read.getSeverity());
            assertTrue(t2.lastHeaders().getFirst("Authorization").startsWith("Signature "));
        }
    }

    @Test
    public void errorAnswerBecomesBmcException() throws Exception {
        try (T2StandIn t2 = new T2StandIn();
                AlarmsVTwoClient client = AlarmsVTwoClient.builder().endpoint(t2.endpoint()).build(apiKey())) {
            client.alarmsAlarmIdGet(AlarmsAlarmIdGetRequest.builder().alarmId("ocid1.alarm.oc1..missing").build());
            fail("a 404 answer must raise BmcException");
        } catch (BmcException e) {
            assertEquals(404, e.getStatusCode());
            assertEquals("NotAuthorizedOrNotFound", e.getServiceCode());
        }
    }
}
