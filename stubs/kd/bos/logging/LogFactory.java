/*
 * Stand-in for the platform's log factory: each log hands on to an slf4j logger of the same class.
 */
package kd.bos.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each call returns a new wrapper whose methods pass straight to the class's slf4j logger,
 * arguments and throwables unchanged.
 */
public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        Logger logger = LoggerFactory.getLogger(type);
        return new Log() {
            @Override
            public void info(String message) {
                logger.info(message);
            }

            @Override
            public void info(String format, Object... args) {
                logger.info(format, args);
            }

            @Override
            public void info(String message, Throwable throwable) {
                logger.info(message, throwable);
            }

            @Override
            public void error(String message) {
                logger.error(message);
            }

            @Override
            public void error(String format, Object... args) {
                logger.error(format, args);
            }

            @Override
            public void error(String message, Throwable throwable) {
                logger.error(message, throwable);
            }
        };
    }
}
