/* Stand-in for pjsua2's LogWriter: receives the endpoint's log lines. */
package org.pjsip.pjsua2;

public abstract class LogWriter {
    public abstract void write(LogEntry entry);
}
