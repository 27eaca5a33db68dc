/*
 * Stand-in for the host platform (not the real one): a logger.
 */
package kd.bos.logging;

public interface Log {

    void debug(String format, Object... args);

    void info(String format, Object... args);

    void error(String message, Throwable error);
}
