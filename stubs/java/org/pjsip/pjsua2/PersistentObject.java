/* Stand-in for pjsua2's PersistentObject: an object that writes and reads itself in a ContainerNode. */
package org.pjsip.pjsua2;

public abstract class PersistentObject {
    public abstract void readObject(ContainerNode node) throws Exception;

    public abstract void writeObject(ContainerNode node) throws Exception;
}
