/*
 * Runs the interactive console dialogue that gathers settings for running or configuring the
 * standalone web server, and returns them as an immutable map of setting names to values. A caller
 * gets an instance through the nested Builder, which supplies the command options, and then calls
 * standaloneInstallPrompts. That call first asks whether to proceed. On the first option it goes
 * on to ask for the protocol, port, certificate details and the APEX static images folder. The
 * defaults offered at each prompt come from the global configuration under the "config" option
 * when one is given, and the ports fall back to the built-in setting defaults. Typed file and
 * folder paths are checked and resolved to real paths where possible; when a check fails, a
 * warning is logged and the typed text is kept as the value.
 */
package oracle.dbtools.standalone;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Optional;

import oracle.dbtools.cmdline.Prompt;
import oracle.dbtools.cmdline.io.CommandConsole;
import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.secrets.Secrets;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.Maps;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.PathURIs;
import oracle.dbtools.common.version.Version;
import oracle.dbtools.conf.fs.LocalConfiguration;
import oracle.dbtools.entrypoint.SystemState;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Holds one console and one set of command options for the whole dialogue, so the prompt methods
 * share that console and must be called one after another.
 */
public class StandaloneInstallPrompts {
    private final CommandConsole console;
    private final Log log;
    private final SystemState system;
    private final PathURIs pathUris;
    /**
     * Command options keyed by name, such as "config", "config-only", "installer" and
     * "apex.release"; never null after Builder.build, which substitutes an empty map.
     */
    private final Map<String, String> cmdOptions;

    /**
     * CHOICE_STANDALONE_MODE and CHOICE_HTTP both equal "1", and CHOICE_HTTPS and
     * CHOICE_PROVIDED_SSL_CERT both equal "2"; each is compared only with the answer to its own
     * prompt, whose options are listed in that order in the prompt definitions below.
     */
    private final static String CHOICE_STANDALONE_MODE = "1";
    private final static String CHOICE_HTTP = "1";
    private final static String CHOICE_HTTPS = "2";
    private final static String CHOICE_PROVIDED_SSL_CERT = "2";
    private final static String CONFIG_ONLY = "config-only";
    /**
     * Static images context path set by promptApex for every installer other than "adb".
     */
    private static final String DEFAULT_APEX_IMAGE_CONTEXT= "/i";
    /**
     * Joined onto the "config" folder by getDocRoot.
     */
    private final static String DEFAULT_DOC_ROOT = "global/doc_root";
    /**
     * Setting key written by the config-only prompt, in the way STANDALONE_MODE_PROMPT writes
     * "standalone.mode".
     */
    private final static String STANDALONE_CONFIG = "standalone.config";
    
    /**
     * Upper bound checked by promptPortNumber; the lower bound is 1, so 0 and negative numbers are
     * rejected.
     */
    private final static int MAX_PORT_NUMBER = 65535; 

    /**
     * Private, so instances come only from Builder; path URIs are resolved against the file system
     * supplied by SystemState rather than the default one.
     */
    private StandaloneInstallPrompts(SystemState system, Log log, Map<String, String> cmdOptions) {
        this.system = system;
        this.console = CommandConsole.using(Secrets.getInstance(), system.console());
        this.log = log;
        this.cmdOptions = cmdOptions;
        pathUris = PathURIs.using(system.fileSystem());
    }

    /**
     * Runs the whole dialogue and returns the gathered settings, or an empty map when the user
     * chooses to exit.
     */
    public Map<String, String> standaloneInstallPrompts() throws Exception {
        try {
            return promptStandalone();
        } catch (Exception e) {
            // The stack trace goes to standard error, and the same exception is then rethrown
            // unchanged to the caller.
            e.printStackTrace();
            throw e;
        }
    } 
    
