package oracle.dbtools.raptor.newscriptrunner.util.help;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;

/**
 * A builder of {@code HelpContainer}s that are based on {@code ResourceBundle}s.
 */
public class HelpBundleBuilder {

    private final String bundleName;
    private Locale locale;
    private ClassLoader classLoader;

    /**
     * Construtor.
     * @param bundleName the base name of the {@code ResourceBundle} to use.
     */
    public HelpBundleBuilder(String bundleName) {
        this.bundleName = bundleName;
    }

    /**
     * Sets the {@code Locale} to be used as part of the {@code ResourceBundle} lookup. If set to
     * {@code null}, which is the default, the {@code Locale} of the {@code Environment} given at
     * lookup is used.
     * @param locale a {@code Locale} to be part of the key to the {@code ResourceBundle}.
     * @return this.
     */
    public HelpBundleBuilder locale(Locale locale) {
        this.locale = locale;
        return this;
    }

    /**
     * Sets the {@code ClassLoader} for the {@code ResourceBundle}.
     * @param classLoader the classloader to be used to find the {@code ResourceBundle}.
     * @return this.
     */
     public HelpBundleBuilder classLoader(ClassLoader classLoader) {
         this.classLoader = classLoader;
         return this;
     }


    /**
     * Creates an immutable {@code HelpContainer}.
     * @return a new {@code HelpContainer}
     */
    public HelpContainer build() {
        return new HelpContainerImpl(this);
    }


    // -------------------------------------------------------------------------
    // private classes
    // -------------------------------------------------------------------------

    private static class HelpContainerImpl implements HelpContainer {

        private final String bundleName;
        private final Locale givenLocale;
        private final ClassLoader classLoader;


        public HelpContainerImpl(HelpBundleBuilder builder) {
            bundleName = builder.bundleName;
            givenLocale = builder.locale;
            classLoader = builder.classLoader;
        }

        @Override
        public String getContainerName() {
            return bundleName;
        }

        @Override
        public Optional<String> get(String key, Environment environment) {
            // A locale set on the builder always wins over the locale of the environment passed at
            // lookup time.
            Locale locale;
            if(givenLocale == null) {
                locale = environment.getLocale();
            }
            else {
                locale = givenLocale;
            }

            // The bundle is looked up on every call, not cached here, so a different environment
            // locale can give a different bundle.
            ResourceBundle resourceBundle = getResourceBundle(locale);
            if(resourceBundle != null && resourceBundle.containsKey(key)) {
                return Optional.of(resourceBundle.getString(key));
            }
            else {
                return Optional.empty();
            }
        }

        private ResourceBundle getResourceBundle(Locale locale) {

            try {
                if (classLoader != null) {
                    return ResourceBundle.getBundle(bundleName, locale, classLoader);
                } else {
                    return ResourceBundle.getBundle(bundleName, locale);
                }
            }
            catch (MissingResourceException ex) {
                // A missing bundle is logged and treated as having no keys, so lookup falls
                // through to later containers instead of failing.
                Logger.getLogger(getClass().getName()).severe(ex.getMessage());
                return null;
            }
        }
    }

}
