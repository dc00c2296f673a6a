/* Stand-in for pjsua2's Call: one leg of a call switched in-process (see SipSwitch). */
package org.pjsip.pjsua2;

public class Call {
    private static final int INCOMING = pjsip_inv_state.PJSIP_INV_STATE_INCOMING;
    private static final int EARLY = pjsip_inv_state.PJSIP_INV_STATE_EARLY;
    private static final int CONFIRMED = pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED;
    private static final int DISCONNECTED = pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
    private static final int ACTIVE = pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE;

    private final Account acc;
    private SipSwitch.Leg leg;
    private boolean deleted;
    /** State of the event whose callback the worker is running; getInfo() there returns it. */
    volatile CallInfo snap;

    /** With the id of an incoming call (OnIncomingCallParam.getCallId()) this object takes it over. */
    public Call(Account acc, int call_id) {
        this.acc = acc;
        synchronized (SipSwitch.LOCK) {
            leg = SipSwitch.legs.get(call_id);
            if (leg != null) {
                leg.call = this;
            }
        }
    }

    public int getId() {
        synchronized (SipSwitch.LOCK) {
            return leg == null ? pjsua2.INVALID_ID : leg.id;
        }
    }

    private SipSwitch.Leg live() throws Exception {
        if (leg == null || deleted) {
            throw new Exception("Call: no call (not made, or deleted)");
        }
        return leg;
    }

    private SipSwitch.Leg confirmed() throws Exception {
        SipSwitch.Leg l = live();
        if (l.state != CONFIRMED) {
            throw new Exception("Call: call is not confirmed");
        }
        return l;
    }

    public CallInfo getInfo() throws Exception {
        // Inside a callback on the worker this returns the state saved for that event, even if the
        // leg has moved on since, while pjsua2 always reads the call's current state.
        CallInfo s = snap;
        if (s != null && Thread.currentThread() == SipSwitch.worker) {
            return s;
        }
        synchronized (SipSwitch.LOCK) {
            return live().info();
        }
    }

    /** CALLING at once; the callee's onIncomingCall, or DISCONNECTED 404, follows on the worker. */
    public void makeCall(String dst_uri, CallOpParam prm) throws Exception {
        synchronized (SipSwitch.LOCK) {
            if (leg != null || deleted) {
                throw new Exception("Call.makeCall: call object already used");
            }
            if (!SipSwitch.accounts.contains(acc)) {
                throw new Exception("Call.makeCall: account not created");
            }
            if (!SipSwitch.isSipUri(dst_uri)) {
                throw new Exception("Call.makeCall: invalid URI '" + dst_uri + "'");
            }
            if (Thread.currentThread() != SipSwitch.worker) {
                // Give the caller time to store this object before its first callback.
                SipSwitch.pause(50);
            }
            SipSwitch.Leg l = new SipSwitch.Leg(acc, pjsip_role_e.PJSIP_ROLE_UAC, dst_uri);
            l.call = this;
            leg = l;
            SipSwitch.setState(l, pjsip_inv_state.PJSIP_INV_STATE_CALLING, 0);
            SipSwitch.post(() -> SipSwitch.route(l));
        }
    }

    /** Callee: 1xx gives EARLY on both sides, 2xx connects, 3xx-6xx rejects. 0 means 200. */
    public void answer(CallOpParam prm) throws Exception {
        synchronized (SipSwitch.LOCK) {
            SipSwitch.Leg l = live();
            int code = prm.getStatusCode() == 0 ? 200 : prm.getStatusCode();
            if (l.role != pjsip_role_e.PJSIP_ROLE_UAS || (l.state != INCOMING && l.state != EARLY)) {
                throw new Exception("Call.answer: not an unanswered incoming call");
            }
            if (code < 100 || code > 699) {
                throw new Exception("Call.answer: invalid status code " + code);
            }
            if (code < 200) {
                if (code > 100 && l.state != EARLY) {
                    SipSwitch.setState(l, EARLY, code);
                    SipSwitch.setState(l.peer, EARLY, code);
                }
            } else if (code < 300) {
                SipSwitch.setState(l, pjsip_inv_state.PJSIP_INV_STATE_CONNECTING, code);
                SipSwitch.setState(l, CONFIRMED, code);
                SipSwitch.setState(l.peer, CONFIRMED, code);
                SipSwitch.setMedia(l.peer, ACTIVE);
                SipSwitch.setMedia(l, ACTIVE);
            } else {
                SipSwitch.end(l, code);
            }
        }
    }

