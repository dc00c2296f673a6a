/* Stand-in for pjsua2's Endpoint: library life cycle, logging, transports and the sound device. */
package org.pjsip.pjsua2;

public class Endpoint {
    private static volatile Endpoint instance;

    boolean created;
    private long logLevel;
    private LogWriter logWriter;
    private int transports;
    private final AudDevManager audDevManager = new AudDevManager();

    public Endpoint() {
        instance = this;
    }

    /** The Endpoint constructed last, until its delete(). */
    public static Endpoint instance() throws Exception {
        Endpoint ep = instance;
        if (ep == null) {
            throw new Exception("Endpoint.instance: no Endpoint");
        }
        return ep;
    }

    /** The created Endpoint accounts and calls belong to. */
    static Endpoint created() throws Exception {
        Endpoint ep = instance;
        if (ep == null || !ep.created) {
            throw new Exception("pjsua2: library not created (Endpoint.libCreate)");
        }
        return ep;
    }

    private void check() throws Exception {
        if (!created) {
            throw new Exception("pjsua2: library not created (Endpoint.libCreate)");
        }
    }

    public void libCreate() throws Exception {
        instance = this;
        created = true;
    }

    public void libInit(EpConfig prmEpConfig) throws Exception {
        check();
        logLevel = prmEpConfig.getLogConfig().getLevel();
        logWriter = prmEpConfig.getLogConfig().getWriter();
    }

    public int transportCreate(int type, TransportConfig cfg) throws Exception {
        check();
        if (type < pjsip_transport_type_e.PJSIP_TRANSPORT_UDP || type > pjsip_transport_type_e.PJSIP_TRANSPORT_TLS) {
            throw new Exception("Endpoint.transportCreate: unsupported transport type " + type);
        }
        if (cfg.getPort() < 0 || cfg.getPort() > 65535) {
            throw new Exception("Endpoint.transportCreate: invalid port " + cfg.getPort());
        }
        return transports++;
    }

    public void libStart() throws Exception {
        check();
    }

    /** Ends every call and removes this endpoint's accounts; queued callbacks are dropped. */
    public void libDestroy() throws Exception {
        SipSwitch.destroy(this);
        created = false;
        logWriter = null;
    }

    public void delete() {
        created = false;
        if (instance == this) {
            instance = null;
        }
    }

    public void codecSetPriority(String codec_id, short priority) throws Exception {
        check();
        if (codec_id == null || codec_id.isEmpty()) {
            throw new Exception("Endpoint.codecSetPriority: no codec id");
        }
    }

    public AudDevManager audDevManager() {
        return audDevManager;
    }

    /** As pjsua after an IP change: every account of this endpoint registers again. */
    public void handleIpChange(IpChangeParam param) throws Exception {
        check();
        synchronized (SipSwitch.LOCK) {
            for (Account a : SipSwitch.accounts) {
                if (a.owner == this) {
                    a.register();
                }
            }
        }
    }

    /** Logs through the LogWriter given to libInit, for levels up to the configured one. */
    public void utilLogWrite(int prmLevel, String prmSender, String prmMsg) {
        LogWriter w = logWriter;
        if (w != null && prmLevel <= logLevel) {
            w.write(new LogEntry(prmLevel, prmMsg));
        }
    }
}
