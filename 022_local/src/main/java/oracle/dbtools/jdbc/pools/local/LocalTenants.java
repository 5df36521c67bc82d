/*
 * Maps request host names to JDBC pool locators for a local pools folder. `from` scans the pools
 * folder one level deep and feeds each qualifying pool folder to the Builder, which either records
 * the pool's host names or, for a templated default pool with a hosts_servicename file in the
 * config folder, loads that file's host-to-service-name mapping instead. The constructor turns
 * whichever source was collected into one lowercase-lookup table, and `locator` reads it. `load`
 * later rechecks the hosts_servicename file's modification time so hosts added after startup can
 * still resolve to a service locator.
 */
package oracle.dbtools.jdbc.pools.local;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import oracle.dbtools.common.util.Files;
import oracle.dbtools.conf.ConfigurationContext;
import oracle.dbtools.conf.wallets.Wallets;
import oracle.dbtools.jdbc.pools.JDBCPoolLocator;
import oracle.dbtools.jdbc.pools.JDBCPoolMessages;
import oracle.dbtools.jdbc.pools.JDBCServiceLocator;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.conf.HostContext;
import oracle.dbtools.plugin.api.logging.Log;

public class LocalTenants {
    
    private final LocalPathMappings pathMappings;
    /**
     * Insertion-ordered host-to-locator table; `locator` lowercases the query, so an entry is
     * found only if its key was stored in lowercase.
     */
    private final Map<String, JDBCPoolLocator> byHost;
    private final Set<JDBCPoolLocator> invalidPoolLocators;
    private final Log log;
    /**
     * Modification time of the hosts_servicename file when this object was built, or
     * FILE_NOT_EXIST (-1) when the hostnames path was used; `load` compares the current time
     * against it to decide whether anything changed.
     */
    private final long fileLastModified;
    private static final String DEFAULT_FOLDER = "default";
    
    LocalTenants(Log log, Map<Hostnames, JDBCPoolLocator> mappings, LocalPathMappings pathMappings, 
                LocalHostsToServiceName  localHostsToServiceName){
        this.log = log;
        Map<String, JDBCPoolLocator> byHost = new LinkedHashMap<>();
        Set<JDBCPoolLocator> invalidPoolLocators = new HashSet<>();
        long fileLastModified = FILE_NOT_EXIST;

        // When a service-name mapping was collected it wins outright, and the per-pool hostnames
        // mappings are not consulted at all.
        if(localHostsToServiceName != null) {
            Map<String, String> hostsServiceNameMap = localHostsToServiceName.mapping();
            LocalPoolLocator defaultLocator = localHostsToServiceName.defaultPoolLocator();
            fileLastModified = localHostsToServiceName.lastModfiedTime();
            for(Map.Entry<String, String> entry: hostsServiceNameMap.entrySet()){
                String host = entry.getKey();
                String serviceName = entry.getValue();
                // Each host gets its own HostContext carrying the source file path and the
                // modification time read at build time.
                HostContext hostContext = HostContextImpl.of(host, localHostsToServiceName.path(), localHostsToServiceName.lastModfiedTime());
                JDBCServiceLocator serviceLocator = JDBCServiceLocator.of(defaultLocator, serviceName, hostContext);
                byHost.put(host, serviceLocator);
            }
        }else{
            for(Map.Entry<Hostnames, JDBCPoolLocator> entry: mappings.entrySet()){
                Hostnames hosts = entry.getKey();
                JDBCPoolLocator locator = entry.getValue();
                //for machted host name.
                for(String host: hosts.hosts()){
                    // A host listed by two pools is dropped and both pools go into the invalid
                    // set. For example, if pool A lists x and y and pool B lists x, then x is
                    // removed, A and B are marked invalid, and y still maps to A.
                    if(byHost.containsKey(host)) {
                        // remove previous
                        JDBCPoolLocator existingLocator = byHost.remove(host);
                        invalidPoolLocators.add(existingLocator);
                        invalidPoolLocators.add(locator);
                        this.log.warning(
                                "The pools named: " + locator.id() + " and " + existingLocator.id() + ", contain duplicated entry: " + host + " in hosnames file and will be ignored");
                    }
                    else {
                        byHost.put(host, locator);
                    }
                }
            }
        }
        
        this.byHost = byHost;
        this.pathMappings = pathMappings;
        this.invalidPoolLocators = invalidPoolLocators;
        this.fileLastModified = fileLastModified;
    }
    
    /**
     * A null host yields null; otherwise the lookup is case-insensitive because the query is
     * lowercased.
     */
    public JDBCPoolLocator locator(final String host) {
        if (host == null) {
            return null;
        }
        return this.byHost.get(host.toLowerCase());
    }
    
    public LocalPathMappings pathMappings() {
        return pathMappings;
    }
    
