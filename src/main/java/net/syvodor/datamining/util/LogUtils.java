package net.syvodor.datamining.util;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class LogUtils {

    /**
     * Sends the root logger's output to the console at the given level; messages below it are
     * dropped. Appenders set up before are replaced, so calling this again changes the level
     * without doubling the output.
     */
    public static void initConsoleLogging(Level level) {
        final Logger root = Logger.getRootLogger();
        root.removeAllAppenders();
        root.addAppender(new ConsoleAppender(new PatternLayout("%d{HH:mm:ss} %-5p %c{1} - %m%n")));
        root.setLevel(level);
    }
}
