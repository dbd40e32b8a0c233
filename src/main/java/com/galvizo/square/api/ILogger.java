/*
 * Logging contract: set a debug flag or a level, as a LogLevel or a string, then log format
 * strings with arguments at five levels or through Assert.
 */
package com.galvizo.square.api;

public interface ILogger {

    public void setDebug(boolean debug);
    public void setLogLevel(LogLevel level);
    public void setLogLevelString(String string);

    public void verbose(String format, Object... args);
    public void debug(String format, Object... args);
    public void info(String format, Object... args);
    public void warn(String format, Object... args);
    public void error(String format, Object... args);

    public void Assert(String format, Object... args);
}