    /**
     * Prompt APEX.
     */
    public Map<String, String> promptApex(Configuration globalSettings) throws IOException {
        String installerType = getCommandOptions().get("installer");
        // Boolean.parseBoolean ignores case and turns null or any other text into false.
        boolean configOnly = Boolean.parseBoolean(getCommandOptions().get("config-only"));
        String  apexPubUser = getCommandOptions().get("user.name.apex.publicuser");
        String apexRelease = getCommandOptions().get("apex.release");
        // Null when there are no global settings or the path is unset; shown as the default of the
        // images prompt.
        String defaultApexImagesLoc = getDefaultValue(globalSettings, "standalone.static.path");
        String apexImagePrefix  = getCommandOptions().get("apex.image.prefix");

        // Prompt for the static images folder when only configuring, or when an
        // APEX release is given and either the APEX public user is APEX_PUBLIC_USER
        // or this is an ADB install whose image prefix is not a http(s) URL.
        boolean prompt = false;
        if (configOnly) {
            prompt = true;
        } else if (!NullOrEmpty.nullOrEmpty(apexRelease)) {
            // Example: with apex.release set and the user "APEX_PUBLIC_USER", the prompt is shown;
            // with apex.release set, installer "adb" and a prefix starting with "HTTPS" (case is
            // ignored), no prompt is shown and an empty map is returned.
            if ("APEX_PUBLIC_USER".equals(apexPubUser)) {
                prompt = true;
            } else if ("adb".equals(installerType) &&
                       (apexImagePrefix == null || !apexImagePrefix.toLowerCase().startsWith("http"))) {
                prompt = true;
            }
        }
        
        if (prompt) {
            // An empty answer is accepted here and leads to the empty map at the end, so the
            // images folder can be skipped.
            String apexFolderValue = APEX_IMAGES_PROMPT.allowEmptyValuePrompt(console, defaultApexImagesLoc);
            if (!NullOrEmpty.nullOrEmpty(apexFolderValue)) {
                ImmutableMap.Builder<String, String> apexMap = Immutables.maps().builder();
                // true requires a directory; if the check fails, the typed value is stored as it
                // stands after a warning has been logged.
                Path apexImagesFldr = validatePath(apexFolderValue, "APEX_IMAGES_FOLDER", true);
                if (apexImagesFldr != null) {
                    apexMap.add("standalone.static.path", apexImagesFldr.toString());
                } else {
                    apexMap.add("standalone.static.path", apexFolderValue);
                }
                
                // For "adb", the context path comes only from a non-empty prefix that does not
                // start with http, and otherwise none is set; every other installer gets "/i".
                if ("adb".equals(installerType)) {
                    if (!NullOrEmpty.nullOrEmpty(apexImagePrefix) && !apexImagePrefix.toLowerCase().startsWith("http")) {
                        // if we have an APEX prefix, put into context path
                        apexMap.add("standalone.static.context.path", apexImagePrefix);
                    }
                } else {
                    apexMap.add("standalone.static.context.path", DEFAULT_APEX_IMAGE_CONTEXT);
                }
                return apexMap.build();
            }
        }

        // Reached when no prompt was needed or when the answer was empty.
        return Maps.empty();
    }

    /**
     * Prompt HTTP port #.
     */
    public Map<String, String> promptHttpPort(Configuration globalSettings) throws IOException {
        // The configured port wins; otherwise the registered setting's default is used, cast to
        // Integer and turned into text.
        String defaultHttpPort = getDefaultValue(globalSettings, "standalone.http.port");
        if (NullOrEmpty.nullOrEmpty(defaultHttpPort)) {
            Integer port = (Integer) (((ConfigurationSetting)StandaloneSettings.settings().get("standalone.http.port")).defaultValue());            
            defaultHttpPort = port.toString();        
        }

        // Blocks until a port from 1 to 65535 is typed.
        String httpPort = promptPortNumber(HTTP_PORT_PROMPT, defaultHttpPort);

        return Immutables.maps().builder().add("standalone.http.port", httpPort).build();
    }
    
    /**
     * Prompt HTTPS port #.
     */
    public Map<String, String> promptHttpsPort(Configuration globalSettings) throws IOException {
        // Same default lookup as promptHttpPort, but for the HTTPS port setting.
        String defaultHttpsPort = getDefaultValue(globalSettings, "standalone.https.port");
        if (NullOrEmpty.nullOrEmpty(defaultHttpsPort)) {
            Integer port = (Integer) (((ConfigurationSetting)StandaloneSettings.settings().get("standalone.https.port")).defaultValue());            
            defaultHttpsPort = port.toString();        
        }
        
        String httpsPort = promptPortNumber(HTTPS_PORT_PROMPT, defaultHttpsPort);
        return Immutables.maps().builder().add("standalone.https.port", httpsPort).build();
    }

    /**
     * Prompt HTTPS host name.
     */
    public Map<String, String> promptHttpsHostName(Configuration globalSettings) throws IOException {
        // The default is null when there are no global settings or the host is not configured.
        String defaultHostName = getDefaultValue(globalSettings, "standalone.https.host");        
        String httpsHostName = SSL_HOSTNAME_PROMPT.prompt(console, defaultHostName);
        return Immutables.maps().builder().add("standalone.https.host", httpsHostName).build();
    }

