/*
 * Turns help text marked up with tabs, newlines, backslash escapes and dollar delimiters into a
 * page wrapped to a column limit. getPage gets raw text from the subclass through getRawPage and
 * passes it to a new LayoutHelper. The helper splits the text into tokens with LAYOUT_PATTERN and
 * sends each token to a method that appends to one buffer, tracking line length, the last break
 * point and the hanging indent.
 */
package oracle.dbtools.raptor.newscriptrunner.util.help;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AbstractPageAssembler implements PageAssembler {

    @Override
    public String getPage(int lineSize, boolean alphaSort, Locale locale, HelpStrings helpStrings, List<String> moreHelpTopics) {

        LayoutHelper layoutHelper = new LayoutHelper(lineSize);
        String rawPage = getRawPage(alphaSort, locale, helpStrings, moreHelpTopics);
        // A null raw page skips layout and returns null instead of an empty page.
        if(rawPage != null) {
            layoutHelper.layout(rawPage);
            return layoutHelper.get();
        }

        return null;

    }

    /**
     * Creates the unformatted page text, which is then wrapped to the line size.
     * @return the raw page text, or {@code null} if there is none.
     */
    protected abstract String getRawPage(boolean alphaSort, Locale locale, HelpStrings helpStrings,
                                         List<String> moreHelpTopics);

    /**
     * Alternatives are tried in order, so backslash-dollar, backslash-newline and backslash-n win
     * over a lone dollar or newline; runs of spaces, carriage returns and form feeds become one
     * whitespace token.
     */
    private static final Pattern LAYOUT_PATTERN = Pattern.compile("(?:\\\\\\$|\\$|\\\\\\n|\\\\n|\\n|\\t|[ \\r\\f]+|[^\\\\$\\s]+)");

    private class LayoutHelper {

        private final StringBuilder buff = new StringBuilder();
        private final int maxLineLength;

        private int lineLength = 0;
        /**
         * Index in buff of the last whitespace on the current line where a wrap may break it, or
         * -1 if there is none yet.
         */
        private int wrapPosition = -1;
        /**
         * Tabs seen at the start of the current line; each adds two columns of indent to wrapped
         * lines.
         */
        private int tabs = 0;
        private boolean atLineStart;
        private boolean inRegion;

        LayoutHelper(int maxLineLength) {
            this.maxLineLength = maxLineLength;
        }

        void layout(String text) {
            Matcher styleMatcher = LAYOUT_PATTERN.matcher(text);
            while(styleMatcher.find()) {
                String match = styleMatcher.group();
                switch (match) {
                    case "\\$":
                        addWordPart("$");
                        break;
                    case "$":
                        regionDelim();
                        break;
                    case "\n":
                        addNewLine();
                        break;
                    case "\\n":
                        addTabNewLine();
                        break;
                    // A backslash before a real newline starts a new line.
                    case "\\\n":
                        addNewLine();
                        break;
                    case "\t":
                        addTab();
                        break;
                    default: {
                        if(match.trim().isEmpty()) {
                            addWhiteSpace(match);
                        }
                        else {
                            addWordPart(match);
                        }
                        break;
                    }
                }
            }
        }

        String get() {
            return buff.toString();
        }
        private void addWordPart(String text) {

            // wrap the line if the text would make the line longer than the max and there is
            // a wrap position on the line.
            int textLen = text.length();
            // With tabs=1, buff "ab cd" and wrapPosition=2, inserting two spaces gives "ab   cd",
            // and setting index 2 to a newline gives "ab\n  cd", indented 2*tabs columns.
            if(lineLength + textLen > maxLineLength && wrapPosition >= 0) {
                lineLength = 0;
                for(int t=0; t<tabs; t++) {
                    buff.insert(wrapPosition, "  ");
                    lineLength += 2;
                }
                buff.setCharAt(wrapPosition, '\n');
                wrapPosition = -1;
            }

            buff.append(text);
            lineLength += textLen;

            atLineStart = false;
        }

        private void addWhiteSpace(String text) {

            // wrap the line if the text would make the line longer than the max.
            int textLen = text.length();
            // An overflowing gap becomes a newline plus indent instead of being appended, so
            // wrapped lines don't start with it.
            if(lineLength + textLen > maxLineLength) {
                buff.append('\n');
                wrapPosition = -1;
                lineLength =0;
                for(int t=0; t<tabs; t++) {
                    buff.append("  ");
                    lineLength += 2;
                }
            }
            else {
                buff.append(text);
                lineLength += textLen;
                // Marks this gap's last character as the point where addWordPart may later break.
                wrapPosition = buff.length() - 1;
            }

            atLineStart = false;
        }

        private void addNewLine() {
            buff.append("\n");
            wrapPosition = -1;
            lineLength = 0;
            tabs = 0;
            atLineStart = true;
        }
        /**
         * Unlike addNewLine, keeps tabs and indents by them, so text after a literal backslash-n
         * stays at the current indent.
         */
        private void addTabNewLine() {
            buff.append("\n");
            lineLength = 0;
            for(int t=0; t<tabs; t++) {
                buff.append("  ");
                lineLength += 2;
            }
            wrapPosition =  -1;
        }

        private void addTab() {
            if(lineLength + 2 > maxLineLength) {
                buff.append('\n');
                wrapPosition =  -1;
                lineLength = 0;
                tabs = 0;
            }
            else {
                buff.append("  ");
                lineLength += 2;
                // Only tabs right after a newline raise the indent; a tab mid-line is just two
                // spaces.
                if(atLineStart) {
                    tabs++;
                }
            }
        }

        private void regionDelim() {
            if(inRegion) {
                // ANSI sequences, ESC[33m for yellow text and ESC[0m to reset, take no columns, so
                // lineLength is unchanged.
                buff.append((char)27).append("[0m");
                inRegion = false;
            }
            else {
                buff.append((char)27).append("[33m");
                inRegion = true;
            }
        }
    }


}
