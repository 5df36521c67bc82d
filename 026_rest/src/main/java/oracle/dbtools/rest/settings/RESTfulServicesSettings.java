/*
 * Declares RESTful Services configuration settings, each a private static ConfigurationSetting
 * with a localized description, published under the public key constant named in its @Named
 * annotation. The pre-hook setting has only a description, while the public properties URL is
 * marked global.
 */
package oracle.dbtools.rest.settings;

import jakarta.inject.Named;

import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.rest.RestServicesMessages;

/**
 * Static settings for RESTful Services product.
 */

@Provides
public abstract class RESTfulServicesSettings {
    
    public static final String REST_PRE_HOOK = "procedure.rest.preHook";
    
    public static final String STATIC_XML_MODULES_ENABLED = "restXMLModules.active";
    
    @Named(REST_PRE_HOOK) private static final ConfigurationSetting _REST_PRE_HOOK = ConfigurationSetting.setting().description(RestServicesMessages.from("DESCRIP_REST_PREHOOK")).build();
        
    public static final String PUBLIC_PROPERTIES_URL = "public.properties.url";
    @Named(PUBLIC_PROPERTIES_URL) private static final ConfigurationSetting _PUBLIC_PROPERTIES_URL = ConfigurationSetting.setting().description(RestServicesMessages.from("DESCRIP_PUBLIC_PROPERTIES_URL")).global(true).build();
        
    /**
     * Defaults to true, is marked global, and is built through modify() on the defaulted setting.
     */
    @Named(STATIC_XML_MODULES_ENABLED) private static final ConfigurationSetting _STATIC_XML_MODULES_ENABLED =
            ConfigurationSetting.setting(true, RestServicesMessages.from("DESCRIP_STATIC_XML_MODULES_ENABLED")).modify().global(true)
                    .build();
    
}
