/*
 * Holds one completion suggestion (type, owner, name and an optional position) and defines how
 * suggestions are ranked. compareTo drives both sorting and equals. It checks the position when
 * one is set, then a fixed priority per type, and puts names beginning with "..." last. After that
 * it compares owners, applies type-specific tie breaks and finally orders names
 * case-insensitively. Static helpers build suggestions from parsed Substr values, count distinct
 * owners and supply the name comparators.
 */
package oracle.dbtools.insight;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import oracle.dbtools.parser.plsql.doc.DocURL;
import oracle.dbtools.parser.plsql.doc.Substr;

public class BasicSuggestedItem  implements Comparable {
    private String _owner; 
    private String _name;
    private int _len=0;
    public  String _type;
    private int _pos=-1;
    public  String columnType;
    public  DocURL doc=null;
    
    /**
     * Copies name, type and owner through the setters. The prefix length is kept only when it fits
     * within the name and the name does not start with "...". For the name "EMP", a length of 2
     * stays 2 while 5 becomes 0.
     */
    public BasicSuggestedItem(BasicSuggestedItem src, int len) {
        if (len <= src.getName().length() && !src.getName().startsWith("...")) {
            setPrefixLength(len);
        } else 
            setPrefixLength(0);
        
        setName(src.getName());
        setType(src.getType());
        setOwner(src.getOwner());
        setDoc(src.getDoc());
    }
    public BasicSuggestedItem(String type, String owner, String name) {
        this(type, owner, name, -1);
       
    }
    /**
     * A pos of -1 means no position, and compareTo then ranks the item by priority instead.
     */
    public BasicSuggestedItem(String type, String owner, String name, int pos) {
        _name = name;
        _type = type;
        _owner = owner;
        _pos = pos;
    }
    
    /**
     * Lower numbers sort first: arguments and equijoin conditions, then columns, tables, views and
     * keywords. All data types share 7, and any type not listed gets 9999. Some checks ignore case
     * but the data type and SCHEMA checks do not, so a lower-case "schema" falls through to 9999.
     */
    private int priority() {
        if("ARGUMENT".equalsIgnoreCase(_type))
            return -2;
        if("EQUIJOIN CONDITION".equalsIgnoreCase(_type))
            return -1;
        if("COLUMN".equalsIgnoreCase(_type)) 
            return 0; 
        if("TABLE".equalsIgnoreCase(_type))
            return 1;
        if("VIEW".equalsIgnoreCase(_type))
            return 2;
        if("KEYWORD".equalsIgnoreCase(_type))
            return 3;
        if("HISTORY".equalsIgnoreCase(_type))
            return 4;
        if("SNIPPET".equalsIgnoreCase(_type))
            return 5;
        if("TEMPLATE".equalsIgnoreCase(_type))
            return 6;
        if(_type.indexOf("CHAR")>=0)        
            return 7;
        if("STRING".equals(_type))
            return 7;
        if("INTEGER".equals(_type))
            return 7;
        if("NUMBER".equals(_type))
            return 7;
        if("DATE".equals(_type))
            return 7;
        if("TIMESTAMP".equals(_type))  
            return 7; 
        if("BOOLEAN".equals(_type))    
            return 7; 
        if("USER DEFINED".equals(_type))    
            return 7; 
        if("TYPE".equals(_type))    
            return 7; 
        if("SUBTYPE".equals(_type))    
            return 7; 
        if("SCHEMA".equals(_type))    
            return 8; 
        if("PACKAGE".equalsIgnoreCase(_type))    
            return 9; 
        if("FUNCTION".equalsIgnoreCase(_type))    
            return 10; 
        if("PROCEDURE".equalsIgnoreCase(_type))    
            return 10; 
        if("SEQUENCE".equalsIgnoreCase(_type))    
            return 11; 
        return 9999;
    }

    public String getName() {
        return this._name;
    }

    protected void setName(String name) {
        this._name = name;
    }

    public String getOwner() {
        return this._owner;
    }

    protected void setOwner(String owner) {
        this._owner = owner;
    }

    public String getType() {
        return this._type;
    } 

    protected void setType(String type) { 
        this._type = type;
    }
    
    protected int getPos() { 
        return this._pos;
    }

    protected void setPos(int pos) {
        this._pos = pos;
    }
    
    protected String getcolumnType() { 
        return this.columnType;
    } 

    protected void setcolumnType(String ctype) {
        this.columnType = ctype;
    }   
    
    protected DocURL getDoc() { 
        return this.doc;
    }
    
    // the given doc is not stored
    protected void setDoc(DocURL doc) {
    }

    /** 
     * Get current length of the matched prefix.
     * 
     * @return prefix length
     */
    public int getPrefixLength() {
        return _len;
    }
    /**
     * Set the length of the prefix matched.
     * @param len
     */
    public void setPrefixLength(int len) {
        _len = len;
    }
    
