/* Stand-in for pjsua2's SIP stack: an in-process switch between accounts (by user part of the URI),
 * and the one worker thread that delivers every callback, in order. */
package org.pjsip.pjsua2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

final class SipSwitch {
    private static final int DISCONNECTED = pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;

    /** Guards all the state below and the state of every leg. Callbacks run without it. */
    static final Object LOCK = new Object();
    static final List<Account> accounts = new ArrayList<>();
    static final Map<Integer, Leg> legs = new HashMap<>();
    private static int nextCallId;
    /** Bumped by libDestroy: callbacks queued before it are dropped. */
    private static volatile int epoch;

    private static final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
    static final Thread worker = new Thread(SipSwitch::work, "pjsua2-worker");

    static {
        worker.setDaemon(true);
        worker.start();
    }

    private SipSwitch() {
    }

    private static void work() {
        while (true) {
            try {
                queue.take().run();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    static void post(Runnable task) {
        int e = epoch;
        queue.add(() -> {
            if (e == epoch) {
                task.run();
            }
        });
    }

    /** Holds the worker for a while, e.g. so a caller can store its Call before the first callback. */
    static void pause(long ms) {
        post(() -> {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
    }

    /** One side of a call, as pjsua keeps it; the Call object bound to it gets its callbacks. */
    static final class Leg {
        final int id;
        final Account acc;
        final int role;
        final String remoteUri;
        final AudioMedia audio = new AudioMedia();
        int state = pjsip_inv_state.PJSIP_INV_STATE_NULL;
        int code;
        String reason = "";
        int media = pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE;
        Leg peer;
        Call call;

        Leg(Account acc, int role, String remoteUri) {
            this.id = nextCallId++;
            this.acc = acc;
            this.role = role;
            this.remoteUri = remoteUri;
            legs.put(id, this);
        }

        CallInfo info() {
            CallInfo ci = new CallInfo();
            ci.id = id;
            ci.role = role;
            ci.state = state;
            ci.remoteUri = remoteUri;
            ci.lastStatusCode = code;
            ci.lastReason = reason;
            if (media != pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE) {
                CallMediaInfo cmi = new CallMediaInfo();
                cmi.status = media;
                ci.media.add(cmi);
            }
            return ci;
        }

        /** pjsua's choice when hanging up with code 0. */
        int defaultHangupCode() {
            if (state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
                return 200;
            }
            return role == pjsip_role_e.PJSIP_ROLE_UAS ? 603 : 487;
        }
    }

    /** Queues cb for the Call bound to l when it runs; getInfo() inside it sees the state of now. */
    static void deliver(Leg l, Consumer<Call> cb) {
        CallInfo snap = l.info();
        post(() -> {
            Call c;
            synchronized (LOCK) {
                c = l.call;
            }
            if (c == null) {
                return;
            }
            c.snap = snap;
            try {
                cb.accept(c);
            } finally {
                c.snap = null;
            }
        });
    }

    static void deliver(Account a, Consumer<Account> cb) {
        post(() -> {
            synchronized (LOCK) {
                if (!accounts.contains(a)) {
                    return;
                }
            }
            cb.accept(a);
        });
    }

    private static void changed(Leg l) {
        // A change made from inside a callback is seen by that callback's later getInfo().
        if (l.call != null && Thread.currentThread() == worker) {
            l.call.snap = null;
        }
    }

    static void setState(Leg l, int state, int code) {
        l.state = state;
        if (code > 0) {
            l.code = code;
            l.reason = reason(code);
        }
        if (state == DISCONNECTED) {
            l.media = pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE;
        }
        changed(l);
        deliver(l, c -> c.onCallState(new OnCallStateParam()));
    }

    static void setMedia(Leg l, int status) {
        l.media = status;
        changed(l);
        deliver(l, c -> c.onCallMediaState(new OnCallMediaStateParam()));
    }

    /** Disconnects l and its peer, both with code. */
    static void end(Leg l, int code) {
        setState(l, DISCONNECTED, code);
        if (l.peer != null && l.peer.state != DISCONNECTED) {
            setState(l.peer, DISCONNECTED, code);
        }
    }

    /** Runs on the worker after makeCall: the INVITE reaches the account holding the user, or 404. */
    static void route(Leg caller) {
        synchronized (LOCK) {
            if (caller.state == DISCONNECTED) {
                return;
            }
            Account to = find(caller.remoteUri);
            if (to == null) {
                setState(caller, DISCONNECTED, 404);
                return;
            }
            Leg callee = new Leg(to, pjsip_role_e.PJSIP_ROLE_UAS, caller.acc.idUri);
            callee.state = pjsip_inv_state.PJSIP_INV_STATE_INCOMING;
            callee.peer = caller;
            caller.peer = callee;
            OnIncomingCallParam prm = new OnIncomingCallParam();
            prm.callId = callee.id;
            deliver(to, a -> a.onIncomingCall(prm));
        }
    }

    /** The first account whose id URI has the user of uri, or null. */
    static Account find(String uri) {
        String user = user(uri);
        if (!user.isEmpty()) {
            for (Account a : accounts) {
                if (user.equals(user(a.idUri))) {
                    return a;
                }
            }
        }
        return null;
    }

    /** "sip:8001@203.0.113.1" and "\"Desk\" <sip:8001@pbx>" give "8001"; no user gives "". */
    static String user(String uri) {
        if (uri == null) {
            return "";
        }
        int lt = uri.indexOf('<');
        if (lt >= 0) {
            int gt = uri.indexOf('>', lt);
            uri = uri.substring(lt + 1, gt < 0 ? uri.length() : gt);
        }
        int colon = uri.indexOf(':');
        int at = uri.indexOf('@');
        return colon < 0 || at < colon ? "" : uri.substring(colon + 1, at);
    }

    static boolean isSipUri(String uri) {
        String s = uri == null ? "" : uri.toLowerCase();
        return s.contains("sip:") || s.contains("sips:");
    }

    /** Ends every call and removes ep's accounts; callbacks still queued are dropped. */
    static void destroy(Endpoint ep) {
        synchronized (LOCK) {
            epoch++;
            for (Leg l : legs.values()) {
                l.state = DISCONNECTED;
                l.media = pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE;
                l.call = null;
            }
            legs.clear();
            accounts.removeIf(a -> a.owner == ep);
        }
    }

    static String reason(int code) {
        switch (code) {
            case 100: return "Trying";
            case 180: return "Ringing";
            case 183: return "Session Progress";
            case 200: return "OK";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 408: return "Request Timeout";
            case 480: return "Temporarily Unavailable";
            case 486: return "Busy Here";
            case 487: return "Request Terminated";
            case 500: return "Internal Server Error";
            case 503: return "Service Unavailable";
            case 603: return "Decline";
            default: return "Default status message";
        }
    }
}
