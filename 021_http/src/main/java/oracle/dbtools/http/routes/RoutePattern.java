package oracle.dbtools.http.routes;

import oracle.dbtools.common.builder.CanBuild;
import oracle.dbtools.http.servlet.UriRequest;

/**
 * Represents a path template matched against inbound requests. 
 */
public interface RoutePattern extends Comparable<RoutePattern> { 
    
    /**
     * Reserved names used by patterns; GLOB_PREFIX and WILDCARD should not be reused as ordinary
     * parameter names.
     */
    static final String GLOB_PREFIX = "$glob_prefix";

    static final String WILDCARD = "*";
    
    /**
     * The symbol is the character written after a parameter name: '*' makes it eager, '?' makes it
     * optional.
     */
    static enum ParameterModifier {
        EAGER('*'), 
        OPTIONAL('?');        
        private final char symbol;
        private ParameterModifier(char symbol) {
            this.symbol = symbol;
        }
        public char symbol() {
            return symbol;
        }
    }
    
    boolean isCollection();
    
    RoutePatternMatch matches(UriRequest uri);
    
    RoutePatternMatch matches(String path);    
    
    int compareTo(RoutePattern other);
    
    /**
     * Some implementations throw UnsupportedOperationException instead of exposing tokens.
     */
    Iterable<PathToken> tokens() throws UnsupportedOperationException;
    
    boolean equals(Object obj);
    
    int hashCode();
    
    /**
     * Not every pattern can be rebuilt; callers must be ready for UnsupportedOperationException.
     */
    Builder modify() throws UnsupportedOperationException;
    
    /**
     * Assembles a {@link RoutePattern} from individual path components. The {@link #build()} call 
     * returns an instance of {@link RoutePattern}, the means of performing matches to {@link UriRequest}s.
     */
    public static interface Builder extends CanBuild<RoutePattern> {

        /**
         * Adds a parameter with the symbol corresponding to the specified modifier.
         */
        Builder parameter(ParameterModifier modifier, String value) throws IllegalArgumentException;
        
        /**
         *  Adds all these parameters with the specified modifier.
         */        
        Builder parameter(ParameterModifier modifier, Iterable<String> values) throws IllegalArgumentException, IllegalStateException;        
        
        /**
         * Adds a parameter. 
         */
        Builder parameter(String value) throws IllegalArgumentException, IllegalStateException;
       
        /**
         * Removes the most recently pushed component, so a builder can step back one level.
         */
        Builder pop();
        
        /**
         * Pushes the supplied folder.
         */
        Builder folder(String name) throws IllegalArgumentException, IllegalStateException;
        
        /**
         * Makes a glob from the current position
         */
        Builder glob() throws IllegalStateException;
        
        /**
         * Pushes the supplied file name.
         */
        Builder file(String name) throws IllegalStateException, IllegalStateException;        
                
        /**
         * Sets a prefix that applies ahead of the components added to this builder.
         */
        Builder prefix(CharSequence prefix);
        
    }
    
}