    /**
     * Schema items print only their name. Other items print owner.name, such as "HR.EMP", when the
     * owner is non-empty.
     */
    public String toString() {
        if("SCHEMA".equals(_type))
            return _name;
        if (this._owner!=null && 0<this._owner.length())
            return this._owner+"."+_name;
        else
            return this._name;
    }
    
    /**
     * True only for snippets other than the "..." placeholder and "select * from" in any letter
     * case.
     */
    public boolean isDocSnippet() {
        if( "SNIPPET".equals(getType()) && !"...".equals(getName()) && !"select * from".equalsIgnoreCase(getName())) {
            return true;
        }
        return false;
    }
    
    /**
     * Equality follows compareTo. A FUNCTION and a PROCEDURE share priority 10, so with the same
     * owner and name they count as equal.
     */
    public boolean equals(Object obj) {        
        if(!(obj instanceof BasicSuggestedItem)) {
            return false;
        }        
        return 0 == compareTo(obj);    
    }
     
    public int compareTo(Object obj) {
        BasicSuggestedItem src=(BasicSuggestedItem)obj;
        // The position counts only when this item has one, so an item at -1 falls through to
        // priority even if the other item has a position. Positions 3 and 7 give -4.
        if(_pos != -1 && _pos != src._pos)
            return _pos-src._pos;
        // A COLUMN (0) against a TABLE (1) gives -1, so the column comes first.
        if(priority()!= src.priority())
            return priority()- src.priority();
        // A null name on this item sorts before anything, even another null name.
        if(_name==null)
        return  -1;
        else if (src._name==null)
        return 1;
        if(_name.startsWith("...") && !src._name.startsWith("..."))
            return 1;
        else if (!_name.startsWith("...") && src._name.startsWith("..."))
            return -1;
        
        // A missing owner sorts before a present one, and two different owners sort by plain
        // string order.
        if(_owner == null && src._owner != null)
            return -1;
        if(src._owner == null && _owner != null)
            return 1;
        if(_owner != null && !this._owner.equals(src._owner))
            return this._owner.compareTo(src._owner);
        // Among equijoin conditions, names ending in _ID come first, then names ending in _NAME.
        // Any other pair falls through to the name comparison.
        if("EQUIJOIN CONDITION".equalsIgnoreCase(_type)) {
            String NAME = this._name.toUpperCase();
            String srcNAME = src._name.toUpperCase();
            if(NAME.endsWith("_ID") != srcNAME.endsWith("_ID"))
                return NAME.endsWith("_ID") ? -1 : 1;
            else if(NAME.endsWith("_NAME") != srcNAME.endsWith("_NAME"))
                return NAME.endsWith("_NAME") ? -1 : 1;
        } else if("SNIPPET".equalsIgnoreCase(_type)) {
            // shorter is better
            return  this._name.length()-src._name.length();
        }
        
        String name1 = this.getName();
        String name2 = src.getName();
        return compareInsensitive(name1,name2);
    }

    /**
     * Each Substr's cut text becomes one ownerless suggestion of the given type, with the Substr's
     * doc set directly on the field. The characters < and > are escaped, so "a<b" becomes
     * "a&lt;b".
     */
    public static List<BasicSuggestedItem> addBasicSuggestions(Set<Substr> topSuggestions,String type) {
        List<BasicSuggestedItem> list = new LinkedList<BasicSuggestedItem>();
        for(Substr ts: topSuggestions) {
            String s = ts.cutSrc();
            // html escapes
            s = s.replace("<","&lt;");
            s = s.replace(">","&gt;");
            BasicSuggestedItem si = new BasicSuggestedItem(type,null,s);
            si.doc = ts.getDoc();
            list.add(si);
        }
        return list;
    }
     
    /**
     * A null owner counts as one distinct value, so the owners HR, HR and null give 2.
     */
    public static int countBasicOwners(Set<BasicSuggestedItem> dbColumns) {
        Set<String> owners = new HashSet<String>();
        for(BasicSuggestedItem si:dbColumns) {
            owners.add(si.getOwner());
        }
        return owners.size();
    }
    
    /**
     * Ties after ignoring case are broken case-sensitively. "ABC" against "abc" gives 0 when case
     * is ignored, then 65 minus 97, which is -32, so the upper-case name sorts first.
     */
    public static int compareInsensitive(String name1,String name2) {
        
        int result = name1.compareToIgnoreCase(name2);
        if(result==0) 
        // case sensitive comparison as second
            result = name1.compareTo(name2);  
        return result;        
    }

    public static int compareSensitive(String name1,String name2) {
        return name1.compareTo(name2);
    }
    
}
