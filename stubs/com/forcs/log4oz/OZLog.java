// Stand-in for the report server's logger: a named logger handed on to java.util.logging.
package com.forcs.log4oz;

import java.util.logging.Level;
import java.util.logging.Logger;

public class OZLog {

    private final Logger logger;

    public OZLog(String name) {
        logger = Logger.getLogger(name);
    }

    public void debug(String message) {
        logger.fine(message);
    }

    public void info(String message) {
        logger.info(message);
    }

    public void warn(String message) {
        logger.warning(message);
    }

    public void error(String message, Throwable t) {
        logger.log(Level.SEVERE, message, t);
    }
}
