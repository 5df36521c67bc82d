/*
 * Parses program options from properties files, Properties objects and command-line arguments into
 * string values held on registered Option objects. addOption must come first: it indexes each
 * option by its short key and by its lower-cased long name, and adds visible ones to an ordered
 * list used only by usage(). Each load writes into the same Option.value, so a later load
 * overrides an earlier one, and values from properties count toward the required-option check that
 * only load(String[]) performs. The typed getters convert the stored strings on each call.
 */
package oracle.dbtools.ords.metrics;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Simple getopt based CLI handler.
 *
 **/
public class GetOpt {

    private static final Logger log = LoggerFactory.getLogger(GetOpt.class);

    /**
     * Holds only non-hidden options, in registration order, so usage() prints them in the order
     * they were added.
     */
    private final List<Option> optionList = new ArrayList<>();
    private final Map<Character, Option> options = new HashMap<>();
    private final Map<String, Option> names = new HashMap<>();

    private final String program;

    public GetOpt(String program) {
        this.program = program;
    }

    public void load(String filePath) throws IOException {
        Properties properties = new Properties();
        try (InputStream input = new FileInputStream(filePath)) {
            properties.load(input);
        }
        load(properties);
    }

    /**
     * Keys are matched by long name only, case-insensitively. Unknown keys are logged and skipped
     * rather than rejected, and no required-option check runs here.
     */
    public void load(Properties props) {
        props.forEach((key, value) -> {
            Option opt = names.get(((String)key).toLowerCase());
            if (opt != null) {
                setOpt(opt, (String)value);
            }
            else
                log.info("Ignoring unknown property {}", key);
        });
    }

    public void load(String[] args) {
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            Option opt;
            // The "--name" form never carries an attached value. An option that takes an argument
            // reads the next argument; a switch is set to "1".
            if (arg.startsWith("--")) {
                opt = names.get(arg.substring(2).toLowerCase());
                if (opt == null)
                    throw new IllegalArgumentException(arg);
            }
            else if (arg.charAt(0) == '-' && arg.length() > 1) {
                char key = arg.charAt(1);
                opt = options.get(key);
                if (opt == null)
                    throw new IllegalArgumentException(arg);
                // Text after the key is either a block of switches ("-vq" sets v and q) or an
                // attached argument ("-nfoo" gives n the value "foo"). In a block, every character
                // must be a known switch; otherwise the error names the rest of the block from
                // that character on.
                if (arg.length() > 2) {
                    if (!opt.hasArg) {
                        setSwitch(opt);
                        // look for switch block (ala -abcde)
                        for(int j = 1; j < arg.length(); j++) {
                            key = arg.charAt(j);
                            opt = options.get(key);
                            if (opt == null || opt.hasArg)
                                throw new IllegalArgumentException(arg.substring(j));
                            setSwitch(opt);
                        }
                        continue;
                    }
                    setOpt(opt, arg.substring(2));
                    continue;
                }

            }
            else
                throw new IllegalArgumentException(arg);

            // a missing argument is reported by setOpt
            String optArg = null;

            // The next argument is taken even if it starts with '-', so "-n -v" gives n the value
            // "-v". When the option is last, optArg stays null and setOpt throws.
            if (opt.hasArg && i < args.length - 1)
                optArg = args[++i];

            setOpt(opt, optArg);

        }

