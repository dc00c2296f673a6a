/* Stand-in for pjsua2's TransportConfig: port and bound address, stored as "TransportConfig". */
package org.pjsip.pjsua2;

/**
 * Only port and boundAddress; pjsua2's TransportConfig also has publicAddress, portRange and
 * tlsConfig.
 */
public class TransportConfig extends PersistentObject {
    private long port;
    private String boundAddress = "";

    public long getPort() {
        return port;
    }

    public void setPort(long value) {
        port = value;
    }

    public String getBoundAddress() {
        return boundAddress;
    }

    public void setBoundAddress(String value) {
        boundAddress = value;
    }

    @Override
    public void readObject(ContainerNode node) throws Exception {
        ContainerNode tp = node.readContainer("TransportConfig");
        port = tp.readInt("port");
        boundAddress = tp.readString("boundAddress");
    }

    @Override
    public void writeObject(ContainerNode node) throws Exception {
        ContainerNode tp = node.writeNewContainer("TransportConfig");
        tp.writeInt("port", (int) port);
        tp.writeString("boundAddress", boundAddress);
    }
}
