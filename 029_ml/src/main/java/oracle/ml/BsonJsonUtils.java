/*
 * Converts, compares and matches BSON values for code that handles documents, command fields and
 * query filters in MongoDB style. The key helpers read and write the "_id" field. They turn hex
 * strings into Object IDs or UUID binaries, turn keys back into strings, and can pull an equality
 * key out of a filter, rewriting that filter in place. compareTo orders any two values by first
 * ranking their types through the cmpOrder table and then comparing within a rank, and match
 * builds an in-memory filter evaluator on top of it. BsonComparator applies a sort specification
 * with its own rank-based ordering. Apart from BsonComparator instances, all state is constant
 * tables built at class load.
 */
package oracle.ml;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import oracle.json.util.ByteArray;

import org.bson.BsonArray;
import org.bson.BsonBinary;
import org.bson.BsonBinarySubType;
import org.bson.BsonBoolean;
import org.bson.BsonDateTime;
import org.bson.BsonDecimal128;
import org.bson.BsonDocument;
import org.bson.BsonDouble;
import org.bson.BsonInt32;
import org.bson.BsonInt64;
import org.bson.BsonNull;
import org.bson.BsonNumber;
import org.bson.BsonObjectId;
import org.bson.BsonString;
import org.bson.BsonType;
import org.bson.BsonValue;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

/**
 * A collection of BSON utilities.
 */
public final class BsonJsonUtils {

    /**
     * No instances are made; every member is static.
     */
    private BsonJsonUtils() {
    }

    /*
     * Converts a BSON number to a BigDecimal. Doubles use their shortest
     * decimal representation, and decimal zeros (positive or negative) map to
     * BigDecimal.ZERO.
     */
    public static BigDecimal valueToDecimal(BsonValue bval) {
        if (bval.isDouble()) {
            return BigDecimal.valueOf(bval.asDouble().doubleValue());
        }

        // Int32 and Int64 are widened to double and printed, so Int32 5 becomes the string "5.0"
        // and the result carries scale 1. Callers that need an integer form strip trailing zeros,
        // and BigDecimal.compareTo ignores the scale.
        if (!bval.isDecimal128()) {
            /* This handles BSON Int32 and Int64. */
            return new BigDecimal(String.valueOf(bval.asNumber().doubleValue()));
        }

        Decimal128 decval = bval.asDecimal128().getValue();

        // Both zeros are caught here because Decimal128.bigDecimalValue cannot express a negative
        // zero and throws ArithmeticException for it. Mapping both to ZERO lets -0 and 0 compare
        // as equal.
        if (decval.equals(Decimal128.POSITIVE_ZERO) ||
                decval.equals(Decimal128.NEGATIVE_ZERO)) {
            return BigDecimal.ZERO;
        }

        /*
         * Non-finite values (NaN, infinities) throw ArithmeticException here.
         */
        return decval.bigDecimalValue();
    }

    /**
     * {@oracle.method}
     * 
     * Stores a key given as a string into the "_id" field of the document. A
     * 24-character hex string becomes an Object ID, a 32-character hex string
     * becomes a binary UUID, and any other string is stored as a string.
     * 
     * @param doc  BSON document that must contain a new "_id" field
     * @param soid the key to be assigned to the "_id"
     * 
     * @return {@code true} if the key was stored, {@code false} if doc or
     *         soid is null
     */
    public static boolean insertKey(BsonDocument doc, String soid) {
        if (soid == null || doc == null) {
            return false;
        }

        // Example: a 24-character hex string (12 bytes doubled) becomes an ObjectId, and a
        // 32-character hex string (16 bytes) becomes a standard-subtype UUID. A 24-character
        // string with a non-hex letter falls to the string case, since it is not 32 long either.
        int slen = soid.length();
        /*
         * A hex string of 12 bytes is an Object ID, one of 16 bytes is a UUID.
         */
        if (slen != MONGO_ID_LENGTH * 2 || !ByteArray.isHex(soid)) {

            // The hex test is repeated because reaching this branch only tells that the length was
            // not 24 or that the string was not hex.
            if (slen != BINARY_UUID_SIZE * 2 || !ByteArray.isHex(soid)) {
                /*
                 * Other types of keys are simply stored as strings.
                 */
                doc.put(MONGO_ID_FIELD, new BsonString(soid));
                return true;
            }

            // hexToRaw turns the 32 hex digits into 16 bytes, which makeUUID tags with the
            // standard UUID subtype.
            BsonBinary ukey = makeUUID(ByteArray.hexToRaw(soid));
            doc.put(MONGO_ID_FIELD, ukey);
            return true;
        }

        /*
         * Come here if hex string was 12-bytes long; it is replaced with a
         * real Object ID.
         */
        ObjectId okey = new ObjectId(soid);
        // put replaces any "_id" value already in the document, so the key is always overwritten.
        doc.put(MONGO_ID_FIELD, new BsonObjectId(okey));
        return true;
    }

    /*
     * Transforms key to a String if it is of a numeric type, Object ID,
     * String or UUID.
     */
    static String getKeyAsString(BsonValue bkey) {
        // Null comes back for every type that cannot serve as a string key, so callers read null
        // as "no usable key" rather than as an error.
        BsonType vtype = bkey.getBsonType();

        switch (vtype) {
        case OBJECT_ID:
            return bkey.asObjectId().getValue().toHexString();

        case STRING:
            return bkey.asString().getValue();

        case INT32:
            return Integer.toString(bkey.asInt32().getValue());

        case INT64:
            return Long.toString(bkey.asInt64().getValue());

        case DOUBLE: {
            double d = bkey.asDouble().doubleValue();
            if (Double.isInfinite(d) || Double.isNaN(d)) {
                return null; // invalid key
            }
            /*
             * Only doubles without a fractional part are valid keys; they are
             * printed as plain integers without exponent.
             */
            BigDecimal bd = BigDecimal.valueOf(d).stripTrailingZeros();
            if (bd.scale() > 0) {
                return null; // invalid key
            }
            return bd.toPlainString();
        }

        case DECIMAL128:
            try {
                // Example: Decimal128 "4.00" strips to 4 and prints "4", and zeros become 0
                // through valueToDecimal. NaN or infinity throw ArithmeticException there, which
                // is turned into null below.
                BigDecimal dec128 = valueToDecimal(bkey).stripTrailingZeros();
                if (dec128.scale() > 0) {
                    return null; // invalid key
                }
                return dec128.toPlainString();
            } catch (ArithmeticException e) {
                return null;
            }

        case BINARY:
            BsonBinary bval = bkey.asBinary();
            // Only the standard UUID subtype yields a key, printed as 32 lowercase hex digits, the
            // same form insertKey turns back into a UUID binary. Legacy UUIDs and other binaries
            // give null.
            if (bval.getType() == BsonBinarySubType.UUID_STANDARD.getValue()) {
                return ByteArray.rawToLowerHex(bval.getData());
            }
            return null;

        case BOOLEAN:
        case DATE_TIME:
        case DOCUMENT:
        case ARRAY:
        default:
            return null; // invalid key
        }
    }

