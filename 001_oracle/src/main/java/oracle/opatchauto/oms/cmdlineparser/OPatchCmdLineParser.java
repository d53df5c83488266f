package oracle.opatchauto.oms.cmdlineparser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Option parser of the patcher's command line. Options are declared by name and given as
 * "-name" (any case); a string option takes the next argument as its value, a boolean option
 * stands alone. Arguments that are not options (the command, a patch location, key=value
 * properties) are kept in order as the remaining arguments.
 */
public class OPatchCmdLineParser
{
    /** One declared option. */
    public static class Option
    {
        private final String name;
        private final boolean wantsValue;

        Option(String name, boolean wantsValue)
        {
            this.name = name;
            this.wantsValue = wantsValue;
        }
    }

    /** Thrown by parse for an option that is not declared or that lacks its value. */
    public static class OptionException extends Exception
    {
        public OptionException(String message)
        {
            super(message);
        }
    }

    private final Map<String, Option> options = new HashMap<String, Option>();
    private final Map<Option, Object> values = new HashMap<Option, Object>();
    private boolean conflicting = false;
    private String[] remainingArgs = new String[0];

    public Option addStringOption(String optionName)
    {
        return addOption(new Option(optionName, true));
    }

    public Option addBooleanOption(String optionName)
    {
        return addOption(new Option(optionName, false));
    }

    private Option addOption(Option opt)
    {
        // Names are kept in lower case, so declaring "OH" after "oh" replaces the earlier option.
        options.put(opt.name.toLowerCase(), opt);
        return opt;
    }

    public void parse(String[] args) throws OptionException
    {
        // Every parse starts from empty values, so results of an earlier parse are not carried
        // over.
        values.clear();
        conflicting = false;
        List<String> rest = new ArrayList<String>();
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if (arg == null)
                continue;
            // A lone "-" is a plain argument. "-1" is looked up as an option and, if undeclared,
            // fails the parse.
            if (!arg.startsWith("-") || arg.length() == 1) {
                rest.add(arg);
                continue;
            }
            Option opt = options.get(arg.substring(1).toLowerCase());
            if (opt == null)
                throw new OptionException(arg);
            Object value = Boolean.TRUE;
            if (opt.wantsValue) {
                if (i + 1 >= args.length)
                    throw new OptionException(arg + " (a value is required)");
                // The next argument is taken even if it starts with "-": in "-oh -silent",
                // "-silent" becomes the value of oh.
                value = args[++i];
            }
            // Repeating an option with the same value is allowed. A different value marks the set
            // as conflicting, and the last value is kept.
            if (values.containsKey(opt) && !values.get(opt).equals(value))
                conflicting = true;
            values.put(opt, value);
        }
        remainingArgs = rest.toArray(new String[rest.size()]);
    }

    /** The value given (a String, or Boolean.TRUE for a flag), or null when the option is absent. */
    public Object getOptionValue(Option option)
    {
        // Values are looked up by the Option object itself, so pass the one returned by
        // addStringOption or addBooleanOption.
        return values.get(option);
    }

    public String[] getRemainingArgs()
    {
        return remainingArgs;
    }

    /**
     * The options form a valid combination unless one was given twice with different values.
     */
    public boolean validateTheOptions()
    {
        return !conflicting;
    }
}
