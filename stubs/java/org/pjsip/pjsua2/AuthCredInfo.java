/* Stand-in for pjsua2's AuthCredInfo: one digest credential, stored as "credential". */
package org.pjsip.pjsua2;

/**
 * Apart from readObject, the fields here can only be set through the constructor, whereas the SWIG
 * binding of pjsua2 also gives a setter for each field, such as setData.
 */
public class AuthCredInfo extends PersistentObject {
    private String scheme = "";
    private String realm = "";
    private String username = "";
    private int dataType;
    private String data = "";

    public AuthCredInfo() {
    }

    public AuthCredInfo(String scheme, String realm, String user_name, int data_type, String data) {
        this.scheme = scheme;
        this.realm = realm;
        this.username = user_name;
        this.dataType = data_type;
        this.data = data;
    }

    public String getScheme() {
        return scheme;
    }

    public String getRealm() {
        return realm;
    }

    public String getUsername() {
        return username;
    }

    public int getDataType() {
        return dataType;
    }

    public String getData() {
        return data;
    }

    @Override
    public void readObject(ContainerNode node) throws Exception {
        ContainerNode cred = node.readContainer("credential");
        scheme = cred.readString("scheme");
        realm = cred.readString("realm");
        username = cred.readString("username");
        dataType = cred.readInt("dataType");
        data = cred.readString("data");
    }

    @Override
    public void writeObject(ContainerNode node) throws Exception {
        ContainerNode cred = node.writeNewContainer("credential");
        cred.writeString("scheme", scheme);
        cred.writeString("realm", realm);
        cred.writeString("username", username);
        cred.writeInt("dataType", dataType);
        cred.writeString("data", data);
    }
}