    /**
     * {@oracle.method}
     * 
     * Extracts key (represented as a String) from a BSON object. Only "simple
     * cases" are supported. Unconventional keys are only supported by running a
     * query.
     * 
     * @param doc the BSON document that may contain a key
     * 
     * @return the key as a string or {@code null} if input does not have a
     *         usable key.
     */
    public static String extractKey(BsonDocument doc) {
        // A missing document or a missing "_id" gives null, the same as an unusable key.
        if (doc == null || !doc.containsKey(MONGO_ID_FIELD)) {
            return null;
        }

        BsonValue bkey = doc.get(MONGO_ID_FIELD);
        // A document value is read as an operator expression: {"$eq": 5} yields the key "5", while
        // any other single operator such as {"$gt": 5} makes the "$eq" lookup return null, so no
        // key is found.
        if (bkey != null && bkey.isDocument()) {
            BsonDocument keyexpr = bkey.asDocument();

            /* Only a single operator expression is supported */
            if (keyexpr.size() != 1) {
                return null;
            }

            bkey = keyexpr.get("$eq"); /* fails if not equality filter */
        }

        return bkey != null ? getKeyAsString(bkey) : null;
    }

    /**
     * {@oracle.method}
     * 
     * Used to make sure that key is of a type that can be used inside the BSON
     * document as-is.
     * 
     * {@return BsonValue of the key or {@code null} if not a valid key}
     */
    public static BsonValue validKeyValue(BsonValue key, boolean dualityView) {

        // A null input is passed straight back, so callers see a missing key and an invalid key
        // the same way.
        if (key == null) {
            return key;
        }

        // With dualityView set, documents and binaries of any subtype are accepted before the
        // checks below, which would otherwise reject documents and non-UUID binaries.
        if (dualityView && (key.isDocument() || key.isBinary())) {
            return key;
        }

        /* Numbers, strings, dates, OIDs or booleans are always valid */
        if (key.isDecimal128() || key.isNumber() || key.isString() ||
                key.isDateTime() || key.isBoolean() || key.isObjectId()) {
            return key;
        }

        /* Only UUID binary keys are supported */
        if (key.isBinary()) {
            // Binary keys pass only with the standard or legacy UUID subtype. Any other subtype,
            // and every remaining type such as arrays, regular expressions or null, ends in null.
            byte sub = key.asBinary().getType();
            if (sub == BsonBinarySubType.UUID_STANDARD.getValue() ||
                    sub == BsonBinarySubType.UUID_LEGACY.getValue()) {
                return key;
            }
        }

        return null;
    }

    /**
     * {@oracle.method}
     * 
     * Extracts the values of a key from a BSON document.
     * 
     * @param doc the BSON document that may contain a key
     * 
     * @return BSON value of key; {@code null} if missing or not a valid key
     */
    public static BsonValue getKeyValue(BsonDocument doc, boolean dualityView) {
        // A null document leaves key null, which validKeyValue returns unchanged.
        BsonValue key = null;

        /* Extracts key value */
        if (doc != null) {
            key = doc.get(MONGO_ID_FIELD);
        }

        return validKeyValue(key, dualityView);
    }

    /**
     * {@oracle.method}
     * 
     * Removes "_id" field from filter document and if found, returns its value
     * as BsonValue.
     * 
     * @param doc the BSON filter for a query, possibly containing an "_id" key
     * 
     * @return the value of key in filter, {@code null} if no key or no filter
     */
    static BsonValue getKeyFromFilter(BsonDocument doc) {
        // The filter is changed in place: when a valid key is found its "_id" entry is removed,
        // and a top-level "$and" may be rewritten. Callers therefore get back a filter that no
        // longer holds the key condition.
        if (doc == null || doc.isEmpty()) {
            return null;
        }

        BsonValue key = doc.get(MONGO_ID_FIELD);
        if (key != null) {

            /* List of keys is not supported */
            if (key.isArray()) {
                return null;
            }

            /*
             * Value of "_id" inside a document must be a single "$eq"
             * expression containing a valid key type
             */
            if (key.isDocument()) {
                BsonDocument keyexpr = key.asDocument();

                /* Extra keys besides "$eq" are not supported */
                if (keyexpr.size() != 1) {
                    return null;
                }

                key = keyexpr.get("$eq"); /* fails if not equality filter */
            }

            /*
             * Value of key must be a boolean, number, (regular) string,
             * date-time, binary UUIDs or OID.
             */
            if (key != null) {
                // "_id" is removed only when its value passes validKeyValue. An invalid key such
                // as a regular expression or a non-UUID binary leaves the filter untouched, and
                // null is returned.
                key = validKeyValue(key, false);
                if (key != null) {
                    doc.remove(MONGO_ID_FIELD);
                }
            }

            return key;
        }

        /*
         * If top-level key did not contain the "_id" field and it is not an
         * "$and" operation, then no key field was provided.
         */
        if (!doc.getFirstKey().equals("$and")) {
            return null;
        }

        /*
         * Last, need to check if "_id" is one of the keys inside a top-level
         * "$and" array that contains filter elements.
         */
        BsonValue val = doc.get("$and");
        if (!val.isArray()) {
            return null;
        }

        BsonArray array = val.asArray();

        for (int i = 0; i < array.size(); i++) {

            /* Skip the element if it is not a filter document */
            val = array.get(i);
            if (!val.isDocument()) {
                continue;
            }

            BsonDocument subDoc = val.asDocument();

            /* Recursive search for key inside this filter */
            key = getKeyFromFilter(subDoc);

            /*
             * If key was found inside this filter, clean up the query array and
             * if it ends up containing only one element, whack the $and
             */
            if (key != null) {
                // Example: for {"$and": [{"_id": 7}, {"a": 2}]}, the recursion empties the first
                // element, so that element is dropped. One element remains, the filter becomes
                // {"a": 2}, and Int32 7 is returned. The method returns right after the removal,
                // so removing element i never skips a later element.
                if (subDoc.isEmpty()) {
                    array.remove(i);
                }

                if (array.size() == 1) {
                    val = array.get(0);
                    if (val.isDocument()) {
                        doc.remove("$and");
                        // putAll merges the remaining condition's fields into the top level,
                        // replacing any field of the same name already there.
                        doc.putAll(val.asDocument());
                    }
                }

                return key;
            }
        }

        /*
         * No key could be found inside this filter.
         */
        return null;
    }

