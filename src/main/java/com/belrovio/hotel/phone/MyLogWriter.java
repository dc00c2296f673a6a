/*
 * Log writer that MyApp.init installs; it prints the message of each library log entry to standard
 * output.
 */
package com.belrovio.hotel.phone;

import org.pjsip.pjsua2.LogEntry;
import org.pjsip.pjsua2.LogWriter;

/**
 * 记录sip调试日志信息的log writer:
 */
class MyLogWriter extends LogWriter
{
    @Override
    public void write(LogEntry entry)
    {
        System.out.println(entry.getMsg());
    }

}
