/*
 * Wraps the JSON claims of an Autonomous Database token and reads named claims from it. Each
 * string accessor returns null when the token is null, the claim is absent or the claim is JSON
 * null, so callers must check for null. roles() accepts the roles claim either as a JSON array or
 * as a string holding a serialized array, and turns each usable entry into a Role. Instances come
 * from builder().token(...).build() or from the package-private constructor.
 */
package oracle.dbtools.auth;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.JsonReaderFactory;
import jakarta.json.JsonValue;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * this is a sample JWT Token for autonomous database
 * <p>
 * {
    "cloud_database_name": "&lt;database name&gt;",
    "cloud_username": "&lt;user name&gt;",
    "database_name": "&lt;database name&gt;",
    "iss": "Autonomous Database",
    "roles": [
        {
            "common": false,
            "role": "manage_wallet"
        }
    ],
    "sub": "&lt;subject&gt;",
    "tenant_name": "&lt;tenant name&gt;"
}
 */
public class AutonomousDatabaseJWT {
    
     /**
      * Holds one roles entry: its name and whether it is marked common.
      */
     public static class Role {
         public final String  name;
         public final boolean common;
         
         public Role(String name, boolean common) {
             this.name = name;
             this.common = common;
         }
         
         @Override
         public final String toString() {
             // Renders as {'role':'manage_wallet','common':false}, for example.
             return "{'role':'" + this.name + "','common':" + this.common + "}";
         }
    }
    
    public JsonObject asJsonObject() {
        return this.token;
    }
    
    public String cloudDatabaseName() {
        if(this.token!=null && this.token.containsKey(CLOUD_DATABASE_NAME_KEY) && !this.token.isNull(CLOUD_DATABASE_NAME_KEY)) {
            // getString throws ClassCastException if the claim is present but is not a JSON
            // string, such as a number.
            return this.token.getString(CLOUD_DATABASE_NAME_KEY);
        }
        return null;
    }
    
    public String cloudUsername() {
        if(this.token!=null && this.token.containsKey(CLOUD_USERNAME_KEY) && !this.token.isNull(CLOUD_USERNAME_KEY)) {
            return this.token.getString(CLOUD_USERNAME_KEY);
        }
        return null;
    }
    
    public String databaseName() {
        if(this.token!=null && this.token.containsKey(DATABASE_NAME_KEY) && !this.token.isNull(DATABASE_NAME_KEY)) {
            return this.token.getString(DATABASE_NAME_KEY);
        }
        return null;
    }
    
    public String iss() {
        if(this.token!=null && this.token.containsKey(ISS_KEY) && !this.token.isNull(ISS_KEY)) {
            return this.token.getString(ISS_KEY);
        }
        return null;
    }
    
    public List<Role> roles() {
        List<Role> roles = new ArrayList<>();
        
        if(this.token!=null && this.token.containsKey(ROLES_KEY)) {
            JsonValue roleValue = this.token.get(ROLES_KEY);
            // readArray throws an exception if the text holds anything other than a JSON array,
            // such as an object.
            if(roleValue.getValueType()==JsonValue.ValueType.STRING) {
                // stored as a serialised string
                try(JsonReader rolesJsonReader = JSON.createReader(new StringReader(this.token.getString(ROLES_KEY)))) {
                    roleValue = rolesJsonReader.readArray();
                }
            }
            
            // A roles claim that is JSON null, or any other non-array value, yields an empty list
            // rather than an error.
            if(roleValue.getValueType()==JsonValue.ValueType.ARRAY) {
                // Entries that are not objects, or that lack a role field, are skipped, and common
                // defaults to false. For example, [{"role":"a"},"b",{"common":true}] gives one
                // Role named a that is not common.
                for(Object roleObject : (JsonArray) roleValue) {
                    if(roleObject instanceof JsonObject) {
                        final JsonObject role = (JsonObject)roleObject;
                        if(role.containsKey("role")) {
                            // role key matches 
                            // TODO should we consider a case insensitive search? Unlikely data valid
                            roles.add(new Role(role.getString("role"), role.getBoolean(COMMON_KEY,false)));
                        }
                    }
                }
            }             
        }
        
        // A new list is built on every call; an empty list means no usable role entries were
        // found.
        return roles;
    }
    
    public String sub() {
        if(this.token!=null && this.token.containsKey(SUBJECT_KEY) && !this.token.isNull(SUBJECT_KEY)) {
            return this.token.getString(SUBJECT_KEY);
        }
        return null;
    }
    
    public String tenantName() {
        if(this.token!=null && this.token.containsKey(TENANT_NAME_KEY) && !this.token.isNull(TENANT_NAME_KEY)) {
            return this.token.getString(TENANT_NAME_KEY);
        }
        return null;
    }

    
    public static Builder builder() {
        return new Builder();
    }
    
    public static class Builder {
        
        public AutonomousDatabaseJWT build() {
            // The token may be left unset, which gives an instance whose accessors return null and
            // whose roles() is empty.
            return new AutonomousDatabaseJWT(this.token);
        }
        
        public Builder token(final JsonObject token) {
            this.token = token;
            return this;
        }

        private JsonObject token;
    }
    
    AutonomousDatabaseJWT(final JsonObject token) {
        this.token = token;
    }
    
    
    private final JsonObject token;
    
    private static final String CLOUD_DATABASE_NAME_KEY       = "cloud_database_name";
    private static final String CLOUD_USERNAME_KEY            = "cloud_username";
    private static final String COMMON_KEY                    = "common";
    private static final String DATABASE_NAME_KEY             = "database_name";
    private static final String ISS_KEY                       = "iss";
    private static final String ROLES_KEY                     = "roles";
    private static final String ROLE_KEY                      = "role";
    private static final String SUBJECT_KEY                   = "sub";
    private static final String TENANT_NAME_KEY               = "tenant_name";
    
    /**
     * A shared reader factory with no configuration, used only to parse a roles claim stored as
     * text.
     */
    private static final JsonReaderFactory JSON               = Json.createReaderFactory(Collections.emptyMap());

}
