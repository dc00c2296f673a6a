/* Stand-in for pjsua2's EpConfig: the UA and log settings, stored as "EpConfig". */
package org.pjsip.pjsua2;

public class EpConfig extends PersistentObject {
    /**
     * Only log and UA settings are held here, whereas pjsua2's EpConfig also carries a media
     * config that it persists with them.
     */
    private final LogConfig logConfig = new LogConfig();
    private final UaConfig uaConfig = new UaConfig();

    public LogConfig getLogConfig() {
        return logConfig;
    }

    public UaConfig getUaConfig() {
        return uaConfig;
    }

    @Override
    public void readObject(ContainerNode node) throws Exception {
        // Only these six UA and log fields are stored, whereas pjsua2 persists more of each.
        ContainerNode ep = node.readContainer("EpConfig");
        ContainerNode ua = ep.readContainer("UaConfig");
        uaConfig.setUserAgent(ua.readString("userAgent"));
        uaConfig.setThreadCnt(ua.readInt("threadCnt"));
        uaConfig.setMainThreadOnly(ua.readBool("mainThreadOnly"));
        ContainerNode log = ep.readContainer("LogConfig");
        logConfig.setLevel(log.readInt("level"));
        logConfig.setConsoleLevel(log.readInt("consoleLevel"));
        logConfig.setDecor(log.readInt("decor"));
    }

    @Override
    public void writeObject(ContainerNode node) throws Exception {
        ContainerNode ep = node.writeNewContainer("EpConfig");
        ContainerNode ua = ep.writeNewContainer("UaConfig");
        ua.writeString("userAgent", uaConfig.getUserAgent());
        ua.writeInt("threadCnt", (int) uaConfig.getThreadCnt());
        ua.writeBool("mainThreadOnly", uaConfig.getMainThreadOnly());
        ContainerNode log = ep.writeNewContainer("LogConfig");
        log.writeInt("level", (int) logConfig.getLevel());
        log.writeInt("consoleLevel", (int) logConfig.getConsoleLevel());
        log.writeInt("decor", (int) logConfig.getDecor());
    }
}