    /**
     * Reads an optional integer option from a command document and returns defaultVal when the
     * field is absent. It throws MongoSodaException when the value has a non-numeric type, has a
     * fractional part, falls outside the int range, or is negative while positive is set. Zero
     * passes the positive check.
     */
    public static int getNumAsInt32(BsonDocument cmd, String key,
            int defaultVal, boolean positive)
            throws MongoSodaException {

        if (!cmd.containsKey(key)) {
            return defaultVal;
        }

        BsonValue val = cmd.get(key);
        int intVal;

        switch (val.getBsonType()) {
        case INT32:
            intVal = val.asInt32().getValue();
            break;

        case INT64:
            long lval = val.asInt64().getValue();
            // Example: Int64 3000000000 exceeds Integer.MAX_VALUE and is rejected here, before the
            // cast could wrap it to a negative int.
            if (lval > Integer.MAX_VALUE || lval < Integer.MIN_VALUE) {
                throw MongoSodaException.buildException(
                        MongoMessage.RR_INVALID_VALUE, Long.toString(lval),
                        key);
            }
            intVal = (int) lval;
            break;

        case DOUBLE:
            double dval = val.asDouble().getValue();
            // rint equals the value only for whole numbers, so 4.0 passes and 4.5 is rejected. NaN
            // also fails, since it never equals itself. Infinities pass this test but are caught
            // by the range check, because Math.round clamps them to the long limits.
            if (Math.rint(dval) != dval) {
                throw MongoSodaException.buildException(
                        MongoMessage.RR_INVALID_VALUE, Double.toString(dval),
                        key);
            }

            lval = Math.round(dval);
            if (lval > Integer.MAX_VALUE || lval < Integer.MIN_VALUE) {
                throw MongoSodaException.buildException(
                        MongoMessage.RR_INVALID_VALUE, Double.toString(dval),
                        key);
            }
            intVal = (int) lval;
            break;

        case DECIMAL128:
            try {
                BigDecimal bdval = valueToDecimal(val);
                // intValueExact throws ArithmeticException on any non-zero fraction or on int
                // overflow, and valueToDecimal throws it for NaN and infinities; each is reported
                // as an invalid value. Decimal "7.00" passes because its fraction is zero.
                intVal = bdval.intValueExact();
            } catch (ArithmeticException e) {
                throw MongoSodaException.buildException(
                        MongoMessage.RR_INVALID_VALUE, val.toString(), key);
            }
            break;

        /*
         * Other types (including null) will fail to be converted to integer.
         */
        default:
            throw MongoSodaException.buildException(
                    MongoMessage.RR_INVALID_TYPE, key,
                    val.getBsonType().toString());
        }

        if (positive) {
            /*
             * stored number must not be negative
             */
            if (intVal < 0) {
                throw MongoSodaException.buildException(
                        MongoMessage.RR_INVALID_VALUE,
                        Integer.toString(intVal), key);
            }
        }

        return intVal;
    }

    public static boolean getAsBoolean(BsonDocument cmd, String key,
            boolean defaultVal) throws MongoSodaException {

        // Non-projection mode: strings read as true and null yields defaultVal.
        return getAsBoolean(cmd, key, defaultVal, false);
    }

    /*
     * Reads a field as a boolean. Outside projections any string is true and
     * null yields the default; numbers are true when non-zero.
     */
    public static boolean getAsBoolean(BsonDocument cmd, String key,
            boolean defaultVal, boolean isProject) throws MongoSodaException {

        // Case order below matters: STRING falls into NULL, and NULL falls into default. With
        // isProject set, a string or null therefore reaches the throw; without it, each returns
        // before falling further.
        if (!cmd.containsKey(key)) {
            return defaultVal;
        }

        BsonValue val = cmd.get(key);
        switch (val.getBsonType()) {
        case BOOLEAN:
            return val.asBoolean().getValue();

        case STRING:
            if (!isProject) {
                // all strings evaluate to true, for example "false" is true
                return true;
            }
            // otherwise drop through no break

        case NULL:
            if (!isProject) {
                return defaultVal;
            }
            // otherwise drop through no break

            /* Other types will fail to be converted to boolean. */
        default:
            // Reached for types with no case, including Decimal128, documents and arrays, and by
            // fall-through from STRING or NULL in projection mode.
            throw MongoSodaException.buildException(
                    MongoMessage.RR_INVALID_TYPE, key,
                    val.getBsonType().toString());

            /* a number is only "false" if it evaluates to zero */
        case INT32:
            int i = val.asNumber().intValue();
            return i != 0;

        case INT64:
            long l = val.asNumber().longValue();
            return l != 0;

        case DOUBLE:
            double d = val.asNumber().doubleValue();
            // NaN is not equal to 0, so a NaN double reads as true.
            return d != 0;
        }
    }

    /**
     * Cast the BsonValue as BigDecimal
     * 
     * @param bval
     *            the BsonValue
     * @return the BigDecimal value or null if the BsonValue is not a number
     */
    public static BigDecimal getAsBigDecimal(BsonValue bval)
            throws MongoSodaException {
        if (bval == null) {
            return null;
        }

        // In the BSON library isNumber covers only Int32, Int64 and Double, so Decimal128 values
        // return null here as well.
        if (!bval.isNumber()) {
            return null;
        }

        BsonNumber bnum = bval.asNumber();
        if (bnum.isInt32()) {
            // Integers convert exactly with scale 0, unlike in valueToDecimal, so Int32 42 gives
            // 42 rather than 42.0.
            return new BigDecimal(bnum.intValue());
        } else if (bnum.isInt64()) {
            return new BigDecimal(bnum.longValue());
        } else {
            return BigDecimal.valueOf(bnum.doubleValue());
        }
    }

    /**
     * cast the BsonValue as String
     * 
     * @param bval
     *            the BsonValue
     * @return the String value or null if the BsonValue is not a String,
     *         number, date-time nor boolean
     */
    public static String getAsString(BsonValue bval) throws MongoSodaException {
        if (bval == null) {
            return null;
        }

        if (bval.isString()) {
            return bval.asString().getValue();
        }
        if (bval.isNumber()) {
            // Numbers print through BigDecimal.toString: Int64 7 gives "7", a double 2.5 gives
            // "2.5", and a double 1e20 gives "1.0E+20". Decimal128 is not covered by isNumber and
            // falls to the final null.
            return getAsBigDecimal(bval).toString();
        }
        if (bval.isDateTime()) {
            long tickcount = bval.asDateTime().getValue();
            Instant ival = Instant.ofEpochMilli(tickcount);
            String tstamp = ival.toString();
            // Instant.toString prints UTC with a trailing Z, and removing it leaves a zone-less
            // timestamp text. This is the text that the $regex operator in match searches.
            if (tstamp.endsWith("Z")) {
                tstamp = tstamp.substring(0, tstamp.length() - 1);
            }
            return tstamp;
        }
        if (bval.isBoolean()) {
            return bval.asBoolean().getValue() ? "true" : "false";
        }

        return null;
    }

