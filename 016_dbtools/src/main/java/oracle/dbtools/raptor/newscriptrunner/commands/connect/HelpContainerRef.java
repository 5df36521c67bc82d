/*
 * Wraps a help source so that equal sources can be merged in a set before any help is loaded. A
 * bundle ref derives a Help bundle from a named object's package and builds it on the first get();
 * a pure ref holds a ready container.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connect;

import java.util.Objects;

import oracle.dbtools.raptor.newscriptrunner.util.help.HelpBundleBuilder;
import oracle.dbtools.raptor.newscriptrunner.util.help.HelpContainer;

public abstract class HelpContainerRef {
    
    public abstract HelpContainer get();
    
    /**
     * Two objects from the same package give equal refs, so that package's bundle is built once
     * per cache.
     */
    public static HelpContainerRef create(NamedObject source) {
        return new BundleContainerRef(source);
    }
    
    public static HelpContainerRef create(HelpContainer helpContainer) {
        return new PureContainerRef(helpContainer);
    }
    
    private static class BundleContainerRef extends HelpContainerRef {
        
        private final NamedObject source;
        
        private HelpContainer helpContainer;
        
        private BundleContainerRef(NamedObject source) {
            this.source = source;
        }

        /**
         * Builds the package's Help bundle with the source class's loader on the first call, then
         * returns the same container.
         */
        @Override
        public HelpContainer get() {
            if (helpContainer == null) {
                helpContainer = new HelpBundleBuilder(source.getClass().getPackageName() + ".Help")
                        .classLoader(source.getClass().getClassLoader()).build();
            }
            return helpContainer;
        }

        /**
         * Hash and equality use only the source class's package name, the same input the bundle is
         * built from.
         */
        @Override
        public int hashCode() {
            int hash = 7;
            hash = 31 * hash + Objects.hashCode(this.source.getClass().getPackageName());
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final BundleContainerRef other = (BundleContainerRef) obj;
            return this.source.getClass().getPackageName().equals(other.source.getClass().getPackageName());
        }
    }
    
    private static class PureContainerRef extends HelpContainerRef {

        private final HelpContainer helpContainer;
        
        private PureContainerRef(HelpContainer helpContainer) {
            this.helpContainer = helpContainer;
        }
        
        @Override
        public HelpContainer get() {
            return helpContainer;
        }

        @Override
        public int hashCode() {
            int hash = 7;
            hash = 97 * hash + Objects.hashCode(this.helpContainer);
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final PureContainerRef other = (PureContainerRef) obj;
            // Compares by identity, so two distinct containers stay separate refs even if they are
            // equal.
            return this.helpContainer == other.helpContainer;
        }
    }

    /**
     * A private constructor limits subclasses to the two nested ones.
     */
    private HelpContainerRef() {
    }
    
}