    /*
     * Prompt protocol (http v. https + cert (if https)).
     * Return String key is property name; Value is property value.
     */
    public Map<String, String> promptProtocolCert(Configuration globalSettings) throws IOException {
        ImmutableMap.Builder<String, String> settings = Immutables.maps().builder();
      
        String choice;
        choice = PROTOCOL_PROMPT.prompt(console);

        // Answer "1" adds only the HTTP port, and "2" adds the HTTPS port and then the certificate
        // settings; any other answer yields an empty map.
        if (CHOICE_HTTP.equals(choice)) {
             Map<String, String> httpPortMap = promptHttpPort(globalSettings); 
             settings.add(httpPortMap);
        } 
        else if (CHOICE_HTTPS.equals(choice)) {
            // Use HTTPS protocol; prompts for HTTPS port #.
            Map<String, String> httpsPortMap = promptHttpsPort(globalSettings); 
            settings.add(httpsPortMap);
            
            // Since HTTPS chosen, prompt for SSL certificate.
            Map<String, String> sslCertMap = promptSSLCertificate(globalSettings);
            settings.add(sslCertMap);
        }
        return settings.build();
    }

    /**
     * Prompt SSL certificate (self signed v. provided).
     */
    public Map<String, String> promptSSLCertificate(Configuration globalSettings) throws IOException {
        ImmutableMap.Builder<String, String> sslCertMap = Immutables.maps().builder();
        // Only "2" (own certificate) asks for the certificate file and then the key file; every
        // other answer, including self-signed, asks only for the host name.
        String choice = SSL_CERTIFICATE_PROMPT.prompt(console);
        
        // Prompt user for location of provided SSL certificate and key.
        if (CHOICE_PROVIDED_SSL_CERT.equals(choice)) {
            Map<String, String> certFileMap = promptSSLCertificateFile(globalSettings);
            sslCertMap.add(certFileMap);
            Map<String, String> certKeyFileMap= promptSSLCertificateKeyFile(globalSettings);
            sslCertMap.add(certKeyFileMap);
        } else {
            // Prompt user for SSL certificate host name.
            Map<String, String> sslHostNameMap = promptHttpsHostName(globalSettings);
            sslCertMap.add(sslHostNameMap);
        }        
        return sslCertMap.build();
    }
    
    /**
     * Prompt for SSL certificate file path name.
     */
    public Map<String, String> promptSSLCertificateFile(Configuration globalSettings) throws IOException { 
        ImmutableMap.Builder<String, String> sslCertMap = Immutables.maps().builder();        
        String defaultSslCertPath = getDefaultValue(globalSettings, "standalone.https.cert");
        // On Windows the stored default is converted from "/c:/..." form before it is offered.
        String defaultSslCertVal = checkPath(defaultSslCertPath);
        // First prompt is for certificate file.
        String sslCertValue = SSL_CERT_PATH_PROMPT.prompt(console, defaultSslCertVal);
        // false means the file only has to be readable; if the check fails, the raw text is stored
        // so the setting is still written.
        Path sslCertPath = validatePath(sslCertValue, "SSL_CERT", false);
        if (sslCertPath != null) {
            sslCertMap.add("standalone.https.cert", sslCertPath.toString() );
        } else {
            sslCertMap.add( "standalone.https.cert", sslCertValue );
        }       
        return sslCertMap.build();    
    }
    
    /**
     * Prompt for SSL certificate key file path name.
     */
    public Map<String, String> promptSSLCertificateKeyFile(Configuration globalSettings) throws IOException {
        ImmutableMap.Builder<String, String> sslCertMap = Immutables.maps().builder();        
        String defaultSslCertPathKey = getDefaultValue(globalSettings, "standalone.https.cert.key");
        // Same Windows conversion as for the certificate default.
        String defaultSslCertPathKeyVal = checkPath(defaultSslCertPathKey);
        // Second prompt is for certificate key file.
        String sslCertKeyValue = SSL_CERT_KEY_PATH_PROMPT.prompt(console, defaultSslCertPathKeyVal);
        // Checked as a readable file, with the same fall back to the typed text.
        Path sslCertKeyPath = validatePath(sslCertKeyValue, "SSL_CERT_KEY", false);
        if (sslCertKeyPath != null) {
            sslCertMap.add("standalone.https.cert.key", sslCertKeyPath.toString());
        } else {
            sslCertMap.add("standalone.https.cert.key", sslCertKeyValue);
        }
        return sslCertMap.build();
    }

