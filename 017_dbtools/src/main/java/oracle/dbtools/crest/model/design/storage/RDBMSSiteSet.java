/*
 * Builds the fixed list of database sites, one for each supported storage design kind, and finds a
 * site by type name. Each site's type carries the constructor of its storage design class, so
 * RelationalDesign.setSelectedRDBMSSite can build the matching storage design from the site alone.
 */
package oracle.dbtools.crest.model.design.storage;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.StorageDesignOraclev10g;
import oracle.dbtools.crest.model.design.storage.oracle.v11g.StorageDesignOraclev11g;
import oracle.dbtools.crest.model.design.storage.oracle.v12c.StorageDesignOraclev12c;
import oracle.dbtools.crest.model.design.storage.oracle.v12cr2.StorageDesignOraclev12cR2;
import oracle.dbtools.crest.model.design.storage.oracle.v20c.StorageDesignOraclev20c;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.StorageDesignOraclev9i;

/**
 * The database sites a design can target, one per supported database type.
 */
public class RDBMSSiteSet extends DesignObject {

	private final List<RDBMSSite> sites = new ArrayList<RDBMSSite>();

	public RDBMSSiteSet(DesignObject owner) {
		super(owner);
		// Sites are added in this order, which is also the search order of get. Each type name
		// comes from the RDBMS_TYPE constant of a storage design class, and the constructor
		// reference becomes the factory of that type.
		sites.add(new RDBMSSite(this, new RDBMSType(StorageDesignOraclev9i.RDBMS_TYPE, StorageDesignOraclev9i::new)));
		sites.add(new RDBMSSite(this, new RDBMSType(StorageDesignOraclev10g.RDBMS_TYPE, StorageDesignOraclev10g::new)));
		sites.add(new RDBMSSite(this, new RDBMSType(StorageDesignOraclev11g.RDBMS_TYPE, StorageDesignOraclev11g::new)));
		sites.add(new RDBMSSite(this, new RDBMSType(StorageDesignOraclev12c.RDBMS_TYPE, StorageDesignOraclev12c::new)));
		sites.add(new RDBMSSite(this, new RDBMSType(StorageDesignOraclev12cR2.RDBMS_TYPE, StorageDesignOraclev12cR2::new)));
		sites.add(new RDBMSSite(this, new RDBMSType(StorageDesignOraclev20c.RDBMS_TYPE, StorageDesignOraclev20c::new)));
	}

	/** Site for the database type name, or null. */
	public RDBMSSite get(String rdbmsType) {
		for (RDBMSSite s : sites) {
			// The comparison is exact and case-sensitive, and the first site whose type name
			// equals the argument wins.
			if (s.getRDBMSType().getName().equals(rdbmsType)) {
				return s;
			}
		}
		return null;
	}
}