    /**
     * return the corresponding BsonValue
     * 
     * @param aval the object to return as BsonValue. Must be a String, Boolean,
     *            Integer, Long, Double, Date or Instant (BsonDateTime) or
     *            BigDecimal
     * @return the corresponding BsonValue or null
     */
    public static BsonValue getBsonValue(Object aval) {
        // A null argument maps to BSON null, while an argument of any unlisted type leaves bval
        // null, so callers can tell a null value from an unsupported type.
        BsonValue bval = null;

        if (aval == null) {
            bval = BsonNull.VALUE;
        } else if (aval instanceof String) {
            bval = new BsonString((String) aval);
        } else if (aval instanceof Boolean) {
            if ((Boolean) aval) {
                bval = BsonBoolean.TRUE;
            } else {
                bval = BsonBoolean.FALSE;
            }
        } else if (aval instanceof Integer) {
            bval = new BsonInt32((Integer) aval);
        } else if (aval instanceof Long) {
            bval = new BsonInt64((Long) aval);
        } else if (aval instanceof Double) {
            bval = new BsonDouble((Double) aval);
        } else if (aval instanceof Date) {
            // Date and Instant both become milliseconds since the epoch; toEpochMilli drops any
            // sub-millisecond part of an Instant.
            bval = new BsonDateTime(((Date) aval).getTime());
        } else if (aval instanceof Instant) {
            bval = new BsonDateTime(((Instant) aval).toEpochMilli());
        } else if (aval instanceof BigDecimal) {
            bval = new BsonDecimal128(new Decimal128((BigDecimal) aval));
        }

        return bval;
    }

    /**
     * compareTo uses this in place of a Java null, so a missing value ranks and compares as BSON
     * null.
     */
    public static final BsonNull BSON_NULL_VALUE = new BsonNull();
    public static final String MONGO_ID_FIELD = "_id";
    /**
     * Object ID length in bytes; insertKey checks string lengths against twice this, 24 hex
     * characters.
     */
    public static final int MONGO_ID_LENGTH = 12;

    /**
     * UUID length in bytes, matched by insertKey as 32 hex characters.
     */
    public static final int BINARY_UUID_SIZE = 16;
    public static final int STRING_UUID_SIZE = 36;

    /**
     * Generic function to return a UUID as a BsonBinary
     * 
     * @param uuid byte data of the UUID
     * @return a BsonBinary corresponding to the UUID
     */
    public static BsonBinary makeUUID(byte[] uuid) {
        // The bytes are tagged with the standard UUID subtype, which getKeyAsString and
        // validKeyValue recognize; their length is not checked here.
        return new BsonBinary(BsonBinarySubType.UUID_STANDARD, uuid);
    }

    /**
     * Parses subset of ISO-8601 date-times used by MongoDB.
     * 
     * @throws DateTimeParseException if anything is wrong
     */
    public static long dateStringToMillis(String sdate)
            throws DateTimeParseException {
        // {"created_at" : {"$date" : "2022-05-21T00:05:07.249"}}
        if (!sdate.endsWith("Z")) {
            // A string without a trailing Z is first read as a local date-time taken to be UTC. A
            // string with an explicit offset such as +02:00 fails this parse and goes on to the
            // offset parser below.
            try {
                LocalDateTime dval = LocalDateTime.parse(sdate);
                return dval.toInstant(ZoneOffset.UTC).toEpochMilli();
            } catch (DateTimeParseException e) {
                // continue with more attempts
            }
        }

        // {"created_at" : {"$date" : "2022-05-21T00:05:07.249Z"}}
        // {"created_at" : {"$date" : "2022-05-21T00:05:07.249+00:00"}}
        OffsetDateTime xval = OffsetDateTime.parse(sdate);
        // A Z suffix skips the local attempt entirely. If the offset parse fails, its
        // DateTimeParseException reaches the caller, so a string that fits neither form is
        // reported by this second parser.
        return xval.toInstant().toEpochMilli();
    }

    /**
     * Adds two numbers, or multiplies them when multi is set, and picks the result type. The
     * result is Decimal128 when either operand is decimal and the BigDecimal path succeeds;
     * otherwise it is Double, Int64 or Int32 as decided below. A non-number operand yields null.
     */
    public static BsonValue arith(BsonValue v1, BsonValue v2, boolean multi) {
        if (!(v1 instanceof BsonNumber) || !(v2 instanceof BsonNumber)) {
            return null;
        }

        // Decimal operands that are NaN or infinite make valueToDecimal throw, and the sum or
        // product is then redone in double arithmetic, where NaN and infinities carry through.
        if (v1.isDecimal128() || v2.isDecimal128()) {
            try {
                BigDecimal bd1 = valueToDecimal(v1), bd2 = valueToDecimal(v2),
                        bd;
                bd = multi ? bd1.multiply(bd2) : bd1.add(bd2);
                return new BsonDecimal128(new Decimal128(bd));
            } catch (ArithmeticException e) {
                // fall back to double arithmetic
            }
        }

        double d1 = v1.asNumber().doubleValue();
        double d2 = v2.asNumber().doubleValue();
        double d;

        if (multi) {
            d = d1 * d2;
        } else {
            d = d1 + d2;
        }

        // Double is kept whenever either operand is a double, even for a whole result, and
        // whenever the result is fractional, non-finite or beyond the long range. Example: Double
        // 2.0 + Int32 3 gives Double 5.0, while Int32 2 * Int32 3 gives Int32 6.
        if (Double.isNaN(d) || Double.isInfinite(d) ||
                ((d % 1) != 0) || d > Long.MAX_VALUE ||
                d < Long.MIN_VALUE || v1.isDouble() || v2.isDouble()) {

            return new BsonDouble(d);
        }

        // Example: Int32 2147483647 + Int32 1 gives 2147483648.0, above Integer.MAX_VALUE, so the
        // result widens to Int64 instead of overflowing. An Int64 operand always yields Int64.
        if (v1.isInt64() || v2.isInt64() ||
                d > Integer.MAX_VALUE || d < Integer.MIN_VALUE) {

            return new BsonInt64((long) d);
        }

        return new BsonInt32((int) d);
    }

