package org.apache.xmlbeans.logger;

import static org.junit.Assert.assertEquals;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Test;

/** Runs in a JVM of its own: without a Log4JProperty file the bundled configuration is used. */
public class BeansLoggerDefaultTest
{
    @Test
    public void withoutTheSettingTheBundledConfigurationIsUsed()
    {
        // This must be the first getInstance call in the JVM, or the logger keeps whatever
        // configuration first built it.
        Logger logger = BeansLogger.getInstance();
        assertEquals("BEANSLOGGER", logger.getName());
        assertEquals(Level.WARN, Logger.getRootLogger().getLevel());
        logger.warn("bundled configuration");
    }
}
