/*
 * Binds one resource template, with its pattern and priority attributes and its etag and handler
 * child elements, to XML through JAXB. The copy constructor and Builder both turn any
 * XMLResourceHandler that is not already a Handler into one through Handler's copy constructor. As
 * a result the stored list holds only Handler objects, which JAXB can marshal. Builder collects
 * handlers in a list and passes that list to the private constructor when build is called.
 */
package oracle.dbtools.rest.resource.modules.xml;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * JAXB Wrapper for a XMLResourceTemplate.
 */
@XmlRootElement(name = "template", namespace = "http://xmlns.oracle.com/apex/resource-template")
@XmlAccessorType(XmlAccessType.FIELD)
class Template implements XMLResourceTemplate {
    @XmlAttribute
    private String pattern;

    /**
     * A primitive, so a missing attribute reads as 0.
     */
    @XmlAttribute
    private int priority;

    @XmlElement(name = "etag", namespace = "http://xmlns.oracle.com/apex/resource-template")
    private String etag;

    /**
     * Can be null on an instance that JAXB creates; handlers() maps null to an empty list.
     */
    @XmlElement(name = "handler", namespace = "http://xmlns.oracle.com/apex/resource-template")
    private List<Handler> handlers;

    // JAXB
    Template() {
    }

    /**
     * Copy.
     *
     * @param template template to copy
     */
    Template(XMLResourceTemplate template) {
        // Starts from a fresh empty list so the loop below has somewhere to add the converted
        // handlers.
        this(template.pattern(), template.priority(), template.etag(), new ArrayList<>());

        for (XMLResourceHandler handler : template.handlers()) {
            // Existing Handler objects are added by reference, not copied, so both templates share
            // them.
            if ( handler instanceof Handler ) {
                handlers.add((Handler)handler);
            } else {
                handlers.add(new Handler(handler));
            }
        }
    }

    /**
     * Keeps the given list reference as it is, without copying it.
     */
    private Template(String pattern, int priority, String etag, List<Handler> handlers) {
        this.pattern = pattern;
        this.priority = priority;
        this.etag = etag;
        this.handlers = handlers;
    }

    @Override
    public String etag() {
        return etag;
    }

    @Override
    public Iterable<? extends XMLResourceHandler> handlers() {
        // Never returns null, so callers can iterate without a check.
        return handlers == null ? Collections.emptyList() : handlers;
    }

    @Override
    public String pattern() {
        return pattern;
    }

    @Override
    public int priority() {
        return priority;
    }

    private static boolean _equals(Object obj1, Object obj2) {
        if (null == obj1) { return null == obj2; }
        return obj1.equals(obj2);
    }

    private static int _hashCode(Object... values) {
        return Arrays.hashCode(values);
    }

    /**
     * build hands over this same list, so handlers added after build also appear in a template
     * built earlier.
     */
    static class Builder implements XMLResourceTemplate.Builder {
        private final List<Handler> handlers = new ArrayList<>();
        private String etag;
        private String pattern;
        private int priority;

        Builder() {
        }

        /**
         * Copies handlers through add, so each one is converted the same way as a handler added
         * later.
         */
        Builder(XMLResourceTemplate existing) {
            this();
            this.etag = existing.etag();
            this.pattern = existing.pattern();
            for (XMLResourceHandler handler : existing.handlers()) {
                add(handler);
            }
            this.priority = existing.priority();
        }

        @Override
        public Builder add(Iterable<? extends XMLResourceHandler> handlers) {
            for (XMLResourceHandler handler : handlers) {
                add(handler);
            }
            return this;
        }

        @Override
        public Builder add(XMLResourceHandler handler) {

            // Same conversion as the copy constructor: a Handler is kept, and anything else is
            // wrapped.
            if (handler instanceof Handler)
                this.handlers.add((Handler) handler);
            else
                this.handlers.add(new Handler(handler));

            return this;
        }

        @Override
        public XMLResourceTemplate build() {
            return new Template(this.pattern, this.priority, this.etag, this.handlers);
        }

        /**
         * Compares with the accessors of any XMLResourceTemplate. Handlers are compared by the
         * list's equals against the other side's Iterable. Priority is boxed, so 5 and 5 compare
         * equal as Integer values.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) { return true; }
            if (obj == null) { return false; }
            if (!(obj instanceof XMLResourceTemplate)) { return false; }
            else {
                XMLResourceTemplate other = (XMLResourceTemplate)obj;
                if (!Template._equals(this.etag, other.etag())) { return false; }
                if (!Template._equals(this.pattern, other.pattern())) { return false; }
                if (!Template._equals(this.handlers, other.handlers())) { return false; }
                if (!Template._equals(this.priority, other.priority())) { return false; }
                return true;
            }
        }

        @Override
        public Builder etag(String etag) {
            this.etag = etag;

            return this;
        }

        @Override
        public int hashCode() {
            // Boxes priority and hashes the same four values that equals compares.
            int result = Template._hashCode(this.etag, this.pattern, this.handlers, this.priority);
            return result;
        }

        @Override
        public Builder pattern(String pattern) {
            this.pattern = pattern;

            return this;
        }

        @Override
        public Builder priority(int priority) {
            this.priority = priority;

            return this;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("XMLResourceTemplateImpl [");
            builder.append("etag=");
            builder.append(this.etag);
            builder.append("pattern=");
            builder.append(this.pattern);
            builder.append("handlers=");
            builder.append(this.handlers);
            builder.append("priority=");
            builder.append(this.priority);
            builder.append("]");
            return builder.toString();
        }
    }
}
