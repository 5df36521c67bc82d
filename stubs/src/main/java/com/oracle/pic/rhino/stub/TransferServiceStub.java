// Stand-in for the data transfer service and the object storage service the transfer CLI talks to:
// one plain HTTP server on localhost that keeps jobs, packages, disks, buckets and objects in memory.
package com.oracle.pic.rhino.stub;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.ser.impl.SimpleBeanPropertyFilter;
import com.fasterxml.jackson.databind.ser.impl.SimpleFilterProvider;
import com.oracle.pic.rhino.model.AttachDevicesDetails;
import com.oracle.pic.rhino.model.ChangeTransferJobCompartmentDetails;
import com.oracle.pic.rhino.model.CreateTransferDeviceDetails;
import com.oracle.pic.rhino.model.CreateTransferJobDetails;
import com.oracle.pic.rhino.model.CreateTransferPackageDetails;
import com.oracle.pic.rhino.model.DetachDevicesDetails;
import com.oracle.pic.rhino.model.MultipleTransferDevices;
import com.oracle.pic.rhino.model.MultipleTransferPackages;
import com.oracle.pic.rhino.model.NewTransferDevice;
import com.oracle.pic.rhino.model.ShippingVendors;
import com.oracle.pic.rhino.model.TransferDevice;
import com.oracle.pic.rhino.model.TransferDeviceSummary;
import com.oracle.pic.rhino.model.TransferJob;
import com.oracle.pic.rhino.model.TransferJobSummary;
import com.oracle.pic.rhino.model.TransferPackage;
import com.oracle.pic.rhino.model.TransferPackageSummary;
import com.oracle.pic.rhino.model.UpdateTransferDeviceDetails;
import com.oracle.pic.rhino.model.UpdateTransferJobDetails;
import com.oracle.pic.rhino.model.UpdateTransferPackageDetails;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Start: {@code TransferServiceStub [--port N] [--namespace NS] [--bucket NAME=COMPARTMENT_OCID]...}. The
 * transfer service answers under /20171001, object storage under /n. Every request must carry an HTTP
 * signature ("Authorization: Signature ..."); the signature itself is not checked.
 */
public class TransferServiceStub {
    private static final String API = "/20171001";
    private static final String SITE = "Oracle Data Transfer Service; 100 Example Avenue; Dock B; Sampletown, ST 00000; USA";

    private final ObjectMapper mapper = new ObjectMapper();
    private final String namespace;
    private final Map<String, TransferJob> jobs = new LinkedHashMap<>();
    private final Map<String, TransferPackage> packages = new LinkedHashMap<>();
    private final Map<String, TransferDevice> devices = new LinkedHashMap<>();
    private final Map<String, String> buckets = new LinkedHashMap<>();
    private final Map<String, Map<String, byte[]>> objects = new HashMap<>();
    private HttpServer server;

    public TransferServiceStub(String namespace, Map<String, String> bucketCompartments) {
        this.namespace = namespace;
        this.buckets.putAll(bucketCompartments);
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        mapper.setDateFormat(iso);
        // the summary models carry the SDK's property filter id
        mapper.setFilterProvider(new SimpleFilterProvider().addFilter("explicitlySetFilter", SimpleBeanPropertyFilter.serializeAll()));
    }

