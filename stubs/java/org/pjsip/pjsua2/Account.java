/* Stand-in for pjsua2's Account: registers with a computed answer and joins the in-process switch. */
package org.pjsip.pjsua2;

public class Account {
    Endpoint owner;
    /** Copied at create/modify: the URI other parties reach this account by. */
    String idUri = "";
    private OnRegStateParam reg;

    /**
     * Registrar and at least one credential: 200 OK for the configured timeout; registrar without
     * credential: 401; no registrar: no registration, hence no onRegState.
     */
    public void create(AccountConfig cfg) throws Exception {
        synchronized (SipSwitch.LOCK) {
            Endpoint ep = Endpoint.created();
            if (SipSwitch.accounts.contains(this)) {
                throw new Exception("Account.create: account already created");
            }
            configure(cfg);
            owner = ep;
            SipSwitch.accounts.add(this);
            register();
        }
    }

    public void modify(AccountConfig cfg) throws Exception {
        synchronized (SipSwitch.LOCK) {
            if (!SipSwitch.accounts.contains(this)) {
                throw new Exception("Account.modify: account not created");
            }
            configure(cfg);
            register();
        }
    }

    private void configure(AccountConfig cfg) throws Exception {
        if (!SipSwitch.isSipUri(cfg.getIdUri())) {
            throw new Exception("Account: invalid id URI '" + cfg.getIdUri() + "'");
        }
        idUri = cfg.getIdUri();
        String registrar = cfg.getRegConfig().getRegistrarUri();
        reg = null;
        if (registrar != null && !registrar.isEmpty()) {
            boolean ok = cfg.getSipConfig().getAuthCreds().size() > 0;
            reg = new OnRegStateParam();
            reg.code = ok ? 200 : 401;
            reg.reason = SipSwitch.reason(reg.code);
            // a refused registration carries PJSIP_REGC_EXPIRATION_NOT_SPECIFIED, as pjsip reports it
            reg.expiration = ok ? cfg.getRegConfig().getTimeoutSec() : 0xFFFFFFFFL;
        }
    }

    void register() {
        OnRegStateParam prm = reg;
        if (prm != null) {
            SipSwitch.deliver(this, a -> a.onRegState(prm));
        }
    }

    public void onRegState(OnRegStateParam prm) {
    }

    public void onIncomingCall(OnIncomingCallParam prm) {
    }

    public void onInstantMessage(OnInstantMessageParam prm) {
    }

    public void onMwiInfo(OnMwiInfoParam prm) {
    }
}
