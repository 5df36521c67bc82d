/*
 * Presents a component-bound logging facade with level-named methods that take a message and an
 * optional throwable; many of them have empty bodies, while the throwable variants of error, info
 * and warn resolve a source class name, and error also builds message text from the throwable.
 * Configuration state (file name, watch delay, initialized flag) is static, so all instances share
 * it, and configure resets it. Separately, getLoggerInstance hands out the java.util.logging
 * logger named oracle.dbtools.osddm, taking filter and level from its parent and attaching a
 * console handler when no logger up the chain has one.
 */
package oracle.dbtools.crest.util.logging;

import java.net.URL;
import java.util.logging.ConsoleHandler;
import java.util.logging.Filter;
import java.util.logging.Level;

public class Logger  {

	private static boolean initialized = false;
	private static String configurationFile = "log4j.xml";
	private static Long watchDelay = null;
	/**
	 * Class whose name labels the source in the throwable variants; when null, this Logger class's
	 * own name is used instead.
	 */
	private Class component;

	public Logger(Class component) {
		this.component = component;
	}

	
	private static String getExtensionDir() {
		return  "../";
	}

	private static synchronized void init() {
	}


	/**
	 * Each static field is replaced only while its current value is non-null, then the initialized
	 * flag is cleared and init runs again.
	 */
	public static void configure(String configFile, Long wDelay) {
		if (configurationFile != null)
			configurationFile = configFile;
		if (watchDelay != null)
			watchDelay = wDelay;
		initialized = false;
		init(); // reinitialize
	}

    public void debug(Object o){}

    public void debug(Object o, Throwable e) {
    }

    public void error(Object o){}
    
    /**
     * Text is the throwable's message, else its toString (an exception thrown there is swallowed),
     * else an empty string, followed by a newline and the top stack frame; for example, a
     * message-less IllegalStateException gives its class name plus that frame.
     */
    public void error(Object o, Throwable e){
    	
        String cl = Logger.class.getName();
        if (component != null)
	        cl = component
	                .getName();
	    String t = e.getMessage();
		if (t == null) {
			try {
				t = e.toString();
			} catch (Exception e1) {
				// nothing
			}
		}
		if (t == null)
			t = "";
	    StackTraceElement st[] = e.getStackTrace();
	    if (st != null && st.length > 0) {
	    	t = t + "\n" + st[0].toString();
	    }
    }

    public void info(Object o){}

    public void info(Object o, Throwable e){
    	
        String cl = Logger.class.getName();
        if (component != null)
	        cl = component.getName();
    }

    public void warn(Object o){}

    public void finer(Object o){}

    public void fine(Object o){}
	
	public void fine(StackTraceElement element) { }
	public void info(StackTraceElement element) { }

    public void error(StackTraceElement element, String message) {
    	if (message == null || message.isEmpty())
    		return;
	}
    
    /**
     * Linear scan that returns the first frame whose class and method names both match, ignoring
     * line numbers, or null when none matches; both arguments must be non-null.
     */
    private static StackTraceElement getRelatedStackTraceElement
    	(StackTraceElement element, 
    	 StackTraceElement[] errorStackTraceElements)
    {
    	 StackTraceElement relatedElement = null;
    	 for (StackTraceElement el : errorStackTraceElements) {
    		 if (element.getClassName().equals(el.getClassName()) &&
    			element.getMethodName().equals(el.getMethodName())) {
    				relatedElement = el;
    				break;
    		 }
    	 }
    	 return relatedElement;
    }
    
    /**
     * Static entry point with no accompanying object, so the composed text starts directly with
     * the throwable's message.
     */
    public static void error(Throwable e) {
    	Logger.error_(null, e);
    }
    
    /**
     * Text is the object's toString and the throwable message joined by a newline, followed by the
     * cause's toString when a cause exists; any exception during this work is swallowed so logging
     * never throws.
     */
    public static void error_(Object obj, Throwable e) {
    	try {
	    	String message = null;
	    	if (obj != null) {
	    		message = obj.toString();
				message = message + "\n" + e.getMessage();	    		
	    	} else {
				message = e.getMessage();
	    	}
    		// root cause
			Throwable cause = e.getCause();
	    	if (cause != null) {
				message = message + "\n" + cause.toString();
	    	}
			StackTraceElement[] errorStackTraceElements = e.getStackTrace();
			// Index 2 is read only when at least three frames exist, which avoids an
			// ArrayIndexOutOfBoundsException on short traces.
			if (errorStackTraceElements.length >= 3) {
				StackTraceElement error = errorStackTraceElements[2];
	    	}
    	} catch (Exception e1) {
    		// nothing
   		}
    }
    
    public void warn(Object o, Throwable e){
        String cl = Logger.class.getName();
        if (component != null)
	        cl = component
	                .getName();
    }
    
    /**
     * Always true, so callers that guard debug and info text behind these checks always build it.
     */
    public boolean isDebugEnabled(){ return true;}
    
    public boolean isInfoEnabled(){ return true;}
	private static URL getCustomLogDir() {
		return null;
	}
	
	public void update() {

	}

    /**
     * Level ALL is set first, then overwritten by the parent's level when a parent exists; in
     * java.util.logging a null parent level makes this logger inherit.
     */
    public static java.util.logging.Logger getLoggerInstance()
    {
        java.util.logging.Logger loggerInstance=java.util.logging.Logger.getLogger("oracle.dbtools.osddm");
        loggerInstance.setLevel( Level.ALL );

        //
        // Take filter and level from the parent and make sure a handler exists
        //
        java.util.logging.Logger parent=loggerInstance.getParent();
        if(parent != null)
        {
            try
            {
                Filter filter=parent.getFilter();
                if(filter != null)
                {
                    loggerInstance.setFilter(filter );
                }
                loggerInstance.setLevel( parent.getLevel() );

                // A console handler is added only when no logger up the chain has one, so repeated
                // calls that get the same named logger back do not stack duplicate console output.
                if(!Logger.hasHandlerInTheChain(loggerInstance))
                     loggerInstance.addHandler( new ConsoleHandler() );
            }
            catch(Throwable e)
            {
                // A failure while copying parent settings is reported through the logger itself,
                // and the logger is still returned.
                loggerInstance.log(Level.SEVERE, "error in getLoggerInstance()", e);
            }
        }
        return loggerInstance;
    }


    /**
     * Follows parent links upward and returns true at the first logger that has any handler; it
     * returns false once the chain ends without finding one.
     */
    static boolean hasHandlerInTheChain(java.util.logging.Logger lg)
    {
        java.util.logging.Logger logger=lg;
        while(logger != null)
        {
            if(logger.getHandlers().length>0)
                return true;
            logger=logger.getParent();
        }
        return false;
    }

}
