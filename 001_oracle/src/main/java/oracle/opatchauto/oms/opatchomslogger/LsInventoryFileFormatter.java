package oracle.opatchauto.oms.opatchomslogger;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Formatter of the extra output files (configuration listings): the plain message text, one
 * record per line, without time or level.
 */
public class LsInventoryFileFormatter extends Formatter
{
    @Override
    public String format(LogRecord record)
    {
        // Returns the raw message: the record's parameters are not filled into its placeholders.
        return record.getMessage() + System.lineSeparator();
    }
}