    /** Both sides DISCONNECTED with the given code (0: 200 if confirmed, else 603 callee, 487 caller). */
    public void hangup(CallOpParam prm) throws Exception {
        synchronized (SipSwitch.LOCK) {
            SipSwitch.Leg l = live();
            if (l.state == DISCONNECTED) {
                throw new Exception("Call.hangup: call already disconnected");
            }
            SipSwitch.end(l, prm.getStatusCode() > 0 ? prm.getStatusCode() : l.defaultHangupCode());
        }
    }

    public void setHold(CallOpParam prm) throws Exception {
        synchronized (SipSwitch.LOCK) {
            SipSwitch.Leg l = confirmed();
            SipSwitch.setMedia(l, pjsua_call_media_status.PJSUA_CALL_MEDIA_LOCAL_HOLD);
            SipSwitch.setMedia(l.peer, pjsua_call_media_status.PJSUA_CALL_MEDIA_REMOTE_HOLD);
        }
    }

    public void reinvite(CallOpParam prm) throws Exception {
        synchronized (SipSwitch.LOCK) {
            SipSwitch.Leg l = confirmed();
            SipSwitch.setMedia(l, ACTIVE);
            SipSwitch.setMedia(l.peer, ACTIVE);
        }
    }

    /** Each digit reaches the other side's onDtmfDigit. */
    public void dialDtmf(String digits) throws Exception {
        synchronized (SipSwitch.LOCK) {
            SipSwitch.Leg l = confirmed();
            for (char d : digits.toCharArray()) {
                if ("0123456789*#ABCDabcd".indexOf(d) < 0) {
                    throw new Exception("Call.dialDtmf: invalid digit '" + d + "'");
                }
            }
            for (char d : digits.toCharArray()) {
                OnDtmfDigitParam p = new OnDtmfDigitParam();
                p.digit = String.valueOf(d);
                SipSwitch.deliver(l.peer, c -> c.onDtmfDigit(p));
            }
        }
    }

    /**
     * Builds one summary line plus one status line per stream, whereas pjsua2's dump returns
     * pjsua's full call report, which adds media statistics when with_media is set.
     */
    public String dump(boolean with_media, String indent) throws Exception {
        CallInfo ci = getInfo();
        StringBuilder sb = new StringBuilder(indent).append("Call ").append(ci.getId())
                .append(ci.getRole() == pjsip_role_e.PJSIP_ROLE_UAC ? " to " : " from ")
                .append(ci.getRemoteUri()).append(": ").append(ci.getStateText())
                .append(" [").append(ci.getLastStatusCode()).append(' ').append(ci.getLastReason()).append(']');
        if (with_media) {
            for (int i = 0; i < ci.getMedia().size(); i++) {
                sb.append('\n').append(indent).append("  #").append(i).append(" audio, status ")
                        .append(ci.getMedia().get(i).getStatus());
            }
        }
        return sb.toString();
    }

    /** The call's audio port for index 0, else null. */
    public Media getMedia(long med_idx) {
        synchronized (SipSwitch.LOCK) {
            return leg == null || deleted || med_idx != 0 ? null : leg.audio;
        }
    }

    /** Frees the object: no more callbacks; a call still active is hung up (the other side disconnects). */
    public void delete() {
        synchronized (SipSwitch.LOCK) {
            if (deleted) {
                return;
            }
            deleted = true;
            if (leg == null) {
                return;
            }
            if (leg.call == this) {
                leg.call = null;
            }
            if (leg.state != DISCONNECTED) {
                SipSwitch.end(leg, leg.defaultHangupCode());
            }
        }
    }

    public void onCallState(OnCallStateParam prm) {
    }

    public void onCallMediaState(OnCallMediaStateParam prm) {
    }

    public void onDtmfDigit(OnDtmfDigitParam prm) {
    }
}
