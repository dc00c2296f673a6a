/* Stand-in for pjsua2's LogConfig. */
package org.pjsip.pjsua2;

/**
 * Has no msgLogging, filename or fileFlags settings, unlike pjsua2's LogConfig.
 */
public class LogConfig {
    private long level = 5;
    private long consoleLevel = 4;
    /* pjsip's default: PJ_LOG_HAS_NEWLINE|CR|INDENT|THREAD_SWC|SENDER|TIME|MICRO_SEC */
    private long decor = 0x80 | 0x100 | 0x4000 | 0x2000 | 0x40 | 0x10 | 0x20;
    private LogWriter writer;

    public long getLevel() {
        return level;
    }

    public void setLevel(long value) {
        level = value;
    }

    public long getConsoleLevel() {
        return consoleLevel;
    }

    public void setConsoleLevel(long value) {
        consoleLevel = value;
    }

    public long getDecor() {
        return decor;
    }

    public void setDecor(long value) {
        decor = value;
    }

    public LogWriter getWriter() {
        return writer;
    }

    public void setWriter(LogWriter value) {
        writer = value;
    }
}
