/*
 * Handles Oracle stored functions for the shared PL/SQL storage object handler by supplying the
 * FUNCTION type, its logger, and how a FunctionOracle is built from a DBObject and its source
 * text. generate defers to the inherited generate and stamps whatever model object it returns.
 */
package oracle.dbtools.crest.imports.metadata.oracle;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import oracle.dbtools.crest.imports.metadata.AbstractDBMExtractionHandler;
import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.model.design.storage.oracle.FunctionOracle;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.UserOracle;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.dbtools.crest.util.logging.Logger;

public class MOHFunctionOracle extends MOHPlSqlStorageObjectOracle<FunctionOracle> {

    public static final String OBJECT_TYPE = "FUNCTION";

    private static final Logger LOGGER = new Logger(MOHFunctionOracle.class);

    public MOHFunctionOracle(AbstractDBMExtractionHandler dbmeHandler) {
        super(dbmeHandler);
    }

    public MOHFunctionOracle(AbstractDBMExtractionHandler dbmeHandler, boolean dbaUser) {
        super(dbmeHandler, dbaUser);
    }

    @Override
    public Logger getLogger() {
        return LOGGER;
    }

    /**
     * @see oracle.dbtools.crest.imports.metadata.AbstractMOHandler#getType()
     */
    @Override
    public String getType() {
        return OBJECT_TYPE;
    }

    @Override
    protected FunctionOracle generate(PreparedStatement statement, DBObject dbObject,
            ImportLogger importLog) throws SQLException {
        // A null result means no function was built, so nothing is stamped.
        FunctionOracle functionOracle = super.generate(statement, dbObject, importLog);
        if (functionOracle != null) {
            stampModelObject(functionOracle, dbObject);
        }
        return functionOracle;
    }

    @Override
    public FunctionOracle generateObject(StorageDesignOracle storageDesignOracle, DBObject dbObject,
            String source) {
        FunctionOracle functionOracle = (FunctionOracle) storageDesignOracle.getFunctionSet()
                .createElement(null);
        // The owner is found by the DBObject's schema name among the users already in the storage
        // design.
        UserOracle user = (UserOracle) storageDesignOracle.getUserSet().getByName(dbObject.getSchema());
        functionOracle.setOwner(user);
        functionOracle.setName(dbObject.getName());
        // The prefix turns fetched source such as FUNCTION f RETURN NUMBER ... into a complete
        // CREATE OR REPLACE statement.
        functionOracle.setSource("CREATE OR REPLACE " + source);
        stampModelObject(functionOracle, dbObject);
        return functionOracle;
    }
}
