/*
 * Rebuilds a DatabaseProvider from a stored ConnectionReference. It reads the subtype first to
 * find the creator, then walks every pair in the reference. Secure pairs and creator-flagged
 * strings are decrypted with the ReferenceWorker found in the env map. Path properties are
 * resolved against env "Location.Root", and everything else is copied as a plain property. All
 * values go into a DatabaseProvider.Builder, which builds the provider at the end.
 */
package oracle.dbtools.connections.db;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;

import oracle.dbtools.connections.ConnectionFactory;
import oracle.dbtools.connections.ConnectionReference;
import oracle.dbtools.connections.ReferencePair;
import oracle.dbtools.connections.StorageException;
import oracle.dbtools.connections.StringReferencePair;
import oracle.dbtools.connections.security.ReferenceWorker;
import oracle.dbtools.connections.security.SecureReferencePair;

/** A factory for creating DatabaseProvider objects from stored references.
 */
public class DatabaseProviderStorageFactory implements ConnectionFactory<DatabaseProvider> {
    /**
     * Returned by getConnectionType.
     */
    public final static String TYPE = "jdbc";

    /** Extract the reference worker from the environment.
     * 
     * @param encryption Ignored
     * @param env The environment map
     * @return The reference worker (null if the environment has none)
     */
    private static ReferenceWorker getReferenceWorker(boolean encryption, Map<String, ? extends Object> env) {
        ReferenceWorker retval = null;
        if (env != null) {
            // Any object under the key that is not a ReferenceWorker is ignored, giving null as if
            // no worker were present.
            Object worker = env.get(ReferenceWorker.KEY);
            if (worker instanceof ReferenceWorker) {
                retval = (ReferenceWorker) worker;
            }
        }
        return retval;
    }

    @Override
    public Class<DatabaseProvider> getConnectionClass() {
        return DatabaseProvider.class;
    }

    @Override
    public String getConnectionType() {
        return TYPE;
    }

    @Override
    public DatabaseProvider createObject(String name, ConnectionReference ref, Map<String, ?> env) throws StorageException {
        String connectionName;
        // An empty name is treated as no name, so the provider is built with a null name and
        // decryption is keyed by null.
        if (name != null && name.length() > 0 ) {
        	connectionName = name;
        } else {
        	connectionName = null;
        }
        DatabaseProvider.Builder builder = DatabaseProvider.builder(connectionName);
        ReferenceWorker<?> encryptionWorker = getReferenceWorker(true, env);
        builder.worker(encryptionWorker);
        ReferencePair typeAddr = ref.get(DatabaseProvider.SUBTYPE_CLASS_REFTYPE);
        // The subtype is also seen again during the loop below, where it is simply set a second
        // time.
        String subtype = typeAddr==null ? null : (String) typeAddr.getValue();
        builder.property(DatabaseProvider.SUBTYPE_CLASS_REFTYPE, subtype);
        ConnectionCreator cc;
        try {
            // For an unknown subtype cc stays null, so no plain string is decrypted or treated as
            // a path. Secure pairs are still decrypted.
            cc = DatabaseProvider.getCreator(subtype);
        } catch (SQLException sqe) {
            cc = null;
        }
        // Relative path values are resolved against this root
        URI root = env == null ? null : (URI) env.get("Location.Root");
        Iterator<ReferencePair> iter = ref.iterator();
        while (iter.hasNext()) {
            ReferencePair next = iter.next();
            String refName = next.getKey();
            if (next instanceof StringReferencePair) {
                StringReferencePair stringRef = (StringReferencePair) next;
                String refValue = stringRef.getValue();
                if (cc != null && cc.shouldEncrypt(refName)) {
                    SecureReferencePair<char[]> secRef = SecureReferencePair.convertToSecureReference(stringRef);
                    builder.credential(refName, encryptionWorker.decrypt(secRef, connectionName));
                } else if (cc != null && cc.isPath(refName)) {
                    String pathString = refValue;
                    Path filePath;
                    URI path;
                    try {
                        // A relative value such as "wallet/dir" parses as a relative URI. Resolved
                        // against a root of "file:/home/x/", it becomes "file:/home/x/wallet/dir".
                        path = new URI(refValue);
                    } catch (URISyntaxException e) {
                        // see if it is just a path
                        filePath = Paths.get(pathString);
                        // Path.toUri always returns an absolute URI, so resolving it against the
                        // root below leaves it unchanged.
                        path = filePath.toUri();
                    }
                    URI resolved = root != null ? root.resolve(path) : path;
                    pathString = resolved.toString();
                    builder.property(refName, pathString);
                } else {
                    builder.property(refName, refValue);
                }
            } else if (next instanceof SecureReferencePair) {
                builder.credential(refName, encryptionWorker.decrypt((SecureReferencePair) next, connectionName));
            } else {
                // Any pair that is neither a string pair nor a secure pair is logged and left out
                // of the provider.
                DatabaseProviderHelper.getLogger().warning(connectionName + ": invalid value for property " + refName);
            }
        }
        return builder.build();
    }
}
