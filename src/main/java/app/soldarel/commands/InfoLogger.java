/*
 * Static helper that writes a message at info level through an SLF4J logger named after
 * InfoLogger.
 */
package app.soldarel.commands;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InfoLogger {

    protected static Logger logger = LoggerFactory.getLogger(InfoLogger.class);

    public static void logInfo(String info) {
        logger.info(info);
    }
}
