// Stand-in for oracle.json.parser.PathParser: splits a SODA path ("a.b[0].c", steps may be quoted) into steps.
package oracle.json.parser;

import java.util.ArrayList;
import java.util.List;

public class PathParser {
  private final String path;

  public PathParser(String path) {
    this.path = path;
  }

  /** Steps of the path; array steps ("[0]", "[*]") are kept unless dropArraySteps. */
  public String[] splitSteps(boolean dropArraySteps) throws QueryException {
    List<String> steps = new ArrayList<>();
    StringBuilder cur = new StringBuilder();
    int i = 0;
    int n = path.length();
    while (i < n) {
      char c = path.charAt(i);
      if (c == '"') {
        int end = path.indexOf('"', i + 1);
        if (end < 0) {
          throw new QueryException("Unterminated quote in path " + path, 1);
        }
        cur.append(path, i + 1, end);
        i = end + 1;
      } else if (c == '.') {
        if (cur.length() == 0 && (steps.isEmpty() || !steps.get(steps.size() - 1).startsWith("["))) {
          throw new QueryException("Empty step in path " + path, 1);
        }
        if (cur.length() > 0) {
          steps.add(cur.toString());
        }
        cur.setLength(0);
        i++;
      } else if (c == '[') {
        int end = path.indexOf(']', i);
        if (end < 0) {
          throw new QueryException("Unterminated array step in path " + path, 1);
        }
        if (cur.length() > 0) {
          steps.add(cur.toString());
          cur.setLength(0);
        }
        if (!dropArraySteps) {
          steps.add(path.substring(i, end + 1));
        }
        i = end + 1;
      } else {
        cur.append(c);
        i++;
      }
    }
    if (cur.length() > 0) {
      steps.add(cur.toString());
    }
    if (steps.isEmpty()) {
      throw new QueryException("Empty path", 1);
    }
    return steps.toArray(new String[0]);
  }
}
