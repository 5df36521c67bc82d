/*
 * Prints a diagnostic report on the running JVM: Java and OS system properties, heap usage,
 * SQL_HOME, any configured proxy, and the manifests of class path JARs. Most lines go through
 * print, which word-wraps to the current linesize. Dash rules as wide as that linesize separate
 * the sections. Only JVM state and context properties are read, no database is needed, and
 * inShowAll reports false.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptUtils;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

/**
 * Java detail inofrmation for SQLcl users.
 * 
 */
@Restricted(level = Restricted.Level.R4)
public class ShowJava implements IShowCommand {

	public String[] getShowAliases() {
		return new String[] { "java" };
	}
	
	private void print(ScriptRunnerContext ctx, String val){
	    // Long values such as java.library.path are wrapped to script.runner.setlinesize, which
	    // must hold an Integer for the cast to succeed.
	    ctx.write(ScriptUtils.wordwrapNotXml(1, (Integer) ctx.getProperty("script.runner.setlinesize"),new StringBuffer(val)).toString());
	}

	@Override
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		// A new char array is filled with '\0', so replacing that with '-' yields exactly 11
		// dashes under the title.
		String pad = new String(new char[11]).replace('\0', '-');
		ctx.write("Java Detail\n"+pad+"\n");
		
	    print(ctx, "java.home= " + System.getProperty("java.home")+"\n");
	    print(ctx, "java.vendor= " + System.getProperty("java.vendor")+"\n");
	    print(ctx, "java.vendor.url= " + System.getProperty("java.vendor.url")+"\n");
	    print(ctx, "java.version= " + System.getProperty("java.version")+"\n");
	     
	    int ls = (Integer) ctx.getProperty("script.runner.setlinesize");
	    // Later rules span the full linesize, for example 80 dashes for a linesize of 80.
	    pad = new String(new char[ls]).replace('\0', '-');
	    ctx.write(pad+"\n");
	    print(ctx, "os.arch= " + System.getProperty("os.arch")+"\n");
	    print(ctx, "os.name= " + System.getProperty("os.name")+"\n");
	    print(ctx, "os.version= " + System.getProperty("os.version")+"\n");
	    print(ctx, "java.library.path= " + System.getProperty("java.library.path")+"\n");
	    print(ctx, "path.separator= " + System.getProperty("path.separator")+"\n");
	    print(ctx, "file.separator= " + System.getProperty("file.separator")+"\n");
	    print(ctx, "line.separator= " + System.getProperty("line.separator")+"\n");
	    print(ctx, "user.dir= " + System.getProperty("user.dir")+"\n");
	    print(ctx, "user.home= " + System.getProperty("user.home")+"\n");
	    print(ctx, "user.name= " + System.getProperty("user.name")+"\n");
	    print(ctx, "user.language= " + System.getProperty("user.language")+"\n");
	    print(ctx, "user.region= " + System.getProperty("user.region")+"\n");
	    print(ctx, "file.encoding= " + System.getProperty("file.encoding")+"\n");
	    
	    Runtime runtime = Runtime.getRuntime();
		long totalMemory = runtime.totalMemory(); // current heap allocated to the vm process
		long freeMemory = runtime.freeMemory(); // out of the current heap, how much is free
		// Used heap is allocated minus free, converted to MiB. With 256 MiB allocated and 64 MiB
		// free, the result is 192.0.
		double usedMemory = (double) (totalMemory - freeMemory) / (1024 * 1024);
		long maxMemory = Runtime.getRuntime().maxMemory();  // max heap VM can use e.g. Xmx setting
		double memory = (double) maxMemory / (1024 * 1024);
		 
		// The pattern gives one decimal place and grouping in the default locale, so 2048 MiB
		// prints as 2,048.0.
		NumberFormat f = new DecimalFormat("###,##0.0");
		
	    print(ctx, "Used memory: "+f.format(usedMemory)+"MB\n");
	    print(ctx, "Max available memory: "+f.format(memory)+"MB\n");
	    
	    ctx.write(pad+"\n");
	    String sqlhome = System.getenv("SQL_HOME");
	    print(ctx, "SQL_HOME="+sqlhome+"\n");
	    
	    // The proxy block appears only when the host property is present and non-empty.
	    if(ctx.getProperty("script.runner.hhtp.proxy.host")!=null && !ctx.getProperty("script.runner.hhtp.proxy.host").equals("")){
	    	ctx.write(pad+"\n");
		    print(ctx, "proxy host="+ctx.getProperty("script.runner.hhtp.proxy.host")+"\n");
		    print(ctx, "proxy port="+ctx.getProperty("script.runner.hhtp.proxy.port")+"\n");
		    ctx.write(pad+"\n");
	    }
	    
	    StringBuilder sb = new StringBuilder();
	    sb.append("Classpath\n");
	    
	    String cp = System.getProperty("java.class.path");
	    String[] arr = cp.split(File.pathSeparator);
	    for(String s:arr){
	    	try{
	    		
	    		//skip JDK entries; only list classpath entries when SQL_HOME is set
	    		if(!s.contains(System.getProperty("java.version")) && sqlhome!=null){
	    			// A missing path or a directory raises an IOException, which the catch
	    			// swallows. A file without a manifest fails the null check. In both cases the
	    			// entry is left out of the listing.
	    			FileInputStream fis = new FileInputStream(s);
	    			
		    		JarInputStream jis = new JarInputStream(fis);
		    	    Manifest manifest = jis.getManifest();
		    	    if (manifest != null) {
		    	        Iterator<Map.Entry<String, Attributes>> it = manifest.getEntries().entrySet().iterator();
		    	        while (it.hasNext()) {
		    	            Map.Entry<String, Attributes> item = it.next();
		    	            String sa = item.getKey();
		        	        if(sa != null && sa.endsWith("\\.jar")){
			    	            	sb.append(item.getKey());
			    	        }
		    	        }
		    	        // The entry's path is listed only when its JAR has a manifest, after any
		    	        // manifest keys that passed the suffix test.
		    	        sb.append(s+"\n");
		    	    }
	    		}
	    	} catch(IOException|NullPointerException e){
	    		// Only the NullPointerException branch writes anything: the exception's message
	    		// followed by "NPE".
	    		if(e instanceof NullPointerException){
	    			ctx.write(((NullPointerException) e).getMessage() +"NPE");
	    		}
	    	}
	    	
	    }
	    print(ctx, sb.toString()+"\n");
	    ctx.write(pad+"\n");
	   
	    ctx.write(System.getenv("SQL_HOME")+"\n");
	    return true;
	}

	@Override
	public boolean needsDatabase() {
		return false;
	}

	@Override
	public boolean inShowAll() {
		return false;
	}
}