    /**
     * Orders two values by type rank first: it returns 2 or -2 when the ranks differ, and
     * otherwise -1, 0 or 1 from a comparison within the rank. match relies on this split. $gt and
     * $lt test for exactly 1 and -1, so values of different ranks never satisfy them, while $ne
     * and $nin count ±2 as not equal.
     */
    public static int compareTo(BsonValue v1, BsonValue v2) {

        // Make sure we always have two defined values to compare
        if (v1 == null) {
            v1 = BSON_NULL_VALUE;
        }

        if (v2 == null) {
            v2 = BSON_NULL_VALUE;
        }

        BsonType t1i = v1.getBsonType();
        BsonType t2i = v2.getBsonType();

        int t1v = t1i.getValue();
        int t2v = t2i.getValue();

        // The BsonType value indexes cmpOrder, which covers type values 0 through 20, and only
        // types sharing a rank are compared further. Example: DOUBLE (1), INT32 (16), INT64 (18)
        // and DECIMAL128 (19) all map to rank 3, so Int32 5 and Double 5.0 compare as equal.
        t1v = cmpOrder[t1v];
        t2v = cmpOrder[t2v];

        if (t1v != t2v) {
            return (t1v > t2v) ? 2 : -2;
        }

        int comp = 0;
        // the cases are the comparison ranks from cmpOrder
        switch (t1v) {
        case 3: /* numbers */
            // With a decimal on either side, both values are compared exactly as BigDecimal, whose
            // compareTo ignores scale, so Decimal128 5.00 equals Int32 5. NaN or infinite decimals
            // fall through to the double subtraction below.
            if (v1.isDecimal128() || v2.isDecimal128()) {
                try {
                    BigDecimal bd1 = valueToDecimal(v1),
                            bd2 = valueToDecimal(v2);
                    return bd1.compareTo(bd2);
                } catch (ArithmeticException e) {
                    // fallback on checking doubles
                }
            }

            // The sign of the double difference gives the order. A NaN difference passes the d !=
            // 0 test but not d > 0, so any comparison involving a NaN double yields -1.
            double d = v1.asNumber().doubleValue() -
                    v2.asNumber().doubleValue();
            if (d != 0) {
                comp = (d > 0 ? 1 : -1);
            }
            break;

        case 9: /* Boolean */
            // Booleans order false before true.
            return v1.asBoolean().compareTo(v2.asBoolean());

        case 4: /* String */
            // Strings compare by UTF-16 code units, and the raw difference is reduced to ±1 at the
            // end.
            comp = v1.asString().compareTo(v2.asString());
            break;

        case 10: /* Date-time */
            comp = v1.asDateTime().compareTo(v2.asDateTime());
            break;

        case 8: /* Object ID */
            comp = v1.asObjectId().compareTo(v2.asObjectId());
            break;

        case 5: /* Document */
            // Entries are walked in stored order and paired by position, with each pair's values
            // compared before its keys. Example: {"a": 1} vs {"b": 1} is decided by "a" < "b",
            // giving -1, and {"a": 1} vs {"a": 1, "b": 2} gives -1 because the second document has
            // more entries.
            Iterator<Map.Entry<String, BsonValue>> itr1 = v1.asDocument()
                    .entrySet().iterator();

            Iterator<Map.Entry<String, BsonValue>> itr2 = v2.asDocument()
                    .entrySet().iterator();

            comp = 0;
            while (comp == 0 && itr1.hasNext()) {
                Map.Entry<String, BsonValue> en1 = itr1.next();

                if (!itr2.hasNext()) {
                    // The first document still has an entry when the second has run out, so it
                    // orders after.
                    return 1;
                }
                Map.Entry<String, BsonValue> en2 = itr2.next();

                comp = compareTo(en1.getValue(), en2.getValue());
                if (comp < -1 || comp > 1) {
                    break; // values of different types
                }

                int keyComp = en1.getKey().compareTo(en2.getKey());
                if (keyComp != 0) {
                    comp = keyComp;
                    break;
                }
            }

            if (comp == 0 && itr2.hasNext()) {
                return -1; // second compared object is longer
            }
            break;

        case 6: /* Array */
            // compare elements in arrays
            BsonArray a1 = v1.asArray();
            BsonArray a2 = v2.asArray();

            int l1 = a1.size();
            int l2 = a2.size();

            // Elements are compared pairwise, and the first difference is returned as is, so an
            // element type mismatch surfaces as ±2. When one array is a prefix of the other, l1 -
            // l2 orders the shorter array first.
            for (int i = 0; i < l1 && i < l2; ++i) {
                comp = compareTo(a1.get(i), a2.get(i));

                if (comp != 0) {
                    return comp;
                }
            }

            comp = l1 - l2;
            break;

        default:
            // Ranks without a case, such as null, binaries and regular expressions, compare as
            // equal whenever their ranks agree.
            comp = 0;
            break;
        }
        return comp ==
                0 ? 0 : (comp > 0 ? 1 : -1);
    }