    /**
     * 
     * Prompt standalone: 1) run standalone; 2) exit.
     */
    private Map<String, String> promptStandalone() throws Exception {
        ImmutableMap.Builder<String, String> settings = Immutables.maps().builder();
        String choice = CHOICE_STANDALONE_MODE;     // Default choice is standalone
        Map<String, String> standalonMap = null;
        
        // configOnly decides which proceed-or-exit prompt is shown; getOptionSettings turns the
        // answer into that prompt's key with "true" or "false".
        boolean configOnly = Boolean.parseBoolean(getCommandOptions().get("config-only"));
        if (configOnly) {
            // Only prompt for configure standalone v. exit.
            choice = STANDALONE_CONFIG_ONLY_PROMPT.prompt(console);
            standalonMap = STANDALONE_CONFIG_ONLY_PROMPT.getOptionSettings(choice);
        } else {
            // Prompt for run standalone v. exit.
            choice = STANDALONE_MODE_PROMPT.prompt(console);
            standalonMap = STANDALONE_MODE_PROMPT.getOptionSettings(choice);
        }
        settings.add(standalonMap);
            
        // Any answer other than "1" returns the empty map below, so the option setting added above
        // is not returned either.
        if (CHOICE_STANDALONE_MODE.equals(choice)) {
            // Null when no "config" option was given, so every later default lookup yields null.
            Configuration globalSettings = getGlobalSettings();


            // Prompt for protocol (HTTP or HTTPS + SSL certificate info (if needed)).
            Map<String, String> protocolCertMap =  promptProtocolCert(globalSettings);

            // Prompt for APEX static images folder.
            Map<String, String> apexMap = promptApex(globalSettings);
            // The keys gathered by the protocol and APEX prompts never overlap each other or the
            // mode key, so the order of the adds does not change the content.
            settings.add(protocolCertMap).add(apexMap);

            
            // Add base-path for standalone mode (use configured value, default from product abbreviation) 
            String configuredContextPath = getDefaultValue(globalSettings, "standalone.context.path");
            // Only a missing setting triggers the default; an abbreviation "abc" would give
            // "/abc".
            if (configuredContextPath == null) {
                String contextPath = "/" + Version.INSTANCE.getProductAbbreviation();
                settings.add("standalone.context.path", contextPath);
            }
            
            // Add doc-root for standalone mode (use configured value, default from the configuration folder)
            String configuredDocRoot = getDefaultValue(globalSettings, "standalone.doc.root");
            if (configuredDocRoot == null) {
                String docRoot = getDocRoot(globalSettings);
                // docRoot is null only when no "config" option exists, and then no doc root
                // setting is added.
                if (docRoot != null) {
                    settings.add("standalone.doc.root", docRoot);
                }
            }
            return settings.build();
        }
        
        return Maps.empty();
    }

    /**
     * Joins the config folder with "global/doc_root": "/opt/conf" gives
     * "/opt/conf/global/doc_root". An existing folder is returned as its real path, and a missing
     * one as the plain joined path.
     */
    private String getDocRoot(Configuration globalSettings) throws IOException {
        String config = getCommandOptions().get("config");
        if (config != null) {
            // Use global doc_root configuration dir if exists
            Path configPath = Paths.get(config);
            Path docRootPath = configPath.resolve(DEFAULT_DOC_ROOT);
            if (Files.exists(docRootPath)) {
                try {
                    return docRootPath.toRealPath().toString();
                } catch (IOException e) {
                    log.fine(e);
                    return docRootPath.toString();
                }
            }
            return docRootPath.toString();
        }
        return null;
    }

    private Configuration getGlobalSettings() throws IOException {
        String configLoc = getCommandOptions().get("config");
        // An empty "config" value is treated like an absent one, so no configuration is loaded.
        if (NullOrEmpty.nullOrEmpty(configLoc)) {
            return null;
        }
        Path configPath = Paths.get(configLoc);
        Configuration globalSettings = new LocalConfiguration(log, configPath);
        return globalSettings;
    }

    /**
     * Returns null both when there are no global settings and when the key is unset; callers test
     * for null to apply their own defaults.
     */
    private String getDefaultValue(Configuration globalSettings, String settingKey) {
        String defaultValue = null;
        if (globalSettings != null) {
            defaultValue = globalSettings.get(settingKey);
        }
        return defaultValue;
    }
 
