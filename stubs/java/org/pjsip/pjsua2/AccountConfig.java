/* Stand-in for pjsua2's AccountConfig: the fields the app sets, stored as "AccountConfig". */
package org.pjsip.pjsua2;

public class AccountConfig extends PersistentObject {
    private String idUri = "";
    private final AccountRegConfig regConfig = new AccountRegConfig();
    private final AccountSipConfig sipConfig = new AccountSipConfig();
    private final AccountNatConfig natConfig = new AccountNatConfig();
    private final AccountMediaConfig mediaConfig = new AccountMediaConfig();
    private final AccountVideoConfig videoConfig = new AccountVideoConfig();

    public String getIdUri() {
        return idUri;
    }

    public void setIdUri(String value) {
        idUri = value;
    }

    public AccountRegConfig getRegConfig() {
        return regConfig;
    }

    public AccountSipConfig getSipConfig() {
        return sipConfig;
    }

    public AccountNatConfig getNatConfig() {
        return natConfig;
    }

    public AccountMediaConfig getMediaConfig() {
        return mediaConfig;
    }

    public AccountVideoConfig getVideoConfig() {
        return videoConfig;
    }

    @Override
    public void readObject(ContainerNode node) throws Exception {
        ContainerNode acc = node.readContainer("AccountConfig");
        idUri = acc.readString("idUri");

        ContainerNode reg = acc.readContainer("AccountRegConfig");
        regConfig.setRegistrarUri(reg.readString("registrarUri"));
        regConfig.setTimeoutSec(reg.readInt("timeoutSec"));

        ContainerNode sip = acc.readContainer("AccountSipConfig");
        ContainerNode creds = sip.readArray("authCreds");
        sipConfig.getAuthCreds().clear();
        while (creds.hasUnread()) {
            AuthCredInfo cred = new AuthCredInfo();
            cred.readObject(creds);
            sipConfig.getAuthCreds().add(cred);
        }
        StringVector proxies = sip.readStringVector("proxies");
        sipConfig.getProxies().clear();
        sipConfig.getProxies().addAll(proxies);

        ContainerNode nat = acc.readContainer("AccountNatConfig");
        natConfig.setSipOutboundUse(nat.readInt("sipOutboundUse"));
        natConfig.setIceEnabled(nat.readBool("iceEnabled"));

        ContainerNode med = acc.readContainer("AccountMediaConfig");
        mediaConfig.setIpv6Use(med.readInt("ipv6Use"));
        mediaConfig.setSrtpUse(med.readInt("srtpUse"));
        mediaConfig.setSrtpSecureSignaling(med.readInt("srtpSecureSignaling"));

        ContainerNode vid = acc.readContainer("AccountVideoConfig");
        videoConfig.setAutoShowIncoming(vid.readBool("autoShowIncoming"));
        videoConfig.setAutoTransmitOutgoing(vid.readBool("autoTransmitOutgoing"));
    }

    /**
     * Only these fields are written and read back; pjsua2's own AccountConfig also saves its other
     * settings, such as priority and the presence, MWI and call configs.
     */
    @Override
    public void writeObject(ContainerNode node) throws Exception {
        ContainerNode acc = node.writeNewContainer("AccountConfig");
        acc.writeString("idUri", idUri);

        ContainerNode reg = acc.writeNewContainer("AccountRegConfig");
        reg.writeString("registrarUri", regConfig.getRegistrarUri());
        reg.writeInt("timeoutSec", (int) regConfig.getTimeoutSec());

        ContainerNode sip = acc.writeNewContainer("AccountSipConfig");
        ContainerNode creds = sip.writeNewArray("authCreds");
        for (AuthCredInfo cred : sipConfig.getAuthCreds()) {
            cred.writeObject(creds);
        }
        sip.writeStringVector("proxies", sipConfig.getProxies());

        ContainerNode nat = acc.writeNewContainer("AccountNatConfig");
        nat.writeInt("sipOutboundUse", natConfig.getSipOutboundUse());
        nat.writeBool("iceEnabled", natConfig.getIceEnabled());

        ContainerNode med = acc.writeNewContainer("AccountMediaConfig");
        med.writeInt("ipv6Use", mediaConfig.getIpv6Use());
        med.writeInt("srtpUse", mediaConfig.getSrtpUse());
        med.writeInt("srtpSecureSignaling", mediaConfig.getSrtpSecureSignaling());

        ContainerNode vid = acc.writeNewContainer("AccountVideoConfig");
        vid.writeBool("autoShowIncoming", videoConfig.getAutoShowIncoming());
        vid.writeBool("autoTransmitOutgoing", videoConfig.getAutoTransmitOutgoing());
    }
}
