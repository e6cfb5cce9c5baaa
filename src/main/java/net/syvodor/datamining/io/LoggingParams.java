/*
 * Holds the -logLevel option, INFO by default, and turns it into a log4j Level.
 */
package net.syvodor.datamining.io;

import com.beust.jcommander.Parameter;

import org.apache.log4j.Level;

/**
 * Command-line options for logging, read by IO.performJCommanderInitialization.
 */
public class LoggingParams {

    @Parameter(names = "-logLevel", description = "Log level: TRACE, DEBUG, INFO, WARN, ERROR, FATAL or OFF")
    private String logLevel = "INFO";

    public Level getLogLevel() {
        // log4j matches the name regardless of case and returns DEBUG for a name it does not
        // recognise.
        return Level.toLevel(logLevel);
    }
}