    /**
     * Loops with no limit on attempts: "8443" is accepted, "0" and "70000" fail the range check,
     * and "80a" fails parsing, each printing ERR_PORT_NUMBER and asking again. The text is
     * returned as typed, so "08080" is stored as "08080", not "8080".
     */
    private String promptPortNumber(Prompt portPrompt, String defaultValue) throws IOException {
        String portValue = null;
 
        boolean valid = false;
 
        while ( ! valid ) {
            portValue = portPrompt.prompt(console, defaultValue);
             
            try {
                int portNumber = Integer.parseInt(portValue);     
                if (portNumber <= 0 || portNumber > MAX_PORT_NUMBER) {
                    console.println(StandaloneMessages.from("ERR_PORT_NUMBER"));
                    // continue skips setting valid, so the loop asks again.
                    continue;
                }
                valid = true;
            }
            catch ( NumberFormatException e ) {
                // Parse failures are also logged as warnings; out-of-range numbers are only
                // printed.
                log.warning(e.getLocalizedMessage());
                console.println(StandaloneMessages.from("ERR_PORT_NUMBER"));
            }
        }
        
        return portValue;
    }
    
    private Map<String, String> getCommandOptions() {
        return this.cmdOptions;
    }
    
    /**
     * Returns the real path of an existing directory (checkFolder true) or of a readable file
     * (false); otherwise it logs a warning naming the reason and the setting, and returns null.
     */
    private Path validatePath(String pathStr, String name, boolean checkFolder) throws IOException {
        if ( pathStr == null ) {
            return null;
        }
        String pathStrVal = checkPath(pathStr);
        Path path = system.getPath(pathStrVal);
        URI uri = path.toUri();
        String msgKey = null;
        // The string is mapped to a URI and through PathURIs onto the system's file system; an
        // empty Optional falls through to the not-exist message.
        Optional<Path> optPath = pathUris.of(uri);
        
        if (optPath.isPresent()) {
            Path absPath = optPath.get().toAbsolutePath().normalize(); 
            if (Files.exists(absPath)) {
                // toRealPath resolves links and can throw IOException, which reaches the caller
                // instead of producing null.
                Path realPath = absPath.toRealPath();
                if (checkFolder) {
                    if (Files.isDirectory(realPath)) {
                        return realPath;
                    }
                    msgKey = "ERR_PATH_NOT_DIR"; 
                } else {
                    if (Files.isReadable(realPath)) {
                        return realPath;
                    }
                    msgKey = "ERR_FILE_NOT_READABLE";
                }
            }
        }

        // msgKey is still null when the path could not be mapped or does not exist.
        if (msgKey == null) {
            msgKey = "ERR_PATH_INVALID_NOT_EXIST";
        }
        log.warning(StandaloneMessages.format(msgKey, name, pathStr));
        return null;
    }
    
    /**
     * if OS is windows, then we check for a path name that starts with /c:/- if found we return that path
     * as c:/... otherwise the path itself is returned
     */
    private String checkPath(String path) {
        if (NullOrEmpty.nullOrEmpty(path)) {
            return path;
        }
        // Windows is recognised by a backslash separator; without a file system the conversion is
        // skipped.
        boolean onWindows = system.fileSystem()==null? false : "\\".equals(system.fileSystem().getSeparator());
        if (onWindows && hasSlashDriveLetter(path) ) {
            // Example: "/c:/certs/a.pem" becomes "c:/certs/a.pem"; on other systems the text is
            // returned unchanged.
            return path.substring(1);
        }
        return path;
    }
    
    private boolean hasSlashDriveLetter(String path) {
        if (path.length()<4) {
            return false;
        }
        // True only for a slash, a letter, a colon and a slash at the start: "/d:/x" matches,
        // while "/1:/x" does not, and "/c:" fails the length check.
        if (path.charAt(0) == '/' && path.charAt(2) == ':' && path.charAt(3) == '/' && Character.isLetter(path.charAt(1))) return true;
        return false;
        
    }
    
    
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////// PROMPT MESSAGES  /////////////////////////////////////////////
    //////////////////////// (listed here in the order they are displayed) ////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////

