/* Stand-in for the platform (kd.bos / kd.sdk): not the platform itself. */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs through java.util.logging; the "kd" loggers start at WARNING (change that level to see
 * more). "{}" takes the next argument; a trailing Throwable argument is logged as the cause.
 */
public class LogFactory {
    private static final Logger ROOT = Logger.getLogger("kd");

    static {
        ROOT.setLevel(Level.WARNING);
    }

    public static Log getLog(Class<?> type) { return getLog(type.getName()); }
    public static Log getLog(String name) { return new JulLog(Logger.getLogger(name)); }

    private static final class JulLog implements Log {
        private final Logger logger;

        JulLog(Logger logger) { this.logger = logger; }

        private void log(Level level, String format, Object[] args) {
            if (!logger.isLoggable(level)) {
                return;
            }
            args = args == null ? new Object[0] : args;
            Throwable cause = args.length > 0 && args[args.length - 1] instanceof Throwable ? (Throwable) args[args.length - 1] : null;
            String text = String.valueOf(format);
            StringBuilder out = new StringBuilder();
            int from = 0;
            for (int i = 0; i < args.length - (cause != null ? 1 : 0); i++) {
                int at = text.indexOf("{}", from);
                if (at < 0) {
                    break;
                }
                out.append(text, from, at).append(args[i]);
                from = at + 2;
            }
            out.append(text, from, text.length());
            logger.logp(level, logger.getName(), null, out.toString(), cause);
        }

        public void info(String message) { log(Level.INFO, message, new Object[0]); }
        public void info(String format, Object... args) { log(Level.INFO, format, args); }
        public void warn(String message) { log(Level.WARNING, message, new Object[0]); }
        public void warn(String message, Throwable t) { log(Level.WARNING, message, new Object[]{t}); }
        public void warn(Throwable t) { log(Level.WARNING, String.valueOf(t), new Object[]{t}); }
        public void warn(String format, Object... args) { log(Level.WARNING, format, args); }
        public void error(String message) { log(Level.SEVERE, message, new Object[0]); }
        public void error(String message, Throwable t) { log(Level.SEVERE, message, new Object[]{t}); }
        public void error(Throwable t) { log(Level.SEVERE, String.valueOf(t), new Object[]{t}); }
        public void error(String format, Object... args) { log(Level.SEVERE, format, args); }
        public void debug(String format, Object... args) { log(Level.FINE, format, args); }
        public boolean isInfoEnabled() { return logger.isLoggable(Level.INFO); }
    }
}
