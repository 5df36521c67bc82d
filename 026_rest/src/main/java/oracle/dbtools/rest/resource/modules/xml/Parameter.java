/*
 * Holds one resource parameter as XML attributes for JAXB, storing access and kind as strings and
 * turning them back into enums in the accessors. Instances come from JAXB's no-argument
 * constructor, from the copy constructor or from Builder.build. The copy constructor and
 * Builder.build both go through the private constructor, which fills in defaults. Builder gathers
 * values through chained setters, and it also defines equals, hashCode and toString over its
 * pending values.
 */
package oracle.dbtools.rest.resource.modules.xml;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlTransient;

import java.util.Arrays;

import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;
import oracle.dbtools.rest.resource.modules.ResourceParameter;

/**
 * JAXB wrapper for XMLResourceParameter.
 */
@XmlRootElement(name = "parameter")
@XmlAccessorType(XmlAccessType.FIELD)
class Parameter implements XMLResourceParameter {
    /**
     * Stored as the name of a ParameterAccess constant; access() turns it back into the enum.
     */
    @XmlAttribute
    private String access;

    @XmlAttribute
    private String aliasing;
    /**
     * Defaults to String only when JAXB creates the object and the attribute is absent; the
     * private constructor overwrites it with whatever value it is given, null included.
     */
    @XmlAttribute
    private String type = "String";
    /**
     * Never read from or written to XML, so every unmarshalled instance reports the XML type
     * system.
     */
    @XmlTransient
    private ResourceParameter.TypeSystem typeSystem = ResourceParameter.TypeSystem.XML;

    @XmlAttribute
    private String name;

    /**
     * Holds the kind as text produced by Kind.toString; kind() parses it back with Kind.value.
     */
    @XmlAttribute
    private String source;

    // JAXB
    Parameter() {
    }

    /**
     * Target of both the copy constructor and Builder.build. A null access is stored as IN, so a
     * builder that never set access yields a parameter whose access() is IN.
     */
    private Parameter(String name, String aliasing, ResourceGeneratorParameter.Kind kind, ParameterAccess access, String type, ResourceParameter.TypeSystem typeSystem) {
        this();
        this.name = name;
        this.aliasing = aliasing;
        this.access = access != null ? access.name() : ParameterAccess.IN.name();
        this.source = ResourceGeneratorParameter.Kind.toString(kind);
        this.type = type;
        this.typeSystem = typeSystem;
    }

    /**
     * Copy.
     *
     * @param parameter parameter to copy
     */
    Parameter(XMLResourceParameter parameter) {
        // Copies through the accessors, so access and kind each make a round trip from enum to
        // string and back.
        this(parameter.name(), parameter.aliasing(), parameter.kind(), parameter.access(), parameter.type(), parameter.typeSystem());
    }

    @Override
    public ParameterAccess access() {
        return ParameterAccess.value(access);
    }

    @Override
    public String aliasing() {
        return aliasing;
    }

    @Override
    public ResourceGeneratorParameter.Kind kind() {
        return ResourceGeneratorParameter.Kind.value(source);
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public String type() {
        return type;
    }

    @Override
    public ResourceParameter.TypeSystem typeSystem() {
        return typeSystem;
    }

    /**
     * Null-safe equality: two nulls are equal, a null and a non-null are not, and otherwise the
     * first value's equals decides.
     */
    private static boolean _equals(Object obj1, Object obj2) {
        if (null == obj1) { return null == obj2; }
        return obj1.equals(obj2);
    }

    private static int _hashCode(Object... values) {
        // Uses Arrays.hashCode over the varargs array, so the order of the arguments changes the
        // result and null entries count as zero.
        return Arrays.hashCode(values);
    }

    /**
     * Mutable and unsynchronized. Every setter returns this for chaining, and build may be called
     * more than once, each call producing a new Parameter.
     */
    static class Builder implements XMLResourceParameter.Builder {
        private ParameterAccess access;
        private String aliasing;
        private ResourceGeneratorParameter.Kind kind;
        private String type;
        private ResourceParameter.TypeSystem typeSystem;
        private String name;

        Builder() {
        }

        /**
         * Seeds kind, aliasing, access, type and name from an existing parameter.
         */
        Builder(XMLResourceParameter existing) {
            this();
            this.kind = existing.kind();
            this.aliasing = existing.aliasing();
            this.access = existing.access();
            this.type = existing.type();
            this.name = existing.name();
        }

        @Override
        public Builder access(ParameterAccess access) {
            this.access = access;
            return this;
        }

        @Override
        public Builder aliasing(String aliasing) {
            this.aliasing = aliasing;
            return this;
        }

        @Override
        public XMLResourceParameter build() {
            return new Parameter(name, aliasing, kind, access, type, typeSystem);
        }

        /**
         * Compares the builder's pending values with the accessor results of any
         * XMLResourceParameter, one field at a time through _equals. For example, a builder
         * holding a null access differs from a Parameter it built, because that Parameter reports
         * IN.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) { return true; }
            if (obj == null) { return false; }
            if (!(obj instanceof XMLResourceParameter)) { return false; }
            else {
                XMLResourceParameter other = (XMLResourceParameter)obj;
                if (!Parameter._equals(this.kind, other.kind())) { return false; }
                if (!Parameter._equals(this.aliasing, other.aliasing())) { return false; }
                if (!Parameter._equals(this.access, other.access())) { return false; }
                if (!Parameter._equals(this.type, other.type())) { return false; }
                if (!Parameter._equals(this.typeSystem, other.typeSystem())) { return false; }
                if (!Parameter._equals(this.name, other.name())) { return false; }
                return true;
            }
        }

        /**
         * Hashes the same six values that equals compares, in a fixed order.
         */
        @Override
        public int hashCode() {
            int result = Parameter._hashCode(this.kind, this.aliasing, this.access, this.type, this.typeSystem, this.name);
            return result;
        }

        @Override
        public Builder kind(ResourceGeneratorParameter.Kind kind) {
            this.kind = kind;
            return this;
        }

        @Override
        public Builder typeSystem(ResourceParameter.TypeSystem typeSystem) {
            this.typeSystem = typeSystem;
            return this;
        }

        @Override
        public Builder name(String name) {
            this.name = name;
            return this;
        }

        /**
         * Prints the pending values, with nulls shown as the text null.
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("XMLResourceParameterImpl [");
            builder.append("kind=");
            builder.append(this.kind);
            builder.append(",aliasing=");
            builder.append(this.aliasing);
            builder.append(",access=");
            builder.append(this.access);
            builder.append(",type=");
            builder.append(this.type);
            builder.append(",typeSystem=");
            builder.append(this.typeSystem);
            builder.append(",name=");
            builder.append(this.name);
            builder.append("]");
            return builder.toString();
        }

        @Override
        public Builder type(String type) {
            this.type = type;
            return this;
        }

    }

}
