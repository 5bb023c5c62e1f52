/*
 * Formats each log record as only its message, followed by a space and the platform line
 * separator.
 */
package tk.renvivex.spaceteamserver;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class SimpleLogFormatter2 extends Formatter
{
    private static final String FORMAT = "%1$s %n";
    @Override
    public String format(LogRecord record)
    {
        return String.format(FORMAT, record.getMessage());
    }
}
