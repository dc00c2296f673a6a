/* Stand-in for pjsua2's Buddy: presence from the switch, instant messages to the buddy's account. */
package org.pjsip.pjsua2;

public class Buddy {
    private Account acc;
    private String uri;
    private boolean subscribe;

    /** With subscribe set, onBuddyState fires once the subscription is active. */
    public void create(Account acc, BuddyConfig cfg) throws Exception {
        synchronized (SipSwitch.LOCK) {
            if (!SipSwitch.accounts.contains(acc)) {
                throw new Exception("Buddy.create: account not created");
            }
            if (!SipSwitch.isSipUri(cfg.getUri())) {
                throw new Exception("Buddy.create: invalid URI '" + cfg.getUri() + "'");
            }
            this.acc = acc;
            uri = cfg.getUri();
            subscribe = cfg.getSubscribe();
            if (subscribe) {
                SipSwitch.post(this::onBuddyState);
            }
        }
    }

    /** Subscribed: ACTIVE, ONLINE while an account holds the buddy's user, else OFFLINE. */
    public BuddyInfo getInfo() throws Exception {
        synchronized (SipSwitch.LOCK) {
            if (acc == null) {
                throw new Exception("Buddy.getInfo: buddy not created");
            }
            BuddyInfo bi = new BuddyInfo();
            bi.uri = uri;
            if (subscribe) {
                boolean online = SipSwitch.find(uri) != null;
                bi.subState = pjsip_evsub_state.PJSIP_EVSUB_STATE_ACTIVE;
                bi.presStatus.status = online ? pjsua_buddy_status.PJSUA_BUDDY_STATUS_ONLINE
                        : pjsua_buddy_status.PJSUA_BUDDY_STATUS_OFFLINE;
                bi.presStatus.statusText = online ? "Online" : "Offline";
            }
            return bi;
        }
    }

    /** Reaches the account whose id URI has the buddy's user; nothing happens when none does. */
    public void sendInstantMessage(SendInstantMessageParam prm) throws Exception {
        synchronized (SipSwitch.LOCK) {
            if (acc == null || !SipSwitch.accounts.contains(acc)) {
                throw new Exception("Buddy.sendInstantMessage: buddy or account not created");
            }
            Account to = SipSwitch.find(uri);
            if (to != null) {
                OnInstantMessageParam im = new OnInstantMessageParam();
                im.fromUri = acc.idUri;
                im.toUri = uri;
                im.msgBody = prm.getContent();
                im.contentType = prm.getContentType();
                SipSwitch.deliver(to, a -> a.onInstantMessage(im));
            }
        }
    }

    public void onBuddyState() {
    }
}