    /**
     * Callers receive the set the constructor filled, not a copy.
     */
    public Set<JDBCPoolLocator> getInvalidPoolLocators() {
        return invalidPoolLocators;
    }


    /**
     * @param configFolder  the cofig folder that may contains or will contain templated pool subfolder.
     * @param host   the host name for the templated pool
     * @param defaultLocator  the deault pool locator for the templated pool
     * @return a JDBCPoolLocator contains JDBCServiceLocator for the host if 1) the templated pool exit , or 2)
     * user added the host to the hosts_servicename file and reloadd the file. Returns null if templated pool
     * does not exist or does not contains the host in the hosts_servicename file.
     *
     */
    public JDBCPoolLocator load(Path configFolder, String host, JDBCPoolLocator defaultLocator) {
        // Any missing argument means no service locator can be built, so null is returned.
        if(configFolder == null || host == null || defaultLocator == null) {
            return null;
        }
        // The cast requires a LocalPoolLocator; any other JDBCPoolLocator type throws
        // ClassCastException here.
        LocalPoolLocator defaultPoolLocator = (LocalPoolLocator)defaultLocator;
        String hostname = host.toLowerCase();
        long lastModified = FILE_NOT_EXIST;
        // Only the pool named "default" qualifies, and only when it is templated
        // (db.serviceNameSuffix set) and conf.use.global.wallet parses as true; Boolean.valueOf
        // yields false for null or any text other than a case-insensitive "true". This mirrors
        // Builder.isTemplatedPool.
        if (DEFAULT_FOLDER.equals(defaultPoolLocator.name())){
            Configuration conf = defaultPoolLocator.conf();
            boolean isTemplated = conf.get("db.serviceNameSuffix") != null;
            boolean useGlobalWallet = Boolean.valueOf(conf.get("conf.use.global.wallet"));
            if(isTemplated && useGlobalWallet && LocalHostsToServiceName.hasHostServicenameFile(configFolder)) {
                Path hostsSrvcNamePath = LocalHostsToServiceName.hostsServiceNameFile(configFolder);
                // If the time cannot be read, lastModified stays -1, so the unchanged check below
                // fails and the file is parsed again.
                try {
                    lastModified = Files.lastModified(hostsSrvcNamePath);
                } catch (IOException e) {
                    log.fine(JDBCPoolMessages.format("HOSTS_SERVICENAME_LAST_MODIFIED_ERR", hostsSrvcNamePath,
                            e.getLocalizedMessage()));
                }
                log.fine("**** LocalTenants load(), hosts_servicename last modified time: origFileTime=" + fileLastModified
                		+ " lastModifiedTime=" + lastModified);
                // The cached answer is used only when a time was recorded at construction and the
                // file still reports it. For example, built at 1000 and still 1000, the call
                // returns the byHost entry, which is null for an unlisted host.
                if(fileLastModified != FILE_NOT_EXIST.longValue() && lastModified == fileLastModified){
                    // Nothing changed and no reloading needed. Returns the already loaded/updated tenant locator.
                   return byHost.get(host.toLowerCase());
                }
                // The file is parsed fresh on each call that reaches here. The result is not
                // stored back, so byHost and fileLastModified keep their construction values, and
                // every later call after a change parses the file again.
                LocalHostsToServiceName  localHostsServiceName = LocalHostsToServiceName.of(log, configFolder, defaultPoolLocator);
                Map<String, String> hostsServiceNameMap = localHostsServiceName.mapping();
                if(hostsServiceNameMap != null) {
                    String serviceName= hostsServiceNameMap.get(hostname);
                    if(serviceName != null) {
                        //for machted host name.
                        HostContext hostContext = HostContextImpl.of(host, hostsSrvcNamePath, lastModified);
                        JDBCServiceLocator serviceLocator = JDBCServiceLocator.of(defaultPoolLocator, serviceName, hostContext);
                        return serviceLocator;
                    }
                    else {
                      log.fine("**** load(), returns null, the service name is not found for: " + host + "=" + serviceName);
                    }
                }
           }
        }
        // else the serviceName was not loaded from the hosts_servicename file.
        return null;
    }

    @Override
    public String toString() {
        // Only the host table is shown; path mappings and invalid locators are left out.
        return "LocalTenants [byHost=" + byHost + "]";
    }

    /**
     * Sentinel for "no recorded modification time"; being a boxed Long, it is unboxed where
     * compared with primitive times.
     */
    private static final Long FILE_NOT_EXIST = -1L;

    static Builder builder(Log log, final ConfigurationContext configurationContext, final Wallets wallets,
            final LocalResourceModules localModules) {
        return new Builder(log, configurationContext, wallets, localModules);
    }
    
