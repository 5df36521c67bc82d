/*
 * Runs the delete command. Each statement in deletes, or in the passed data list when that field
 * is absent, must carry a q filter and a limit of 0 or 1, and is run through runDelete. Errors
 * raised by runDelete are recorded in the reply at the statement's position; ordered mode stops at
 * the first one. Two or more statements outside an open transaction run in a local transaction,
 * which is committed at the end and rolled back if an error escapes the loop. A missing collection
 * yields a count of 0 without error.
 */
package oracle.ml;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;

import oracle.soda.OracleDocument;

import org.bson.BsonDocument;
import org.bson.BsonInvalidOperationException;
import org.bson.BsonValue;

class MongoCmdDelete extends MongoCmd {

    /**
     * Per-request state, set during executeCmd and cleared by reset so the instance can be reused.
     */
    String dbName, collName;  
    BsonValue hint;
    List<BsonDocument> documents;
  
    public MongoCmdDelete(MongoContext context) {
      super(context);
    }
    
    public MongoCmdDelete() {}
    
    /* --------------------------------------------------------------< MongoCmd >---*/

    @Override
    void reset() {
      super.reset();
      
      dbName = null;
      collName = null;
      documents = null;
      hint = null;
    }
    
    @Override
    protected String getCommandName(int subType) {
      return "delete";
    }

    /* -------------------------------------------------------------< Execution >--- */
    
    @Override
    public void getCommandInfo(MongoContext.HelpBuilder bldr) {
      bldr.addText(MongoMessage.HLP_DELETE.get());
      bldr.startExample();
      bldr.addArgument(getCommandName(), "<collection name>");
      bldr.addArgument("ordered", "<boolean>", true);
      bldr.addArgument("deletes", "[<delete>, ...]", false);
      bldr.endExample();
      bldr.addText("\n\nDelete:");
      bldr.startExample();
      bldr.addArgument("q", "{filter specification}", false);
      bldr.addArgument("limit", "<0 or 1>", false);
      bldr.endExample();
    }

    @Override
    public MongoCmdDelete copy(MongoContext ctx) {
      return new MongoCmdDelete(ctx);
    }

    @Override
    public void executeCmd(String dbname, BsonDocument cmd, List<BsonDocument> data) throws MongoSodaException {
      boolean ordered = true;
      int numDeleted = 0;
      BsonDocument body = response.initBody();
      
      this.dbName = dbname;
      boolean transaction = false;
        
      // We're in try because BsonInvalidOperation can be thrown if the command received by the 
      // driver isn't a correctly formatted Mongo bson command.
      try {
            this.collName = getStringValue(cmd, commandName, true);

            MongoAccessLog.RequestLog writer = ctx.getRequestLog();
            writer.write("db", dbName);
            writer.write("coll", collName);

            sodaHandler = mgr.getHandler(dbName);
            // Permission bit 4 is checked before the collection is looked up.
            checkPermission(collName, 4L);
            // A missing collection is not an error: the reply reports n = 0 with errors cleared.
            if (!sodaHandler.setCollection(collName, commandName)) {
                ctx.clearErrors();
                returnCount(body, 0);
                return;
            }

            ordered = getBooleanDefaulted(cmd, "ordered", true);

            documents = getDocuments(cmd, "deletes", true);
            if (documents == null) documents = data;
            if (documents == null)
                throw buildException(MongoMessage.RR_MISSING_ARGUMENT, "deletes", commandName);
            if (documents.size() == 0)
                throw buildException(MongoMessage.RR_EMPTY_ARGUMENT, "deletes", commandName);

            int ndocs = documents.size();
            // A single statement, or one inside an existing transaction, runs without a local
            // transaction.
            if (!ctx.isInTransaction() && ndocs >= 2) 
            {
                sodaHandler.startTransaction();
                transaction = true;
            }

            for (int pos = 0; pos < ndocs; pos++) {
                BsonDocument bdoc = documents.get(pos);
                BsonDocument filter = getDocumentField(bdoc, "q", true);
                this.hint = bdoc.get("hint");
                // -1 marks a missing limit. 0 deletes every match and 1 deletes at most one; for
                // example, limit 2 fails with RR_INVALID_VALUE. These checks sit outside the inner
                // try, so they abort the whole command and roll back.
                int limit = BsonJsonUtils.getNumAsInt32(bdoc, "limit", -1, true);
                BsonDocument collation = getDocumentField(bdoc, "collation", false);
                // If the client passed in a collation, throw an error unless it is supported.
                if (collation != null && !checkCollation(collation)) {
                    throw buildException(MongoMessage.RR_NOT_SUPPORT_OPTION, commandName, "collation");
                }

                if (limit == -1)
                    throw buildException(MongoMessage.RR_MISSING_ARGUMENT, "limit", "deletes");
                boolean removeOne;
                if (limit == 0)
                    removeOne = false;
                else if (limit == 1)
                    removeOne = true;
                else
                    throw buildException(MongoMessage.RR_INVALID_VALUE, Integer.toString(limit), "limit");

                try {
                    // Only runDelete errors are recorded per statement; with ordered false the
                    // remaining statements still run, and the transaction is still committed.
                    numDeleted += runDelete(filter, removeOne, ordered, hint);
                } catch (MongoSodaException e) {
                    if (log.isLoggable(Level.WARNING))
                        log.warning(e.getMessage());
                    addError(body, pos, e);
                    if (ordered)
                        break;
                }
            }
        } catch (MongoSodaException mse) {
            if (transaction) 
            {
                sodaHandler.endTransaction(false);      // rollback transaction
            }
            throw mse;
        } catch (BsonInvalidOperationException boe) {
            // Malformed BSON or an invalid delete statement rolls back the local transaction;
            // per-statement errors are still committed.
            if (transaction) 
            {
                sodaHandler.endTransaction(false);      // rollback transaction
            }
            throw new MongoSodaException(boe);
        }
        if (transaction) 
        {
            sodaHandler.endTransaction(true);           // commit transaction
        }

        ctx.clearErrors();
        ctx.logAttr("n", numDeleted);
        returnCount(body, numDeleted);
    }

