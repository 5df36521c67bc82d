// Stand-in for the cloud SDK 1.x com.oracle.bmc.Services: factory and builder of Service values.
package com.oracle.bmc;

import java.util.Objects;

public final class Services {
    private Services() {
    }

    public static Service create(String serviceName, String serviceEndpointPrefix) {
        return serviceBuilder().serviceName(serviceName).serviceEndpointPrefix(serviceEndpointPrefix).build();
    }

    public static Service create(String serviceName, String serviceEndpointPrefix, String serviceEndpointTemplate) {
        return serviceBuilder().serviceName(serviceName).serviceEndpointPrefix(serviceEndpointPrefix)
                .serviceEndpointTemplate(serviceEndpointTemplate).build();
    }

    public static ServiceBuilder serviceBuilder() {
        return new ServiceBuilder();
    }

    public static final class ServiceBuilder {
        private String serviceName;
        private String serviceEndpointPrefix;
        private String serviceEndpointTemplate;
        private String endpointServiceName;

        public ServiceBuilder serviceName(String v) { this.serviceName = v; return this; }

        public ServiceBuilder serviceEndpointPrefix(String v) { this.serviceEndpointPrefix = v; return this; }

        public ServiceBuilder serviceEndpointTemplate(String v) { this.serviceEndpointTemplate = v; return this; }

        public ServiceBuilder endpointServiceName(String v) { this.endpointServiceName = v; return this; }

        public Service build() {
            Objects.requireNonNull(serviceName, "serviceName");
            return new BasicService(serviceName, serviceEndpointPrefix, serviceEndpointTemplate, endpointServiceName);
        }
    }

    private static final class BasicService implements Service {
        private final String name;
        private final String prefix;
        private final String template;
        private final String endpointServiceName;

        BasicService(String name, String prefix, String template, String endpointServiceName) {
            this.name = name;
            this.prefix = prefix;
            this.template = template;
            this.endpointServiceName = endpointServiceName;
        }

        @Override public String getServiceName() { return name; }

        @Override public String getServiceEndpointPrefix() { return prefix; }

        @Override public String getServiceEndpointTemplate() { return template; }

        @Override public String getEndpointServiceName() { return endpointServiceName; }

        @Override public String toString() { return "Service(" + name + ")"; }

        @Override public boolean equals(Object o) {
            return o instanceof BasicService && ((BasicService) o).name.equals(name)
                    && Objects.equals(((BasicService) o).prefix, prefix);
        }

        @Override public int hashCode() { return Objects.hash(name, prefix); }
    }
}
