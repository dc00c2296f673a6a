/* Stand-in for pjsua2's BuddyConfig, stored as "BuddyConfig". */
package org.pjsip.pjsua2;

/**
 * Holds a buddy's URI and subscribe flag; readObject and writeObject move both through a
 * ContainerNode.
 */
public class BuddyConfig extends PersistentObject {
    private String uri = "";
    private boolean subscribe;

    public String getUri() {
        return uri;
    }

    public void setUri(String value) {
        uri = value;
    }

    public boolean getSubscribe() {
        return subscribe;
    }

    public void setSubscribe(boolean value) {
        subscribe = value;
    }

    @Override
    public void readObject(ContainerNode node) throws Exception {
        ContainerNode bud = node.readContainer("BuddyConfig");
        uri = bud.readString("uri");
        subscribe = bud.readBool("subscribe");
    }

    @Override
    public void writeObject(ContainerNode node) throws Exception {
        ContainerNode bud = node.writeNewContainer("BuddyConfig");
        bud.writeString("uri", uri);
        bud.writeBool("subscribe", subscribe);
    }
}