    private int runDelete(BsonDocument filter, boolean removeOne, boolean stopOnError, BsonValue hint) throws MongoSodaException
    {
        OracleDocument ofilter = null;
        String soid = null;
        MongoCursor cursor;
        boolean singleIdKeyFilter = false;

        // Duality view or material column collections: an empty filter is dropped so every
        // document matches, and other filters are rewritten and converted. With limit 1, one
        // matching document is locked and its key joins the filter, so only that document is
        // deleted.
        if (sodaHandler.isCollectionDualvBasedOrMatColumn())
        {
            if (filter != null)
            {
                if (filter.isEmpty())
                {
                    filter = null;
                }
                else if (filter.size() == 1 && (BsonJsonUtils.extractKey(filter) != null))
                {
                    singleIdKeyFilter = true;
                }
            }
            if (filter != null)
            {
                filter = ctx.decode(filter);
                filter = MongoSodaFilter.rewrite(ctx.decode(filter), false, 
                                                 sodaHandler.isCollectionDualityViewBased(), 
                                                 sodaHandler.getDbMajorVersion(), 
                                                 sodaHandler.getCompatible());
                ofilter = sodaHandler.convertBsonToDocument(filter, (BsonValue) null, false);
            }

            if (ofilter == null && singleIdKeyFilter)
            {
                // Single id key filter so we are deleting a single document.
                // This is efficient for deleteDocuments.
            }
            else if (removeOne)
            {
                //  must use lockDocuments to ensure that only one document is deleted
                cursor = sodaHandler.lockDocuments(null, ofilter, null, 0, 1, true, hint);
                if (cursor == null)
                    throw buildException(MongoMessage.RR_OPERATION_FAILED, "lockDocuments", commandName);

                BsonDocument oldDoc = cursor.next();

                if (oldDoc != null)
                {
                    soid = cursor.getLastKey();
                }

                try
                {
                    cursor.close();
                }
                catch (IOException e)
                {
                    throw new MongoSodaException(e);
                }

                // No document matched, so nothing is deleted and the statement counts 0.
                if (oldDoc == null)
                {
                    return 0;
                }
            }
            return sodaHandler.deleteDocuments(ofilter, soid, hint);
        }

        // A single-field filter that yields a key is replaced by that key alone, which allows a
        // direct delete by key.
        if (filter != null) {
            if (filter.isEmpty())
                filter = null;
            else if (filter.size() == 1)
                soid = BsonJsonUtils.extractKey(filter);
            if (soid != null)
                filter = null;
        }
        if (filter != null) {
            filter = ctx.decode(filter);
            // A key found inside a larger filter is kept alongside the rewritten filter to narrow
            // the delete.
            BsonValue keyVal = BsonJsonUtils.getKeyFromFilter(filter);
            if (keyVal != null) soid = BsonJsonUtils.getKeyAsString(keyVal);
            if (!filter.isEmpty()) {
                filter = MongoSodaFilter.rewrite(ctx.decode(filter), true, false, sodaHandler.getDbMajorVersion(), sodaHandler.getCompatible());
                ofilter = sodaHandler.convertBsonToDocument(filter, (BsonValue) null, false);
            }
        }
        // Without limit 1, or with only a key, no locking is needed: a key alone deletes that one
        // document, and otherwise the delete runs on filter and key. For example, q {} with limit
        // 0 deletes every document, while q {} with limit 1 takes the else branch and locks one
        // document first.
        if (ofilter == null && soid != null || !removeOne) {
            if (soid != null && ofilter == null)
                return sodaHandler.deleteDocument(soid);
        }
        else {
            //  must use lockDocuments to ensure that only one document is deleted
            cursor = sodaHandler.lockDocuments(soid, ofilter, null, 0, 1, true, hint);
            if (cursor == null)
                throw buildException(MongoMessage.RR_OPERATION_FAILED, "lockDocuments", commandName);

            BsonDocument oldDoc = cursor.next();
            try { 
                cursor.close();
            }
            catch (IOException e)
            {
                throw new MongoSodaException(e);
            }
            if (oldDoc == null)
                return 0;
            else
                soid = BsonJsonUtils.extractKey(oldDoc);
        }
        return sodaHandler.deleteDocuments(ofilter, soid, hint);
    }
}