    /**
     * Returns null when the dependencies have no pools folder. Pool folders are added in the
     * stream's encounter order, and the stream is closed by try-with-resources.
     */
    static LocalTenants from(final LocalDependencies deps, final LocalPathMappings localPathMappings)
            throws IOException {
        final Log log = deps.log();
        final Path poolsFolder = deps.poolsFolder();
        if (poolsFolder != null) {
            final Builder b = builder(deps.log(), deps.configurationContext(), deps.wallets(), deps.localModules());
            try (Stream<Path> matches = java.nio.file.Files.find(poolsFolder, 1, LocalTenants::isTenantedPoolFolder)) {
                matches.forEachOrdered(f -> {
                    try {
                        b.add(f);
                    } catch (IOException e) {
                        // Never throws
                        log.warning(e);
                    }
                });
                // A null argument leaves the builder's path mappings unset, so the built object
                // reports null.
                if (localPathMappings != null) {
                    b.pathMappings(localPathMappings);
                }
                return b.build();
            }
        } 
        return null;
    }

    /**
     * A directory qualifies if it is a pool folder that has host names, or if it is the "default"
     * pool folder and a hosts_servicename file exists two levels up, in the parent of the pools
     * folder.
     */
    private static boolean isTenantedPoolFolder(final Path entry, final BasicFileAttributes attributes) {
        if (attributes.isDirectory() && LocalPoolLocator.isPoolFolder(entry)) {
            if (Hostnames.hasHostnames(entry)) {
                return true;
            }
            else if (DEFAULT_FOLDER.equals(entry.getFileName().toString())
                     && LocalHostsToServiceName.hasHostServicenameFile(entry.getParent().getParent())) {
                // hosts_servicename file exists in the config folder
                return true;
            }
        }
        return false;
    }

    static class Builder {
        private final ConfigurationContext configurationContext;
        private final LocalResourceModules localModules;
        private final Log log;
        /**
         * Keyed by host-name set; putIfAbsent keeps the first locator added for an equal key.
         */
        private final Map<Hostnames, JDBCPoolLocator> mappings;
        private final Wallets wallets;
        private LocalPathMappings pathMappings;
        /**
         * Set only when a templated default pool is seen with a hosts_servicename file; once set,
         * build makes the constructor ignore mappings entirely.
         */
        private LocalHostsToServiceName hostsServiceNameMap;

        private Builder(Log log, final ConfigurationContext configurationContext, final Wallets wallets,
                final LocalResourceModules localModules) {
            this.log = log;
            this.configurationContext = configurationContext;
            this.wallets = wallets;
            this.localModules = localModules;
            this.mappings = new LinkedHashMap<>();
        }
        
        public Builder pathMappings(final LocalPathMappings pathMappings) {
            this.pathMappings = pathMappings;
            return this;
        }

        /**
         * Folders that are not pool folders are skipped. An IOException while building the locator
         * or reading host names is logged as severe and the folder is skipped, so the method
         * returns the builder instead of throwing.
         */
        public Builder add(final Path poolFolder) throws IOException {
            try {
                LocalPoolLocator locator = new LocalPoolLocator(configurationContext, wallets, localModules, poolFolder);
                if (!locator.isPoolFolder()) {
                    return this;
                }
                // A templated default pool contributes its service-name mapping instead of a
                // host-name entry, and its host names are never read.
                if (isTemplatedPool(locator) && LocalHostsToServiceName.hasHostServicenameFile(configurationContext.folder())){
                    hostsServiceNameMap = LocalHostsToServiceName.of(log, configurationContext.folder(), locator);
                    return this;
                }
                final Hostnames hosts = Hostnames.read(poolFolder);
                return add(hosts, locator);
            } catch (IOException e) {
               log.severe("Error while attempting to read: " + poolFolder.toAbsolutePath().toString());
               log.severe(e);
               return this;
           }
        }

        public Builder add(final Hostnames hosts, final JDBCPoolLocator locator) {
            this.mappings.putIfAbsent(hosts, locator);
            return this;
        }
        
        public LocalTenants build() {
            return new LocalTenants(log, mappings, pathMappings, hostsServiceNameMap);
        }

        /**
         * Same test as in `load`: the pool must be named "default", have db.serviceNameSuffix set,
         * and have conf.use.global.wallet true. Changing one check without the other would make
         * startup and reload disagree.
         */
        private boolean isTemplatedPool(LocalPoolLocator locator) {
            boolean retval =  false;
            if(locator.isPoolFolder() && locator.name().equals(DEFAULT_FOLDER)) {
                Configuration conf = locator.conf();
                boolean isTemplated = conf.get("db.serviceNameSuffix") != null;
                boolean useGlobalWallet = Boolean.valueOf(conf.get("conf.use.global.wallet"));
                retval = isTemplated && useGlobalWallet;
            }
            return retval;
        }
    }


}
