/*
 * Wraps a storage manager that autosaves every change, loaded from one Location, with a reference
 * worker chosen by whether the key is present; getStorage serves the subclass's type.
 */
package oracle.dbtools.connections;

import oracle.dbtools.connections.security.ReferenceWorker;
import oracle.dbtools.core.secrets.TextSecret;

public abstract class StorageWrapper {
	private final StorageManager mgr;
	private final ReferenceWorker worker;
	
	protected final ReferenceWorker createReferenceWorker(TextSecret key) {
		ReferenceWorker worker;
		if (key.isPresent()) {
			worker = ReferenceWorker.createDefaultWorker(key);
		} else {
			worker = ReferenceWorker.createNullWorker();
		}
		return worker;
	}

	protected StorageWrapper(Location loc, TextSecret key) throws StorageException {
		// The worker is built first because it goes into the manager's environment under
		// ReferenceWorker.KEY.
		worker = createReferenceWorker(key);
		
		mgr = StorageManager.builder().location(loc).autosave(true).addEnvValue(ReferenceWorker.KEY, worker).build();
	}
	
	public final ReferenceWorker getWorker(){
		return worker;
	}

	protected abstract String getType();
	
	public final <T> Storage<T> getStorage(){
		return mgr.<T>getStorage(getType());
	}

}
