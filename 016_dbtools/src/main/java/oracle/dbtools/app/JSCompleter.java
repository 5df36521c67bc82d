package oracle.dbtools.app;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import oracle.dbtools.app.CompletionItem.Type;
import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.Token;
import oracle.dbtools.parser.js.Variables;
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.dbtools.util.Service;

/**
 * A JSCompleter gets autocomplete and code info pieces for variables of
 * different classloadable Java types that are  available in a piece of
 * Nashorn Javascript code.
 */
public class JSCompleter {
  Earley earley;

  public JSCompleter(Earley earley) {
    this.earley = earley;
  }

  // for use in editors, the offset to insert the completion
  public int editorOffset = -1;

  /**
   * Main method for debugging. Reads example.js and completes at the
   * position marked with "!".
   */
  public static void main(String[] args) throws Exception {
    Earley earley = SqlEarley.getInstance();
    JSCompleter c = new JSCompleter(earley);
    String input = Service.readFile(JSCompleter.class, "example.js");
    // The lexer result is thrown away here.
    LexerToken.parse(input, false, 41);
    int pos = input.indexOf("!");
    // The "!" marker is removed so it does not disturb parsing. pos still points where the marker
    // was, which is the cursor position in the cleaned input.
    input = input.replace("!", "");
    System.out.println("pos=" + pos);
    List<CompletionItem> candidates = c.complete(input, pos);
    System.out.println("offset=" + c.editorOffset);
    System.out.println(candidates.toString());
  }

  /**
   * Using the given parser where input should correspond to an Earley
   * parse, find candidate completions for the given parser cursor position.
   */
  public List<CompletionItem> complete(String input, int pos) {
    Parsed target = new Parsed(input, earley, earley instanceof SqlEarley ? "sql_statements" : "javascript");
    // This local shadows the field of the same name, so the editorOffset field is never set by
    // this call and stays -1.
    int editorOffset = LexerToken.char2lex(target.getSrc(), pos);
    return complete(target, editorOffset, pos);
  }

