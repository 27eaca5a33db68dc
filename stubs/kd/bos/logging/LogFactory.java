/*
 * Stand-in for the host platform (not the real one): loggers that print errors to standard error and
 * nothing below warnings.
 */
package kd.bos.logging;

public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> clazz) {
        return new Log() {
            @Override
            public void debug(String format, Object... args) {
                // below warning: not printed
            }

            @Override
            public void info(String format, Object... args) {
                // below warning: not printed
            }

            @Override
            public void error(String message, Throwable error) {
                System.err.println("ERROR " + clazz.getSimpleName() + ": " + message + " " + error);
            }
        };
    }
}