    // Run as a standalone web server; exit
    private final static Prompt STANDALONE_MODE_PROMPT = Prompt.builder()
            .headingInstruction(StandaloneMessages.from("PROMPT_STANDALONE_MODE"))
            .addOption(StandaloneMessages.from("OPTION_START_STANDALONE"),
                       new String[] { "standalone.mode", "true" })
            .addOption(StandaloneMessages.from("OPTION_EXIT"),
                       new String[] { "standalone.mode", "false" }).build();

    // Configure standalone; exit
    private final static Prompt STANDALONE_CONFIG_ONLY_PROMPT = Prompt.builder()
            .headingInstruction(StandaloneMessages.from("PROMPT_STANDALONE_CONFIG_ONLY"))
            .addOption(StandaloneMessages.from("OPTION_CONFIGURE_STANDALONE"),
                       new String[] { STANDALONE_CONFIG, "true" })
            .addOption(StandaloneMessages.from("OPTION_EXIT"),
                       new String[] { STANDALONE_CONFIG, "false" }).build();

    // 1) HTTP; 2) HTTPS;
    private final static Prompt PROTOCOL_PROMPT = Prompt.builder()
            .headingInstruction(StandaloneMessages.from("PROMPT_PROTOCOL"))
            .addOption(StandaloneMessages.from("OPTION_HTTP"))
            .addOption(StandaloneMessages.from("OPTION_HTTPS")).build();
    
    /**
     * Passed to promptPortNumber by promptHttpPort together with the resolved default.
     */
    private final static Prompt HTTP_PORT_PROMPT = Prompt.builder()
            .instruction(StandaloneMessages.from("PROMPT_HTTP_PORT")).build();

    /**
     * Passed to promptPortNumber by promptHttpsPort, with the same range check as HTTP.
     */
    private final static Prompt HTTPS_PORT_PROMPT = Prompt.builder()
            .instruction(StandaloneMessages.from("PROMPT_HTTPS_PORT")).build();
 
    // 1) self-signed; 2) my certificate
    private final static Prompt SSL_CERTIFICATE_PROMPT = Prompt.builder()
            .headingInstruction(StandaloneMessages.from("PROMPT_CERTIFICATE_TYPE"))
            .addOption(StandaloneMessages.from("OPTION_SELF_SIGNED_CERT"))
            .addOption(StandaloneMessages.from("OPTION_MY_SSL_CERT")).build();

    /**
     * Asked first, before the key prompt, when the user supplies their own certificate.
     */
    private final static Prompt SSL_CERT_PATH_PROMPT = Prompt.builder()
            .instruction(StandaloneMessages.from("PROMPT_SSL_CERT")).build();

    /**
     * Asked right after the certificate path.
     */
    private final static Prompt SSL_CERT_KEY_PATH_PROMPT = Prompt.builder()
            .instruction(StandaloneMessages.from("PROMPT_SSL_CERT_KEY")).build();

    /**
     * Asked for every certificate answer other than "2".
     */
    private final static Prompt SSL_HOSTNAME_PROMPT = Prompt.builder()
            .instruction(StandaloneMessages.from("PROMPT_SSL_HOST")).build();

    /**
     * Shown through allowEmptyValuePrompt, the only prompt here whose empty answer is accepted.
     */
    private final static Prompt APEX_IMAGES_PROMPT = Prompt.builder()
            .instruction(StandaloneMessages.from("PROMPT_APEX_IMAGES")).build();

    /**
     * Returns a builder bound to the given system state and log; call defaultValues before build
     * to supply the command options.
     */
    public static Builder builder(SystemState system, Log log) throws IOException {
        return new Builder(system, log);
    }

    public static class Builder {
        /**
         * Becomes the instance's command options, read for keys such as "config" and "installer".
         */
        private Map<String, String> defaultSettings;
        private final Log log;
        private final SystemState system;

        Builder(SystemState system, Log log) {
            this.system = system;
            this.log = log;
        }

        /**
         * Builds a new instance of {@code StandaloneInstallPrompts}.
         * 
         * @return the new instance
         */
        public StandaloneInstallPrompts build() {
            // Without a defaultValues call the map is empty, so every option lookup returns null
            // and the built-in defaults apply.
            if (defaultSettings == null) {
                defaultSettings = Maps.empty();
            }

            return new StandaloneInstallPrompts(system, log, defaultSettings);
        }

        public Builder defaultValues(Map<String, String> defaultSettings) {
            // Stored as the command options of the instance built next; returns this for chaining.
            this.defaultSettings = defaultSettings;
            return this;
        }
    }

}