  /**
   * Using the given parser, find candidate completions for the given parser
   * cursor position. This version assumes that a suitable Parsed
   * has been already compiled for previous handling.
   */
  public List<CompletionItem> complete(Parsed target, int editorOffset, int pos) {
    LinkedList<CompletionItem> ret = new LinkedList<CompletionItem>();
    String prefix = "";
    // before going for predictions, if parser cursor pos is past pos, we
    // should reconsider the relevant token
    LexerToken current = target.getSrc().get(editorOffset);
    // When the cursor sits inside a token, the typed part before the cursor becomes the prefix.
    // For example, token "read" beginning at 10 with the cursor at 12 gives prefix "re". A lone
    // "." never becomes a prefix.
    if ((current.begin < (pos)) && (!".".equals(current.content))) {
      prefix = current.content.substring(0, pos - current.begin);
    }
    // prefer to handle within literals first - don't be interested in predictions here
    ParseNode leafAtPos = target.getRoot().leafAtPos(editorOffset);
    if (null != leafAtPos && leafAtPos.contains("Literal")) {
      // get the package and class completions when within
      // quotes in a complete statement like "java.type('java.util.ArrayLis")
      String p = prefix;
      // A leading quote is dropped so that the prefix is the bare package or class name.
      if (p.startsWith("'")) {
        p = p.substring(1);
      }
      p = p.trim();
      // add (partial) matching packages
      for (String pkg : findPackageNamesStartingWith(p)) {
        ret.add(new CompletionItem(pkg, Type.JAVA_PACKAGE));
      }
      // add (partial) matching classes
      for (String cls : findClassNamesStartingWith(p)) {
        ret.add(new CompletionItem(cls, Type.JAVA_CLASS));
      }
      return ret;
    // possible start of java.type("java.util." double completion entry
    } else if ((prefix.length() == 2 && "ja".equalsIgnoreCase(prefix))
        || (prefix.length() == 3 && "jav".equalsIgnoreCase(prefix))
        || (prefix.length() == 4 && "java".equalsIgnoreCase(prefix))
        || (prefix.length() == 5 && "java.".equalsIgnoreCase(prefix))
        || (prefix.length() == 6 && "java.t".equalsIgnoreCase(prefix))
        || (prefix.length() == 7 && "java.ty".equalsIgnoreCase(prefix))) {
      ret.add(new CompletionItem("Java.type('oracle.')", Type.SNIPPET));
    }
    // predict what's most useful to complete
	// Get all symbol ids expected
    Set<Long> predicted = earley.predict(editorOffset, target.getMatrix());
	// get all symbol names expected
	Set<String> predictions = new TreeSet<String>();
    for(long l : predicted){
	  long key = l;
	  predictions.add(earley.allSymbols[Service.lX(key)]);
	}
    // Because | binds tighter than &&, this reads as (identifier | Expression_List2) && 2 <
    // editorOffset.
    if (predictions.contains("identifier")//
        // Expression_List2 for identifiers expected
        | predictions.contains("Expression_List2")//
            && 2 < editorOffset) {
      int index = editorOffset;
      if (0 < prefix.length()) {
        // When a prefix is being typed, index steps back past the partial token, so the token at
        // index-1 is the one before it.
        index--;
      }
      // parse the input and evaluate Java variables
      Variables vars = new Variables();
      try {
        vars.eval(target);
      } catch (Exception e) {
        e.printStackTrace();
        return ret;
      }
      // variable, class and method completions are needed - or no completion needed
      // VARIABLE
      if (predictions.contains("identifier")) {
        // add (partial) matching variables
        for (String v : vars.variablesStartingWith(prefix)) {
          ret.add(new CompletionItem(v, Type.JAVA_VARIABLE));
        }
      }
      LexerToken prior = target.getSrc().get(index - 1);
      String var = prior.content;
      // Member completion only follows an identifier; anything else keeps just the variable
      // matches.
      if (prior.type != Token.IDENTIFIER) {
        return ret;
      }
      String cls = vars.getType(var);
      if (null == cls) {
        // This matches expression_list2
        // add (partial) matching packages
        String p = getQualifiedPrefix(target, index - 1) + "." + prefix;
        for (String pkg : findPackageNamesStartingWith(p)) {
          ret.add(new CompletionItem(pkg, Type.JAVA_PACKAGE));
        }
        // add (partial) matching classes
        for (String cls1 : findClassNamesStartingWith(p)) {
          ret.add(new CompletionItem(cls1, Type.JAVA_CLASS));
        }
        return ret;
      } 
      // CLASS
      try {
        Class<?> c = Class.forName(cls);
        // METHODS
        Method[] methods = c.getDeclaredMethods();
        int max = methods.length;
        for (int ix = 0; ix < max; ++ix) {
          Method method = methods[ix];
          String name = method.getName();
          CompletionItem ci = new CompletionItem(name, Type.JAVA_METHOD);
          // .equals is implemented for CompletionItem
          if (ret.contains(ci)) {
            continue;
          }
          // Only methods whose names start with the typed prefix are kept. Declared methods
          // include non-public ones, and public inherited ones are added after them without
          // duplicates.
          if (true != ci.entry.startsWith(prefix)) {
            continue;
          }
          ret.add(ci);
        }
        methods = c.getMethods();
        max = methods.length;
        for (int ix = 0; ix < max; ++ix) {
          Method method = methods[ix];
          String name = method.getName();
          CompletionItem ci = new CompletionItem(name, Type.JAVA_METHOD);
          // .equals is implemented for CompletionItem
          if (ret.contains(ci)) {
            continue;
          }
          if (true != ci.entry.startsWith(prefix)) {
            continue;
          }
          ret.add(ci);
        }
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
        return ret;
      }
    }
    return ret;
  }

  /**
   * For expression list 2, where everything is already correct, and only an identifier is required,
   * i.e. this.read.rea  find the preceding elements up to "this" if
   */
  private String getQualifiedPrefix(Parsed target, int index) {
    String ret = "";
    boolean expectDot = false;
    boolean expectId = true;
    for (int i = index; 0 < i; i--) {
      LexerToken curr = target.getSrc().get(i);
      // Going backwards from index, this takes identifiers and dots alternately, starting with an
      // identifier, and stops at the first token out of step. Index 0 is never examined.
      if ((expectDot && ".".equals(curr.content) || (expectId && curr.type == Token.IDENTIFIER))) {
        ret = curr.content + ret;
      } else {
        break;
      }
      expectDot = !expectDot;
      expectId = !expectId;
    }
    return ret;
  }

  /**
   * Get packages starting with the prefix. Prefix may end with trailing dot.
   */
  private List<String> findPackageNamesStartingWith(String prefix) {
    List<String> ret = new LinkedList<String>();
    // Check all known packages
    for (Package pkg : Package.getPackages()) {
      String pkgName = pkg.getName();
      if (pkgName.startsWith(prefix)) {
        // The returned names are suffixes relative to the prefix plus a trailing dot. The contains
        // check compares against the name without its dot, so it never finds a duplicate.
        pkgName = pkgName.substring(prefix.length());
        if (!ret.contains(pkgName)) {
          ret.add(pkgName + ".");
        }
      }
    }
    return ret;
  }

  public static int limitClasses = 20;