    public static void main(String[] args) throws Exception {
        int port = 18080;
        String ns = "stubnamespace";
        Map<String, String> b = new LinkedHashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--namespace")) {
                ns = args[i + 1];
            } else if (args[i].equals("--bucket")) {
                String[] kv = args[i + 1].split("=", 2);
                b.put(kv[0], kv.length > 1 ? kv[1] : "");
            } else {
                throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        TransferServiceStub stub = new TransferServiceStub(ns, b);
        stub.start(port);
        System.out.println("Transfer service and object storage stand-in on http://localhost:" + stub.getPort());
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** An error answer in the service's format. */
    private static final class ServiceError extends RuntimeException {
        final int status;
        final String code;

        ServiceError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private static ServiceError notFound(String what) {
        return new ServiceError(404, "NotAuthorizedOrNotFound", what + " not found");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Signature ")) {
                throw new ServiceError(401, "NotAuthenticated", "The request is not signed");
            }
            String path = ex.getRequestURI().getRawPath();
            List<String> seg = new ArrayList<>();
            for (String s : path.split("/")) {
                if (!s.isEmpty()) {
                    seg.add(URLDecoder.decode(s, "UTF-8"));
                }
            }
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            synchronized (this) {
                if (path.startsWith(API + "/")) {
                    transfer(ex, ex.getRequestMethod(), seg.subList(1, seg.size()), query, body);
                } else if (!seg.isEmpty() && seg.get(0).equals("n")) {
                    objectStorage(ex, ex.getRequestMethod(), seg.subList(1, seg.size()), query, body);
                } else {
                    throw notFound("Path " + path);
                }
            }
        } catch (ServiceError e) {
            Map<String, String> err = new LinkedHashMap<>();
            err.put("code", e.code);
            err.put("message", e.getMessage());
            send(ex, e.status, mapper.writeValueAsBytes(err), "application/json", null);
        } catch (Exception e) {
            Map<String, String> err = new LinkedHashMap<>();
            err.put("code", "InvalidParameter");
            err.put("message", String.valueOf(e.getMessage()));
            send(ex, 400, mapper.writeValueAsBytes(err), "application/json", null);
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- transfer service

    private void transfer(HttpExchange ex, String method, List<String> s, Map<String, String> q, byte[] body)
            throws IOException {
        if (s.size() == 1 && s.get(0).equals("shippingVendors") && method.equals("GET")) {
            json(ex, 200, ShippingVendors.builder().vendors(new ArrayList<>(Arrays.asList("UPS", "FedEx", "DHL"))).build());
            return;
        }
        if (s.isEmpty() || !s.get(0).equals("transferJobs")) {
            throw notFound("Resource");
        }
        if (s.size() == 1) {
            if (method.equals("POST")) {
                json(ex, 200, createJob(read(body, CreateTransferJobDetails.class)));
            } else if (method.equals("GET")) {
                json(ex, 200, listJobs(q));
            } else {
                throw new ServiceError(405, "MethodNotAllowed", method);
            }
            return;
        }
        String jobId = s.get(1);
        TransferJob job = job(jobId);
        if (s.size() == 2) {
            switch (method) {
                case "GET":
                    json(ex, 200, job);
                    return;
                case "PUT":
                    json(ex, 200, updateJob(job, read(body, UpdateTransferJobDetails.class)));
                    return;
                case "DELETE":
                    deleteJob(job);
                    send(ex, 204, null, null, null);
                    return;
                default:
                    throw new ServiceError(405, "MethodNotAllowed", method);
            }
        }
        if (s.size() == 4 && s.get(2).equals("actions") && s.get(3).equals("changeCompartment")) {
            ChangeTransferJobCompartmentDetails d = read(body, ChangeTransferJobCompartmentDetails.class);
            jobs.put(jobId, TransferJob.builder().copy(job).compartmentId(d.getCompartmentId()).build());
            send(ex, 200, null, null, null);
            return;
        }
        if (s.get(2).equals("transferPackages")) {
            packages(ex, method, job, s.subList(3, s.size()), q, body);
        } else if (s.get(2).equals("transferDevices")) {
            devices(ex, method, job, s.subList(3, s.size()), q, body);
        } else {
            throw notFound("Resource");
        }
    }

    private TransferJob createJob(CreateTransferJobDetails d) {
        if (d.getCompartmentId() == null || d.getUploadBucketName() == null) {
            throw new ServiceError(400, "InvalidParameter", "compartmentId and uploadBucketName are required");
        }
        String id = "ocid1.datatransferjob.oc1.." + UUID.randomUUID().toString().replace("-", "");
        TransferJob job = TransferJob.builder()
                .id(id)
                .compartmentId(d.getCompartmentId())
                .uploadBucketName(d.getUploadBucketName())
                .displayName(d.getDisplayName())
                .label("J" + label())
                .deviceType(d.getDeviceType() == null ? TransferJob.DeviceType.Disk
                        : TransferJob.DeviceType.create(d.getDeviceType().getValue()))
                .lifecycleState(TransferJob.LifecycleState.Initiated)
                .creationTime(new Date())
                .attachedTransferPackageLabels(new ArrayList<>())
                .attachedTransferDeviceLabels(new ArrayList<>())
                .attachedTransferApplianceLabels(new ArrayList<>())
                .freeformTags(d.getFreeformTags())
                .definedTags(d.getDefinedTags())
                .build();
        jobs.put(id, job);
        return job;
    }

    private List<TransferJobSummary> listJobs(Map<String, String> q) {
        String compartment = q.get("compartmentId");
        if (compartment == null) {
            throw new ServiceError(400, "MissingParameter", "compartmentId is required");
        }
        List<TransferJobSummary> out = new ArrayList<>();
        for (TransferJob j : jobs.values()) {
            if (!j.getCompartmentId().equals(compartment)
                    || q.containsKey("lifecycleState") && !q.get("lifecycleState").equals(j.getLifecycleState().getValue())
                    || q.containsKey("displayName") && !q.get("displayName").equals(j.getDisplayName())) {
                continue;
            }
            out.add(TransferJobSummary.builder().id(j.getId()).uploadBucketName(j.getUploadBucketName())
                    .displayName(j.getDisplayName()).label(j.getLabel())
                    .deviceType(TransferJobSummary.DeviceType.create(j.getDeviceType().getValue()))
                    .creationTime(j.getCreationTime())
                    .lifecycleState(TransferJobSummary.LifecycleState.create(j.getLifecycleState().getValue()))
                    .freeformTags(j.getFreeformTags()).definedTags(j.getDefinedTags()).build());
        }
        return out;
    }

    private TransferJob updateJob(TransferJob job, UpdateTransferJobDetails d) {
        TransferJob.Builder b = TransferJob.builder().copy(job);
        if (d.getDisplayName() != null) {
            b.displayName(d.getDisplayName());
        }
        if (d.getLifecycleState() != null) {
            b.lifecycleState(TransferJob.LifecycleState.create(d.getLifecycleState().getValue()));
        }
        if (d.getDeviceType() != null) {
            b.deviceType(TransferJob.DeviceType.create(d.getDeviceType().getValue()));
        }
        if (d.getFreeformTags() != null) {
            b.freeformTags(d.getFreeformTags());
        }
        if (d.getDefinedTags() != null) {
            b.definedTags(d.getDefinedTags());
        }
        TransferJob updated = b.build();
        jobs.put(job.getId(), updated);
        return updated;
    }

    private void deleteJob(TransferJob job) {
        if (!job.getAttachedTransferPackageLabels().isEmpty() || !job.getAttachedTransferDeviceLabels().isEmpty()) {
            throw new ServiceError(409, "Conflict", "Transfer job " + job.getId() + " still has packages or disks");
        }
        jobs.remove(job.getId());
    }

    private void packages(HttpExchange ex, String method, TransferJob job, List<String> s, Map<String, String> q,
                          byte[] body) throws IOException {
        if (s.isEmpty()) {
            if (method.equals("POST")) {
                CreateTransferPackageDetails d = read(body, CreateTransferPackageDetails.class);
                String label = label();
                TransferPackage p = TransferPackage.builder().label(label).transferJobId(job.getId())
                        .lifecycleState(TransferPackage.LifecycleState.Preparing).creationTime(new Date())
                        .originalPackageDeliveryTrackingNumber(d.getOriginalPackageDeliveryTrackingNumber())
                        .returnPackageDeliveryTrackingNumber(d.getReturnPackageDeliveryTrackingNumber())
                        .packageDeliveryVendor(d.getPackageDeliveryVendor())
                        .transferSiteShippingAddress("Job:" + job.getLabel() + " Package:" + label + " ; " + SITE)
                        .attachedTransferDeviceLabels(new ArrayList<>()).build();
                packages.put(key(job, label), p);
                setJobLabels(job.getId(), p.getLabel(), true, true);
                json(ex, 200, p);
            } else {
                List<TransferPackageSummary> out = new ArrayList<>();
                for (TransferPackage p : packages.values()) {
                    if (p.getTransferJobId().equals(job.getId()) && (!q.containsKey("lifecycleState")
                            || q.get("lifecycleState").equals(p.getLifecycleState().getValue()))) {
                        out.add(TransferPackageSummary.builder().label(p.getLabel()).creationTime(p.getCreationTime())
                                .lifecycleState(TransferPackageSummary.LifecycleState.create(p.getLifecycleState().getValue()))
                                .build());
                    }
                }
                json(ex, 200, new MultipleTransferPackages(out));
            }
            return;
        }
        TransferPackage p = packages.get(key(job, s.get(0)));
        if (p == null) {
            throw notFound("Transfer package " + s.get(0));
        }
        if (s.size() == 3 && s.get(1).equals("actions")) {
            boolean attach = s.get(2).equals("attachDevices");
            List<String> labels = attach ? read(body, AttachDevicesDetails.class).getDeviceLabels()
                    : read(body, DetachDevicesDetails.class).getDeviceLabels();
            List<String> attached = new ArrayList<>(p.getAttachedTransferDeviceLabels());
            for (String l : labels) {
                TransferDevice d = devices.get(key(job, l));
                if (d == null) {
                    throw notFound("Transfer disk " + l);
                }
                if (attach && d.getAttachedTransferPackageLabel() != null
                        && !d.getAttachedTransferPackageLabel().equals(p.getLabel())) {
                    throw new ServiceError(409, "Conflict", "Disk " + l + " is attached to package "
                            + d.getAttachedTransferPackageLabel());
                }
                attached.remove(l);
                if (attach) {
                    attached.add(l);
                }
                devices.put(key(job, l), TransferDevice.builder().copy(d)
                        .attachedTransferPackageLabel(attach ? p.getLabel() : null).build());
            }
            packages.put(key(job, p.getLabel()), TransferPackage.builder().copy(p).attachedTransferDeviceLabels(attached).build());
            send(ex, 200, null, null, null);
            return;
        }
        switch (method) {
            case "GET":
                json(ex, 200, p);
                return;
            case "PUT": {
                UpdateTransferPackageDetails d = read(body, UpdateTransferPackageDetails.class);
                TransferPackage.Builder b = TransferPackage.builder().copy(p);
                if (d.getOriginalPackageDeliveryTrackingNumber() != null) {
                    b.originalPackageDeliveryTrackingNumber(d.getOriginalPackageDeliveryTrackingNumber());
                }
                if (d.getReturnPackageDeliveryTrackingNumber() != null) {
                    b.returnPackageDeliveryTrackingNumber(d.getReturnPackageDeliveryTrackingNumber());
                }
                if (d.getPackageDeliveryVendor() != null) {
                    b.packageDeliveryVendor(d.getPackageDeliveryVendor());
                }
                if (d.getLifecycleState() != null) {
                    b.lifecycleState(TransferPackage.LifecycleState.create(d.getLifecycleState().getValue()));
                }
                TransferPackage updated = b.build();
                packages.put(key(job, p.getLabel()), updated);
                json(ex, 200, updated);
                return;
            }
            case "DELETE":
                for (String l : p.getAttachedTransferDeviceLabels()) {
                    TransferDevice d = devices.get(key(job, l));
                    if (d != null) {
                        devices.put(key(job, l), TransferDevice.builder().copy(d).attachedTransferPackageLabel(null).build());
                    }
                }
                packages.remove(key(job, p.getLabel()));
                setJobLabels(job.getId(), p.getLabel(), true, false);
                send(ex, 204, null, null, null);
                return;
            default:
                throw new ServiceError(405, "MethodNotAllowed", method);
        }
    }

    private void devices(HttpExchange ex, String method, TransferJob job, List<String> s, Map<String, String> q,
                         byte[] body) throws IOException {
        if (s.isEmpty()) {
            if (method.equals("POST")) {
                CreateTransferDeviceDetails d = read(body, CreateTransferDeviceDetails.class);
                String label = label();
                NewTransferDevice created = NewTransferDevice.builder().label(label).serialNumber(d.getSerialNumber())
                        .iscsiIQN(d.getIscsiIQN()).transferJobId(job.getId()).creationTime(new Date())
                        .lifecycleState(NewTransferDevice.LifecycleState.Preparing)
                        .encryptionPassphrase(UUID.randomUUID().toString().replace("-", "")).build();
                devices.put(key(job, label), TransferDevice.builder().label(label).serialNumber(d.getSerialNumber())
                        .iscsiIQN(d.getIscsiIQN()).transferJobId(job.getId()).creationTime(created.getCreationTime())
                        .lifecycleState(TransferDevice.LifecycleState.Preparing)
                        .uploadStatusLogUri(job.getId() + "/" + label + "/upload_summary.txt").build());
                setJobLabels(job.getId(), label, false, true);
                json(ex, 200, created);
            } else {
                List<TransferDeviceSummary> out = new ArrayList<>();
                for (TransferDevice d : devices.values()) {
                    if (d.getTransferJobId().equals(job.getId()) && (!q.containsKey("lifecycleState")
                            || q.get("lifecycleState").equals(d.getLifecycleState().getValue()))) {
                        out.add(TransferDeviceSummary.builder().label(d.getLabel()).serialNumber(d.getSerialNumber())
                                .iscsiIQN(d.getIscsiIQN()).attachedTransferPackageLabel(d.getAttachedTransferPackageLabel())
                                .creationTime(d.getCreationTime())
                                .lifecycleState(TransferDeviceSummary.LifecycleState.create(d.getLifecycleState().getValue()))
                                .build());
                    }
                }
                json(ex, 200, new MultipleTransferDevices(out));
            }
            return;
        }
        TransferDevice d = devices.get(key(job, s.get(0)));
        if (d == null) {
            throw notFound("Transfer disk " + s.get(0));
        }
        switch (method) {
            case "GET":
                json(ex, 200, d);
                return;
            case "PUT": {
                UpdateTransferDeviceDetails u = read(body, UpdateTransferDeviceDetails.class);
                TransferDevice updated = u.getLifecycleState() == null ? d : TransferDevice.builder().copy(d)
                        .lifecycleState(TransferDevice.LifecycleState.create(u.getLifecycleState().getValue())).build();
                devices.put(key(job, d.getLabel()), updated);
                json(ex, 200, updated);
                return;
            }
            case "DELETE":
                if (d.getAttachedTransferPackageLabel() != null) {
                    TransferPackage p = packages.get(key(job, d.getAttachedTransferPackageLabel()));
                    if (p != null) {
                        List<String> attached = new ArrayList<>(p.getAttachedTransferDeviceLabels());
                        attached.remove(d.getLabel());
                        packages.put(key(job, p.getLabel()), TransferPackage.builder().copy(p)
                                .attachedTransferDeviceLabels(attached).build());
                    }
                }
                devices.remove(key(job, d.getLabel()));
                setJobLabels(job.getId(), d.getLabel(), false, false);
                send(ex, 204, null, null, null);
                return;
            default:
                throw new ServiceError(405, "MethodNotAllowed", method);
        }
    }

    private void setJobLabels(String jobId, String label, boolean isPackage, boolean add) {
        TransferJob job = jobs.get(jobId);
        List<String> labels = new ArrayList<>(isPackage ? job.getAttachedTransferPackageLabels()
                : job.getAttachedTransferDeviceLabels());
        labels.remove(label);
        if (add) {
            labels.add(label);
        }
        TransferJob.Builder b = TransferJob.builder().copy(job);
        jobs.put(jobId, (isPackage ? b.attachedTransferPackageLabels(labels) : b.attachedTransferDeviceLabels(labels)).build());
    }

    private TransferJob job(String id) {
        TransferJob job = jobs.get(id);
        if (job == null) {
            throw notFound("Transfer job " + id);
        }
        return job;
    }

    private static String key(TransferJob job, String label) {
        return job.getId() + "/" + label;
    }

    private static String label() {
        return UUID.randomUUID().toString().substring(0, 8).toUpperCase();
    }

    // ---------------------------------------------------------------- object storage

    private void objectStorage(HttpExchange ex, String method, List<String> s, Map<String, String> q, byte[] body)
            throws Exception {
        if (s.isEmpty()) {
            json(ex, 200, namespace);
            return;
        }
        if (!s.get(0).equals(namespace)) {
            throw notFound("Namespace " + s.get(0));
        }
        if (s.size() < 3 || !s.get(1).equals("b") || !buckets.containsKey(s.get(2))) {
            throw notFound("Bucket " + (s.size() > 2 ? s.get(2) : ""));
        }
        String bucket = s.get(2);
        Map<String, byte[]> objs = objects.computeIfAbsent(bucket, k -> new TreeMap<>());
        if (s.size() == 3) {
            // The bucket answer holds only namespace, name, compartment id and empty metadata; the
            // real object storage GetBucket also returns fields such as the creation time and an
            // etag.
            Map<String, Object> b = new LinkedHashMap<>();
            b.put("namespace", namespace);
            b.put("name", bucket);
            b.put("compartmentId", buckets.get(bucket));
            b.put("metadata", new HashMap<String, String>());
            json(ex, 200, b);
            return;
        }
        if (s.size() == 4 && s.get(3).equals("o")) {
            // Every object in the bucket matching the prefix comes back in one answer, always with
            // size and MD5, and the limit, start, delimiter and fields query parameters are
            // ignored. Real object storage returns at most one page per call, gives a
            // nextStartWith value when more remain, and by default lists only names unless fields
            // asks for more.
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map.Entry<String, byte[]> e : objs.entrySet()) {
                if (q.get("prefix") == null || e.getKey().startsWith(q.get("prefix"))) {
                    Map<String, Object> o = new LinkedHashMap<>();
                    o.put("name", e.getKey());
                    o.put("size", e.getValue().length);
                    o.put("md5", md5(e.getValue()));
                    list.add(o);
                }
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("objects", list);
            json(ex, 200, out);
            return;
        }
        String name = String.join("/", s.subList(4, s.size()));
        switch (method) {
            case "PUT":
                // The body is stored as sent: a Content-MD5 request header is not compared with
                // the data, and the etag sent back is the Base64 MD5 itself. Real object storage
                // rejects a body whose MD5 does not match that header, returns an opaque etag, and
                // reports the MD5 in opc-content-md5.
                objs.put(name, body);
                send(ex, 200, null, null, md5(body));
                return;
            case "GET":
            case "HEAD": {
                // A Range request header is ignored here and the whole object is always sent,
                // while real object storage answers a range with only the requested bytes.
                byte[] data = objs.get(name);
                if (data == null) {
                    throw notFound("Object " + name);
                }
                ex.getResponseHeaders().add("content-md5", md5(data));
                send(ex, 200, method.equals("HEAD") ? null : data, "application/octet-stream", md5(data));
                return;
            }
            case "DELETE":
                if (objs.remove(name) == null) {
                    throw notFound("Object " + name);
                }
                send(ex, 204, null, null, null);
                return;
            default:
                throw new ServiceError(405, "MethodNotAllowed", method);
        }
    }

    private static String md5(byte[] data) throws Exception {
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(data));
    }

    // ---------------------------------------------------------------- HTTP helpers

    private <T> T read(byte[] body, Class<T> type) throws IOException {
        return mapper.readValue(body, type);
    }

    private void json(HttpExchange ex, int status, Object value) throws IOException {
        send(ex, status, mapper.writeValueAsBytes(value), "application/json", null);
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type, String etag) throws IOException {
        ex.getResponseHeaders().add("opc-request-id", UUID.randomUUID().toString());
        if (type != null) {
            ex.getResponseHeaders().add("Content-Type", type);
        }
        if (etag != null) {
            ex.getResponseHeaders().add("etag", etag);
        }
        boolean noBody = body == null || ex.getRequestMethod().equals("HEAD") || status == 204;
        ex.sendResponseHeaders(status, noBody ? -1 : body.length);
        if (!noBody) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                String[] p = kv.split("=", 2);
                q.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
            }
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