    /**
     * match uses this digits-only test to treat a path step as an array index. A step too long for
     * an int still passes here and is caught by parseInt in match.
     */
    private static boolean isArrayIndexStep(String num) {
        /* true if the path step consists of digits only */
        for (int i = 0; i < num.length(); i++) {
            char c = num.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    /*
     * Apply a query filter to JSON document
     */
    @SuppressWarnings("incomplete-switch")
    public static boolean match(BsonValue val, BsonValue pattern, String key)
            throws MongoSodaException {
        // Make sure that we have a doc as the pattern
        if (!pattern.isDocument()) {
            // If it is not a doc, we compare the given pattern with value
            return compareTo(val, pattern) == 0;
        }

        // Evaluates a filter against val, which may be null for a missing field. Only the first
        // entry of a pattern document is evaluated: a field path descends into val, while an
        // operator tests the current value. A non-null key names an array-filter identifier that
        // the path must start with; it is consumed once matched, and a path that does not start
        // with it throws.
        BsonDocument doc = pattern.asDocument();

        // An empty pattern matches everything unless an array-filter identifier is still pending,
        // which is reported as not found.
        if (doc.isEmpty()) {
            if (key == null) {
                return true;
            }
            throw new MongoSodaException("ArrayFilter " + key + " not found");
        }

        // get single operation if exist
        String op = doc.getFirstKey();

        // get operation argument
        BsonValue value = doc.get(op);

        // now, let's handle (and consume) the nested paths
        if (!op.startsWith("$")) {
            // traverse the JSON instance if nested selections
            if (op.contains(".")) {
                // Example: {"items.qty": 5} against {"items": [{"qty": 1}, {"qty": 5}]} reads
                // "items" into an array. "qty" is then not an index, so each element is matched
                // against {"qty": 5}, and the second element succeeds.
                StringTokenizer paths = new StringTokenizer(op, ".");

                String token = null;
                while (paths.hasMoreTokens()) {
                    token = paths.nextToken();

                    // With an identifier pending, the first step must be that identifier; it is
                    // skipped without descending val.
                    if (key != null) {
                        if (key.equals(token)) {
                            key = null;
                            continue;
                        }
                        throw new MongoSodaException("Invalid filter");
                    }

                    // A missing field stops the walk with val null. The comparison after the loop
                    // treats null as BSON null, so {"a.b": null} matches a document with no "a".
                    if (val == null) {
                        break;
                    }

                    if (val.isDocument()) {
                        // traverse an object
                        val = val.asDocument().get(token);
                    } else if (val.isArray()) {
                        // accept numeric token as string if integer array index
                        if (isArrayIndexStep(token)) {
                            int idx;
                            try {
                                idx = Integer.parseInt(token);
                            } catch (NumberFormatException e) {
                                throw new MongoSodaException(e);
                            }

                            // An out-of-range index fails the match rather than reading as a
                            // missing value.
                            if (idx >= 0 && idx < val.asArray().size()) {
                                // accept integer array index
                                val = val.asArray().get(idx);
                            } else {
                                return false;
                            }
                        } else {
                            // handle path matching an array field name
                            BsonArray bArr = val.asArray();
                            BsonDocument bDoc = new BsonDocument();

                            // rebuild the remaining path, starting with this token
                            StringBuilder str = new StringBuilder();
                            String matchKey = null;

                            // The rebuilt path holds this token and every token not yet read, and
                            // each array element is then matched against it on its own.
                            str.append(token);
                            while (paths.hasMoreTokens()) {
                                str.append(".");
                                str.append(paths.nextToken());
                            }
                            matchKey = str.toString();

                            for (BsonValue bVal : bArr) {
                                bDoc.put(matchKey, value);

                                if (match(bVal, bDoc, key)) {
                                    return true;
                                }
                            }

                            // no array element matches the remaining path
                            return false;
                        }
                    } else {
                        return false;
                    }
                }

                // An operator document as the path's value, such as {"a.b": {"$gt": 3}}, is
                // applied to the reached value. Any other value, documents included, must equal it
                // under compareTo.
                if (value.isDocument()) {
                    BsonDocument vdoc = value.asDocument();

                    if (vdoc.size() > 0
                            && vdoc.getFirstKey().startsWith("$")) {
                        return match(val, value, null);
                    }
                }
                return compareTo(val, value) == 0;
            }

            // For a plain field with no identifier pending, a non-document value or a missing
            // field fails the match before any operator runs.
            if (key == null) {
                if (!val.isDocument()) {
                    return false;
                }
                val = val.asDocument().get(op);

                if (val == null) {
                    return false;
                }

                if (value.isDocument()) {
                    BsonDocument vdoc = value.asDocument();

                    if (vdoc.size() > 0
                            && vdoc.getFirstKey().startsWith("$")) {
                        return match(val, value, null);
                    }
                }

                // Equality with the whole field is tried first, then membership. {"tags": "x"}
                // matches {"tags": ["x", "y"]} through the element loop below, and {"tags": ["x",
                // "y"]} matches it through the whole-value comparison.
                if (compareTo(val, value) == 0) {
                    return true;
                }

                if (!val.isArray()) {
                    return false;
                }

                // If no top key, then
                // compare against each array element
                BsonArray arr = val.asArray();

                for (BsonValue v : arr) {
                    if (compareTo(v, value) == 0) {
                        return true;
                    }
                }

                return false;

            } else if (key.equals(op)) {
                if (value.isDocument()) {
                    BsonDocument vdoc = value.asDocument();

                    if (vdoc.size() > 0
                            && vdoc.getFirstKey().startsWith("$")) {
                        return match(val, value, null);
                    }
                }

                // if the key matched, directly get the value
                return compareTo(val, value) == 0;
            }

            // A plain field that differs from the pending identifier throws.
            throw new MongoSodaException("Invalid filter");
        }

        BsonArray array = null;
        int comp = 0;

        // now, let's execute the operation
        switch (op) {
        // $not with an operator document negates that operator's result; with any other value it
        // is a plain inequality.
        case "$not":
            if (value.isDocument()) {
                BsonDocument vdoc = value.asDocument();

                if (vdoc.size() > 0
                        && vdoc.getFirstKey().startsWith("$")) {
                    return !match(val, value, key);
                }
            }

            return compareTo(val, value) != 0;

        case "$eq":
            return compareTo(val, value) == 0;

        case "$ne":
            return compareTo(val, value) != 0;

        // Exactly 1 is required, so a value of another type rank, which compareTo reports as 2,
        // never counts as greater. The same holds for $lt, $gte and $lte.
        case "$gt":
            return compareTo(val, value) == 1;

        case "$lt":
            return compareTo(val, value) == -1;

        case "$gte":
            comp = compareTo(val, value);
            return comp == 0 || comp == 1;

        case "$lte":
            comp = compareTo(val, value);
            return comp == 0 || comp == -1;

        // $in is true if val equals any listed value, so an empty array gives false; $nin over an
        // empty array gives true.
        case "$in":
            if (!value.isArray()) {
                throw new MongoSodaException("Invalid value for " + op);
            }

            array = value.asArray();
            for (BsonValue aval : array) {
                if (compareTo(val, aval) == 0) {
                    return true;
                }

            }

            return false;

        case "$nin":
            if (!value.isArray()) {
                throw new MongoSodaException("Invalid value for " + op);
            }

            array = value.asArray();
            for (BsonValue aval : array) {
                if (compareTo(val, aval) == 0) {
                    return false;
                }
            }

            return true;

        // $and, $or and $nor apply each array element as a pattern to the same val and pass the
        // pending identifier on. An empty array gives true for $and and $nor and false for $or.
        case "$and":
            if (!value.isArray()) {
                throw new MongoSodaException("Invalid value for " + op);
            }

            array = value.asArray();
            for (BsonValue aval : array) {
                if (!match(val, aval, key)) {
                    return false;
                }
            }
            return true;

        case "$or":
            if (!value.isArray()) {
                throw new MongoSodaException("Invalid value for " + op);
            }

            array = value.asArray();
            for (BsonValue aval : array) {
                if (match(val, aval, key)) {
                    return true;
                }
            }

            return false;

        case "$nor":
            if (!value.isArray()) {
                throw new MongoSodaException("Invalid value for " + op);
            }

            array = value.asArray();
            for (BsonValue aval : array) {
                if (match(val, aval, key)) {
                    return false;
                }
            }

            return true;

        case "$regex":
            if (!value.isRegularExpression()) {
                throw new MongoSodaException("Invalid value for " + op);
            }

            String regex = value.asRegularExpression().getPattern();
            String option = value.asRegularExpression().getOptions();
            // Options are prefixed as an inline flag group, so pattern "ab" with option "i"
            // compiles as "(?i)ab". find makes the test a substring search.
            if (option != null && !option.isEmpty()) {
                regex = "(?" + option + ")" + regex;
            }

            // The value is converted with getAsString, so numbers, dates and booleans are searched
            // in text form, while documents, arrays, missing values and Decimal128 never match.
            String valStr = getAsString(val);
            return valStr != null && Pattern.compile(regex).matcher(valStr).find();

        case "$size":
            long size = 0;

            // The operand must be numeric and val must be an array; the cases below turn the
            // operand into a long size.
            if (!(value.isNumber() ||
                    value.isDecimal128()) || !val.isArray()) {
                throw new MongoSodaException("Invalid value for " + op);
            }

            switch (value.getBsonType()) {
            case DOUBLE:
                double valD = value.asNumber().doubleValue();
                if (Double.isNaN(valD) || valD == Double.NEGATIVE_INFINITY ||
                        valD == Double.POSITIVE_INFINITY || valD > Long.MAX_VALUE
                        || valD < 0) {
                    throw new MongoSodaException("Invalid value for " + op);
                }
                // A fractional double size rounds half up, so 2.5 asks for 3 elements.
                size = Math.round(valD);
                break;

            case INT32:
            case INT64:
                size = value.asNumber().longValue();
                break;

            default:
                Decimal128 valDec = value.asDecimal128().getValue();
                if (Decimal128.NEGATIVE_ZERO.equals(valDec) ||
                        Decimal128.POSITIVE_ZERO.equals(valDec)) {
                    size = 0;
                    break;
                }

                if (valDec.isNaN() ||
                        Decimal128.NEGATIVE_INFINITY.equals(valDec) ||
                        Decimal128.POSITIVE_INFINITY.equals(valDec)) {
                    throw new MongoSodaException("Invalid value for " + op);
                }

                BigDecimal dec = valDec.bigDecimalValue();
                if (dec.compareTo(new BigDecimal(Long.MAX_VALUE)) == 1 ||
                        dec.compareTo(new BigDecimal(0)) == -1) {
                    throw new MongoSodaException("Invalid value for " + op);
                }

                size = valDec.longValue();
            }

            return val.asArray().size() == size;

        case "$exist":
        case "$type":
            // $type and $exist compare the value's type either by numeric code, so 2 matches a
            // string, or by the name from getTypeName. By name, "number" matches Int32, Int64 and
            // Decimal128 but not Double, which is named "double". An operand of any other type
            // leaves the switch and throws the invalid-opcode exception.
            BsonType type = val.getBsonType();
            int t = type.getValue();

            // the type is given either as a number or as a type name
            if (value.isNumber()) {
                return value.asNumber().intValue() == t;
            }

            if (value.isString()) {
                String typeName = getTypeName(type).getValue();
                return value.asString().getValue().equals(typeName);
            }
            break;

        case "$exists":
            if (!value.isBoolean()) {
                throw new MongoSodaException("Invalid value for " + op);
            }

            boolean exVal = value.asBoolean().getValue();

            // $exists is decided only by whether val is null, so a field holding BSON null counts
            // as existing.
            if (val == null) {
                return !exVal;
            }

            return exVal;

        }

        throw new MongoSodaException("Invalid query opcode:" + op);
    }

    /**
     * Get a Bson Comparator from a sort spec value
     * 
     * @param sortSpec the sort spec value
     * @return the Comparator or null if the given sort spec is not valid
     */
    public static Comparator<BsonValue> getBsonComparator(BsonValue sortSpec) {

        // A null spec gives an ascending whole-value comparator; any spec that is neither a
        // document nor a number gives null.
        if (sortSpec == null || sortSpec.isDocument() || sortSpec.isNumber()) {
            return new BsonComparator<>(sortSpec);
        }

        // invalid sort spec
        return null;
    }

    /**
     * A BSON value comparator based on some sort specification
     *
     *
     * @param <BsonValue>
     *            type parameter, not used by the comparison
     */
    public static class BsonComparator<BsonValue>
            implements Comparator<org.bson.BsonValue> {

        /**
         * Set when the spec is a document; compare then reads each entry's number to get that
         * field's direction.
         */
        Set<Map.Entry<String, org.bson.BsonValue>> sortEntries = null;
        /**
         * Direction for whole-value sorting. For document specs, compare reassigns it for each
         * entry, so afterwards it holds the last entry's direction.
         */
        boolean ascending;

        /**
         * A new comparator for BSON value based on some sort specification
         *
         * @param sort
         *            the sort specification which can be a number, a document,
         *            or null
         */
        public BsonComparator(org.bson.BsonValue sort) {
            if (sort == null) {
                ascending = true;
            } else if (sort.isDocument()) {
                sortEntries = sort.asDocument().entrySet();
            } else if (sort.isNumber()) {
                // Any positive number means ascending; zero or a negative number such as -1 means
                // descending.
                ascending = sort.asNumber().intValue() > 0;
            }
        }

        @Override
        public int compare(org.bson.BsonValue val0, org.bson.BsonValue val1) {
            // Example: spec {"a": 1, "b": -1} orders by a ascending and breaks ties by b
            // descending. Both values must be documents and each spec value a number, or
            // asDocument and asNumber throw.
            if (sortEntries != null) {
                BsonDocument docA = val0.asDocument();
                BsonDocument docB = val1.asDocument();
                int comp = 0;
                for (Map.Entry<String, org.bson.BsonValue> entry : sortEntries) {
                    String key = entry.getKey();
                    ascending = entry.getValue().asNumber().intValue() > 0;
                    org.bson.BsonValue v1 = docA.get(key);
                    org.bson.BsonValue v2 = docB.get(key);

                    comp = compareValue(v1, v2, ascending);
                    if (comp != 0) {
                        return comp;
                    }
                }

                return comp;
            } else {
                return compareValue(val0, val1, ascending);
            }
        }

        private final int compareValue(org.bson.BsonValue v1,
                org.bson.BsonValue v2, boolean ascending) {
            int t1, t2, comp = 0;

            if (v1 == null) {
                // A missing field gets rank 2, the rank cmpOrder gives BSON null (type value 10),
                // so missing and null values sort together.
                t1 = 2; // comparison rank of null
            } else {
                int type = v1.getBsonType().getValue();
                // MinKey (255) is ranked like type 0
                if (type == 255) {
                    type = 0;
                }
                t1 = cmpOrder[type];
            }

            if (v2 == null) {
                t2 = 2; // comparison rank of null
            } else {
                int type = v2.getBsonType().getValue();
                // MinKey (255) is ranked like type 0
                if (type == 255) {
                    type = 0;
                }
                t2 = cmpOrder[type];
            }

            // The rank difference itself is returned, not just its sign, and it is negated for
            // descending order; only its sign carries meaning.
            comp = t1 - t2;
            if (comp != 0) {
                return ascending ? comp : -comp;
            }

            double d;
            // the cases are the comparison ranks from cmpOrder
            switch (t1) {
            // Unlike compareTo, numbers here are compared as doubles, so Decimal128 values are
            // compared at double precision.
            case 3: // numbers
                // Decimal128 is read separately since isNumber() excludes it
                double d1,
                 d2;
                if (v1.isNumber()) {
                    d1 = v1.asNumber().doubleValue();
                } else {
                    d1 = v1.asDecimal128().doubleValue();
                }
                if (v2.isNumber()) {
                    d2 = v2.asNumber().doubleValue();
                } else {
                    d2 = v2.asDecimal128().doubleValue();
                }

                d = d1 - d2;
                if (d > 0) {
                    comp = 1;
                } else if (d < 0) {
                    comp = -1;
                } else {
                    comp = 0;
                }
                break;

            case 4: // strings
                String s1 = v1.asString().getValue();
                String s2 = v2.asString().getValue();
                comp = s1.compareTo(s2);
                break;

            case 10: // date-time
                comp = v1.asDateTime().compareTo(v2.asDateTime());
                break;

            case 8: // Object ID
                comp = v1.asObjectId().getValue()
                        .compareTo(v2.asObjectId().getValue());
                break;

            // Booleans, documents, arrays and other types compare as equal within their rank.
            default:
                // other types are treated as equal
                comp = 0;
            }

            if (comp != 0) {
                return ascending ? comp : -comp;
            }

            return comp;
        }
    }

    // list of BSON types that we compare against
    public static final BsonDouble DOUBLE_NaN = new BsonDouble(Double.NaN);
    /**
     * getTrailingFunction compares operands against these constants with equals to detect NaN.
     */
    public static final BsonDecimal128 DECIMAL_NaN = new BsonDecimal128(
            Decimal128.NaN);

    /**
     * These equal the BSON type codes returned by BsonType.getValue, and getTrailingFunction
     * switches on them.
     */
    public static final int BSON_DOUBLE = 1;
    public static final int BSON_STRING = 2;
    public static final int BSON_OBJECT = 3;
    public static final int BSON_ARRAY = 4;
    public static final int BSON_BINARY = 5;
    public static final int BSON_OID = 7;
    public static final int BSON_BOOL = 8;
    public static final int BSON_DATE = 9;
    public static final int BSON_NULL = 10;
    public static final int BSON_REGEX = 11;
    public static final int BSON_INT = 16;
    public static final int BSON_LONG = 18;
    public static final int BSON_DECIMAL = 19;

    // comparison rank of each BSON type value, in increasing order
    public static final int[] cmpOrder = new int[] { 1, 3, 4, 5, 6, 7, 0, 8,
            9, 10, 2, 12, 0, 0, 4, 0, 3, 11, 3, 3, 13 };

    /**
     * Type names used by string operands of $type; getTypeName returns these shared instances.
     */
    private static final BsonString BS_DOUBLE = new BsonString("double");
    private static final BsonString BS_STRING = new BsonString("string");
    private static final BsonString BS_OBJECT = new BsonString("object");
    private static final BsonString BS_ARRAY = new BsonString("array");
    private static final BsonString BS_BOOLEAN = new BsonString("boolean");
    private static final BsonString BS_BINARY = new BsonString("binary");
    private static final BsonString BS_NUMBER = new BsonString("number");
    private static final BsonString BS_NULL = new BsonString("null");
    private static final BsonString BS_TIMEZONE = new BsonString(
            "timestamp with time zone");

    /**
     * Integer and decimal types share "number" while doubles keep "double". Object IDs read as
     * "binary", and date-times as "timestamp with time zone". Unlisted types and null give null.
     */
    public static BsonString getTypeName(BsonType type) {
        if (type == null) {
            return null;
        }

        switch (type) {
        case DOUBLE:
            return BS_DOUBLE;

        case DOCUMENT:
            return BS_OBJECT;

        case ARRAY:
            return BS_ARRAY;

        case NULL:
            return BS_NULL;

        case STRING:
            return BS_STRING;

        case BOOLEAN:
            return BS_BOOLEAN;

        case BINARY:
        case OBJECT_ID:
            return BS_BINARY;

        case DECIMAL128:
        case INT32:
        case INT64:
            return BS_NUMBER;

        case DATE_TIME:
            return BS_TIMEZONE;
        }

        return null;
    }

    /*
     * Returns the type-only function implied by a filter value (looking
     * through comparison operators and arrays), or null if there is none.
     */
    public static String getTrailingFunction(BsonValue val) {
        // Example: {"$gte": 5} unwraps to Int32 5 and gives "$numberOnly", and {"$in": ["a", "b"]}
        // gives "$stringOnly". Empty documents and operators other than the six listed give null.
        int type;
        BsonValue value = val;
        type = value.getBsonType().getValue();

        // The loop unwraps nested comparison operators until it reaches a scalar or an array; an
        // array is decided by recursing into each element.
        for (;;) {
            if (type == BSON_OBJECT) {
                BsonDocument doc = value.asDocument();
                if (doc.isEmpty()) {
                    return null;
                }
                // get single operation if exist
                String key = doc.getFirstKey();

                switch (key) {
                case "$gt":
                case "$lt":
                case "$gte":
                case "$lte":
                case "$in":
                case "$eq":
                    value = doc.get(key);
                    type = value.getBsonType().getValue();
                    continue;

                default:
                    return null;
                }
            }

            if (type != BSON_ARRAY) {
                break;
            }

            BsonArray array = value.asArray();
            if (array.size() == 0) {
                return null;
            }

            String function = null;
            for (BsonValue v : array) {
                String func = getTrailingFunction(v);
                // Once an element has produced a function, every later element must produce the
                // same one, or the array yields null; {"$in": [1, "a"]} ends here.
                if (function != null && !function.equals(func)) {
                    return null;
                }
                function = func;
            }
            // An array whose elements all resolve to "$idOnly", such as a list of Object IDs,
            // yields no function.
            if (function!=null && function.equals("$idOnly")) {
                return null;
            }
            return function;
        }

        switch (type) {
        case BSON_BINARY:
            byte sub = value.asBinary().getType();
            // Generic binaries give "$binaryOnly" and UUID subtypes give "$idOnly"; other subtypes
            // give null.
            if (sub == BsonBinarySubType.BINARY.getValue()) {
                return "$binaryOnly";
            } else if (sub == BsonBinarySubType.UUID_STANDARD.getValue() ||
                    sub == BsonBinarySubType.UUID_LEGACY.getValue()) {
                return "$idOnly";
            }
            return null;

        case BSON_OID:
            return "$idOnly";

        case BSON_DATE:
            return "$dateTimeOnly";

        case BSON_STRING:
            return "$stringOnly";

        case BSON_BOOL:
            return "$booleanOnly";

        case BSON_DECIMAL:
        case BSON_INT:
        case BSON_LONG:
        case BSON_DOUBLE:
            // NaN operands give no function, even though they are numbers.
            if (value.equals(DOUBLE_NaN) || value.equals(DECIMAL_NaN)) {
                return null;
            }
            return "$numberOnly";

        default:
            break;
        }

        return null;
    }

    /**
     * Reverse of BsonType.getValue, filled once at class load.
     */
    private final static Map<Integer, BsonType> TYPE_VALUE_LOOKUP = new HashMap<Integer, BsonType>();

    static {
        for (BsonType type : BsonType.values()) {
            TYPE_VALUE_LOOKUP.put(type.getValue(), type);
        }
    }

    /**
     * Returns null for a code that no BsonType uses.
     */
    public static BsonType lookupType(int value) {
        return TYPE_VALUE_LOOKUP.get(value);
    }

}