  /**
   * Get classes in the package given by the prefix, limited to 
   * limitClasses
   */
  private List<String> findClassNamesStartingWith(String prefix) {
    List<String> ret = new LinkedList<String>();
    // split boundary is known to be '.'
    int dotPos = prefix.lastIndexOf('.');
    // With no dot in the prefix there is no package to list classes from.
    if (dotPos < 0) {
      return ret;
    }
    String pkg = prefix.substring(0, dotPos);
    String remainder = prefix.substring(0, dotPos + 1);
    Set<String> classes = new TreeSet<String>();
    try {
      for (@SuppressWarnings("rawtypes")
      Class cls : getClasses(pkg)) {
        classes.add(cls.getName());
      }
    } catch (Exception e) {
    }
    for (String className : classes) {
      // Nested and anonymous classes, whose names contain "$", are left out.
      if (className.contains("$")) {
        continue;
      }
      if (className.startsWith(prefix)) {
        className = className.substring(dotPos + 1);
        if (!ret.contains(className)) {
          ret.add(className);
        }
      }
      // Once limitClasses entries have been found, "..." is added as an extra entry to show the
      // list is cut short.
      if (limitClasses <= ret.size()) {
        ret.add("...");
        return ret;
      }
    }
    return ret;
  }

  /**
   * Private helper method.
   * 
   * @param pkgname The package name to search for
   * @param classes the list the classes found in the jar are added to
   * @param directory The directory to start with
   * @param fullPath path of the resource, pointing into a jar
   * @param relPath the package name as a path
   */
  private static void processJar(String pkgname, List<Class> classes, @SuppressWarnings("unused") File directory,
      String fullPath, String relPath) {
    try {
      // This turns a URL such as "file:/x/a.jar!/java/util" into the jar path "/x/a.jar". A path
      // with no ".jar" stays the same and then fails to open, and that IOException is ignored.
      String jarPath = fullPath.replaceFirst("[.]jar[!].*", ".jar").replaceFirst("file:", "");
      JarFile jarFile = new JarFile(jarPath);
      Enumeration<JarEntry> entries = jarFile.entries();

      while (entries.hasMoreElements()) {
        JarEntry entry = entries.nextElement();
        String entryName = entry.getName();

        if (entryName.startsWith(relPath)) {
          // This skips the bare directory entry of the package. Entries in subpackages also match
          // and are loaded, and non-class resources are loaded too.
          if (entryName.length() > relPath.length() + "/".length()) {
            String className = entryName.replace('/', '.').replace('\\', '.').replace(".class", "");
            try {
              classes.add(Class.forName(className));
            } catch (ClassNotFoundException e) {
              throw new RuntimeException("ClassNotFoundException loading " + className);
            }

          }
        }
      }
    } catch (IOException e) {
    }
  }

  /**
   * Private helper method
   * 
   * @param packageName the full package name e.g. java.lang
   * @return a list of Class objects in the package
   * @throws ClassNotFoundException
   * @throws IOException
   */
  private static Class[] getClasses(String packageName) throws ClassNotFoundException, IOException {
    String relPath = packageName.replace('.', '/');
    ArrayList<Class> classes = new ArrayList<Class>();
    ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
    assert classLoader != null;
    String path = packageName.replace('.', '/');
    Enumeration<URL> resources = classLoader.getResources(path);
    List<File> dirs = new ArrayList<File>();
    while (resources.hasMoreElements()) {
      URL resource = resources.nextElement();
      dirs.add(new File(resource.getFile()));
      try {
        File directory = "file".equals(resource.toURI().getScheme()) ? new File(resource.toURI()) : null;
        String fullPath = resource.getFile();
        processJar(packageName, classes, directory, fullPath, relPath);
      } catch (URISyntaxException e) {
      }
    }
    for (File directory : dirs) {
      // Directories are scanned as well as jars, so the same class can be added twice; the
      // caller's TreeSet of names removes the repeats.
      classes.addAll(findClasses(directory, packageName));
    }
    return classes.toArray(new Class[classes.size()]);
  }

  /**
   * Private helper method.
   * 
   * @param directory The directory to start with
   * @param packageName The package name to search for. Will be needed for
   *        getting the Class object.
   * @return a list of Class objects in the package
   * @throws ClassNotFoundException
   */
  private static List<Class> findClasses(File directory, String packageName) throws ClassNotFoundException {
    List<Class> classes = new ArrayList<Class>();
    if (!directory.exists()) {
      return classes;
    }
    // listFiles returns null for a path that is not a directory, and the loop then throws
    // NullPointerException.
    File[] files = directory.listFiles();
    for (File file : files) {
      if (file.isDirectory()) {
        // Do not recurse
      } else if (file.getName().endsWith(".class")) {
        // The 6 characters removed are the ".class" suffix.
        classes.add(Class.forName(packageName + '.' + file.getName().substring(0, file.getName().length() - 6)));
      }
    }
    return classes;
  }
}