        // This check also covers hidden options. An option with a default already has a value and
        // never fails it. If several required options are missing, which one is reported is
        // arbitrary.
        options.values().stream().filter(o -> o.required && o.value == null).findAny().ifPresent(o -> {
            throw new IllegalArgumentException(String.format("Missing required option: -%s", o.key));
        });
    }

    /**
     * A null argument turns a switch on. A non-null value is stored as given, so a properties
     * entry can set a switch to "false", which getSwitch reads as off.
     */
    private void setOpt(Option opt, String arg) {
        if (opt.hasArg) {
            if (arg == null)
                throw new IllegalArgumentException(String.format("Missing required argument for option: -%c", opt.key));
            opt.value = arg;
        }
        else if (arg == null)
            setSwitch(opt);
        else
            // switches also accept an explicit value
            opt.value = arg;
    }

    private void setSwitch(Option opt) {
        opt.value = "1";
    }

    /**
     * Names are stored lower-cased, which makes long-name lookups case-insensitive. Registering a
     * key or name again replaces it in the lookup maps, but both entries stay in the usage list.
     */
    public void addOption(char c, String name, String desc, boolean hasArg, String def, boolean required, boolean hidden) {
        Option option = new Option(c, name, desc, hasArg, def, required);
        if (!hidden)
            optionList.add(option);
        options.put(c, option);
        if (name != null)
            names.put(name.toLowerCase(), option);
    }

    public void addOption(char c, String name, String desc, boolean hasArg, String def, boolean required) {
        addOption(c, name, desc, hasArg, def, required, false);
    }

    public void addOption(char c, String name, String desc, boolean hasArg) {
        addOption(c, name, desc, hasArg, null, false, false);
    }

    public void addOption(char c, String name, String desc) {
        addOption(c, name, desc, false, null, false, false);
    }

    /**
     * Throws for a key that was never registered, while a registered option with no value returns
     * null, so the two cases stay distinct.
     */
    public String getString(char option) {
        Option opt = options.get(option);
        if (opt == null)
            throw new NoSuchElementException(String.valueOf(option));
        return opt.value;
    }

    public String getString(char option, String def) {
        String value = getString(option);
        return value == null ? def : value;
    }

    /**
     * Expects an ISO-8601 instant in UTC "Z" form and returns epoch milliseconds. A value that
     * does not parse becomes an IllegalArgumentException that names the option.
     */
    public long getDate(char option, long def) {
        try {
            String value = getString(option);
            return value == null ? def : Instant.parse(value).toEpochMilli();
        }
        catch (DateTimeParseException e) {
            throw new IllegalArgumentException(String.format("Invalid date argument for option %c", option));
        }
    }

    public long getDate(char option) {
        return getDate(option,0);
    }

    public boolean getSwitch(char option) {
        String value = getString(option);
        // Only "1", "true", "yes" and "on", in any case, count as set. Any other stored value, or
        // none, reads as false.
        return value != null && (value.equalsIgnoreCase("1") || value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("on"));
    }

    public int getInt(char option, int def) {
        String value = getString(option);
        try {
            return value == null ? def : Integer.parseInt(value);
        }
        catch(NumberFormatException e) {
            throw new IllegalArgumentException(String.format("Option %c requires a numeric argument", option));
        }
    }

    /**
     * False for unregistered keys. True whenever a default exists, even if no load supplied a
     * value.
     */
    public boolean isSet(char option) {
        Option opt = options.get(option);
        return opt != null && opt.value != null;
    }

    public void logOptions() {
        // HashMap iteration gives no fixed order, and options without a long name print as "null".
        options.values().stream().filter(o -> o.value != null).forEach(o -> log.info(String.format("%s: %s", o.name, o.value)));
    }

    /**
     * Builds a synopsis line, with brackets around optional options, then one line per visible
     * option. For a non-required option ('n', "count", hasArg, default "5"), the synopsis gets "
     * [-n count]" and the detail line is "-n count" padded to 12 characters, then the description
     * and "(default is 5)".
     */
    public String usage() {
        StringBuilder buf = new StringBuilder();

        buf.append("Usage: ");
        buf.append(program);
        for(Option option: optionList) {
            buf.append(' ');
            if (!option.required)
                buf.append("[");
            buf.append("-");
            buf.append(option.key);
            if (option.hasArg) {
                buf.append(' ');
                buf.append(option.name == null ? "arg" : option.name);
            }
            if (!option.required)
                buf.append("]");
        }

        for(Option opt: optionList) {
            buf.append(String.format("\n-%c %-12s %s %s", opt.key, opt.hasArg ? (opt.name == null ? "arg" : opt.name) : "", opt.desc, opt.def == null ? "" : String.format("(default is %s)", opt.def)));

        }
        return buf.toString();
    }

    static class Option {
        final char key;
        final String name;
        final String desc;
        final boolean hasArg;
        final String def;
        final boolean required;
        String value;

        /**
         * A non-null default becomes the initial value, so getters and the required check treat
         * defaulted options as already set.
         */
        Option(char key, String name, String desc, boolean hasArg, String def, boolean required) {
            this.key = key;
            this.name = name;
            this.desc = desc;
            this.hasArg = hasArg;
            this.def = def;
            this.required = required;
            if (def != null)
                value = def;
        }
    }
}
