/*
 * Checks that the logger takes its log4j configuration file and logger name from the bean
 * properties. The test writes a configuration that sends logger "mine" to a temporary file with
 * the pattern "%c %p %m%n", then sets both keys. It expects the first getInstance call to build
 * that logger, later calls to return the same object, and exactly one formatted line in the file.
 */
package org.apache.xmlbeans.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.property.BeansProperties;
import org.junit.Test;

/** Runs in a JVM of its own: the logger is built once, on the first call. */
public class BeansLoggerTest
{
    @Test
    public void theLog4JPropertyFileConfiguresTheLogger() throws Exception
    {
        File log = File.createTempFile("beans", ".log");
        File config = File.createTempFile("log4j", ".properties");
        FileWriter w = new FileWriter(config);
        // Backslashes become slashes because the properties format treats a backslash as an
        // escape, so a Windows path would lose its separators.
        w.write("log4j.logger.mine=INFO, file\n"
                + "log4j.appender.file=org.apache.log4j.FileAppender\n"
                + "log4j.appender.file.File=" + log.getPath().replace('\\', '/') + "\n"
                + "log4j.appender.file.layout=org.apache.log4j.PatternLayout\n"
                + "log4j.appender.file.layout.ConversionPattern=%c %p %m%n\n");
        w.close();
        // Both keys must be set before the first getInstance call, since the logger is built only
        // once.
        BeansProperties.getInstance().setProperty("Log4JProperty", config.getPath());
        BeansProperties.getInstance().setProperty("Log4JLoggerName", "mine");

        Logger logger = BeansLogger.getInstance();
        logger.info("hello");
        assertSame(logger, BeansLogger.getInstance());
        // The line is made of the logger name, the level and the message, followed by the newline
        // from %n.
        assertEquals("mine INFO hello\n", new String(Files.readAllBytes(log.toPath())));
        log.delete();
        config.delete();
    }
}
