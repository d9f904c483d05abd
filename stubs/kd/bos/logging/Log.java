/*
 * Stand-in for the platform's log: {} placeholders, handed on to slf4j.
 */
package kd.bos.logging;

public interface Log {

    void info(String message);

    void info(String format, Object... args);

    void info(String message, Throwable throwable);

    void error(String message);

    void error(String format, Object... args);

    void error(String message, Throwable throwable);
}
