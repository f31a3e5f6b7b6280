// Stand-in for the amsip SDK's AmsipTask, the Java face of the native SIP/RTP engine (not available here).
// The engine runs in process: it keeps its options, a registrar for the accounts it registers, and the
// far end of each call and MESSAGE. Its events reach the Handler given to start() as
// Message{what = event type, obj = Long event handle}, read through the ameventget* calls:
// 0/1 register ok/failed, 2 incoming INVITE, 6 ringing, 7 answered (also re-INVITE answers), 9 request
// failed, 12 ACK, 13 cancelled, 14 in-dialog request, 16 in-dialog answer, 21 closed, 22 released,
// 23 MESSAGE in, 25 MESSAGE answered, 27 MESSAGE failed.
// A placed call rings at once and is answered after ANSWER_DELAY_MS. A MESSAGE to an account
// registered here is delivered as event 23; any other is answered 480. Tests raise the far end's
// requests with simulateIncomingCall, simulateIncomingIm and simulateRemoteHangup, and read the sent
// MESSAGEs with getSentMessages and the calls placed with getPlacedCalls. As the SIP server does, each
// MESSAGE it takes (from a registered account, or raised by a test) is kept in the chat history served
// at the server's host on the IM port (mcstub.port, the seed's im-port), POSTed to /CIM/cim/service/archive.
package com.beldanix.amsip;

import android.os.Handler;
import android.os.Looper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AmsipTask {
    public static final long ANSWER_DELAY_MS = 1000;

    private static AmsipTask sTask;

    public volatile boolean thread_started;

    private static class Evt {
        int what, rid, cid, did, tid, status, audioDir = -1, videoDir = -1;
        String reason, method, fromTag, toTag;
        byte[] body;
        final Map<String, String> req = new HashMap<String, String>(), resp = new HashMap<String, String>();
    }

    private static class Call {
        int cid, did, tid;
        String from, to, callId, fromTag, toTag;
        boolean incoming, answered, video, held;
    }

    private final Handler mTimer = new Handler(Looper.getMainLooper());
    private final Random mRandom = new Random();
    private final Map<String, Object> mOptions = new HashMap<String, Object>();
    private final Map<String, String> mPasswords = new HashMap<String, String>();
    private final Map<Long, Evt> mEvents = new HashMap<Long, Evt>();
    private final List<Long> mQueue = new ArrayList<Long>();
    private final Map<Integer, String> mBindings = new HashMap<Integer, String>();
    private final Map<Integer, Call> mCalls = new HashMap<Integer, Call>();
    /** Incoming MESSAGE tid to the tid of the sender in this engine, 0 for one from outside. */
    private final Map<Integer, Integer> mImIn = new HashMap<Integer, Integer>();
    private final List<String[]> mSent = new ArrayList<String[]>();
    private final List<String> mPlaced = new ArrayList<String>();
    private Handler mHandler;
    private String mTransport;
    private int mPort;
    private long mLastEvt;
    private int mLastId;

    public static synchronized AmsipTask getAmsipTask() {
        if (sTask == null) sTask = new AmsipTask();
        return sTask;
    }

    // ---- life cycle

    public synchronized int aminit(int debugLevel) {
        mOptions.put("debug", debugLevel);
        return 0;
    }

    public synchronized int amreset(int debugLevel) {
        mTimer.removeCallbacksAndMessages(null);
        mEvents.clear();
        mQueue.clear();
        mBindings.clear();
        mCalls.clear();
        mImIn.clear();
        mTransport = null;
        mOptions.put("debug", debugLevel);
        return 0;
    }

    public int amquit() {
        stop();
        return amreset(0);
    }

    public synchronized void start(Handler handler) {
        mHandler = handler;
        thread_started = true;
        for (Long h : mQueue) dispatch(h);
        mQueue.clear();
    }

    public synchronized void stop() {
        thread_started = false;
        mHandler = null;
    }

    public int registeraudio() { return set("audio", true); }

    public int registermsh264mediaencoder(int sdk) { return H264MediaCodecEncoder.mMediaCodecInfo != null ? set("h264enc", sdk) : -1; }

    public int registermsh264mediadecoder(int sdk) { return H264MediaCodecDecoder.mMediaCodecInfo != null ? set("h264dec", sdk) : -1; }

    /** The view remote video is painted into; no video frames come in here. */
    public void setvideodisplay(Object display) { set("display", display); }

    // ---- options

    private synchronized int set(String key, Object... values) {
        mOptions.put(key, values.length == 1 ? values[0] : Arrays.asList(values));
        return 0;
    }

    public int amcodecinfomodify(int idx, int enable, String name, int a, int b, int c) { return set("codec" + idx, enable, name, a, b, c); }
    public int amcodecattrmodify(int ptime, int maxptime) { return set("codecattr", ptime, maxptime); }
    public int amvideocodecinfomodify(int idx, int enable, String name, int a, int b, int c) { return set("vcodec" + idx, enable, name, a, b, c); }
    public int amvideocodecattrmodify(int upKbps, int downKbps) { set("vup", upKbps); return set("vdown", downKbps); }
    public int amoptionenablefilter(String name) { return set("filter." + name, true); }
    public int amoptiondisablefilter(String name) { return set("filter." + name, false); }
    public int amoptionsetuseragent(String ua) { return set("useragent", ua); }
    public int amoptionsetaudiooptioninteger(int opt, int v) { return set("audio." + opt, v); }
    public int amoptionsetoptioninteger(int opt, int v) { return set("opt." + opt, v); }
    public int amoptionsetoptionstring(int opt, String v) { return set("opt." + opt, v); }
    public int ammasqueradecontact(int enable) { return set("masquerade", enable); }
    public int amoptionsetinitialaudioport(int port) { return set("audioport", port); }
    public int amoptionselectinsoundcard(int card) { return set("incard", card); }
    public int amoptionselectoutsoundcard(int card) { return set("outcard", card); }
    public int amoptionsetallowedmethods(String m) { return set("allow", m); }
    public int amoptionsetsupportedextensions(String s) { return set("supported", s); }
    public int amoptionenablesessiontimers(int expires) { return set("sessiontimer", expires); }
    public int amoptionsetipv4forgateway(String host) { return set("gateway", host); }
    public int amoptionenableturnserver(String server, int enable) { return set("turn", server, enable); }
    public int amoptionsetjittermode(int mode) { return set("jitter", mode); }
    public int amoptionvideosetjittermode(int mode) { return set("vjitter", mode); }
    public int amoptionenableechocanceller(int enable, int frameSize, int tailLength) { return set("aec", enable, frameSize, tailLength); }
    public int amoptionsetvolumegain(float in, float out) { return set("gain", in, out); }
    public int amoptionenablewebrtcapm(int aec, int aecm, int ns, int nsLevel, int agc, int agcMode, int hpf, int vad,
                                       int agcTarget, int agcGain, int delay) {
        return set("apm", aec, aecm, ns, nsLevel, agc, agcMode, hpf, vad, agcTarget, agcGain, delay);
    }

    public synchronized int amoptionsetpassword(String realm, String user, String password) {
        mPasswords.put(realm.toLowerCase(), password);
        return set("user." + realm, user);
    }

    // ---- network and registration

    public synchronized int amnetworkstart(String transport, int port) {
        String t = transport.toLowerCase();
        if (!t.equals("udp") && !t.equals("tcp") && !t.equals("tls") && !t.equals("dtls")) return -1;
        mTransport = t;
        mPort = port > 0 ? port : 49152 + mRandom.nextInt(16384);
        return 0;
    }

    /** Sends REGISTER; the registrar accepts it when a password was set for the account's domain. */
    public synchronized int amregisterstart(String from, String proxy, String outbound, int expires) {
        if (mTransport == null) return -1;
        int rid = ++mLastId;
        mBindings.put(rid, aor(from));
        answerRegister(rid, from, expires);
        return rid;
    }

    public synchronized int amregisterrefresh(int rid, int expires, int count) {
        String a = mBindings.get(rid);
        if (a == null) return -1;
        answerRegister(rid, "sip:" + a, expires);
        return 0;
    }

    public synchronized int amregisterstop(int rid) {
        return mBindings.remove(rid) != null ? 0 : -1;
    }

    private void answerRegister(int rid, String from, int expires) {
        Evt e = new Evt();
        e.rid = rid;
        e.req.put("from", from);
        String a = aor(from), pw = mPasswords.get(a.substring(a.indexOf('@') + 1));
        if (pw != null && pw.length() > 0) {
            e.what = 0;
            e.status = 200;
            e.reason = "OK";
            e.resp.put("contact", "Contact: <sip:" + a.substring(0, a.indexOf('@') + 1)
                    + InetAddress.getLoopbackAddress().getHostAddress() + ":" + mPort + ";transport=" + mTransport + ">;expires=" + expires);
        } else {
            mBindings.remove(rid);
            e.what = 1;
            e.status = 401;
            e.reason = "Unauthorized";
        }
        emit(e);
    }

    // ---- calls

    public int amsessionstart(String from, String to, String proxy, String route) { return invite(from, to, false); }

    public int amsessionstartwithvideo(String from, String to, String proxy, String route) { return invite(from, to, true); }

    private synchronized int invite(String from, String to, boolean video) {
        if (mTransport == null) return -1;
        final Call c = newCall(from, to, false, video);
        mPlaced.add(to);
        if (!mBindings.containsValue(aor(from))) { // the proxy takes requests from registered users only
            emit(callEvt(9, c, 403, "Forbidden"));
            release(c);
            return c.cid;
        }
        emit(callEvt(6, c, 180, "Ringing"));
        mTimer.postDelayed(new Runnable() {
            public void run() {
                synchronized (AmsipTask.this) {
                    if (mCalls.get(c.cid) != c || c.answered) return;
                    c.answered = true;
                    emit(callEvt(7, c, 200, "OK"));
                }
            }
        }, ANSWER_DELAY_MS);
        return c.cid;
    }

    private Call newCall(String from, String to, boolean incoming, boolean video) {
        Call c = new Call();
        c.cid = ++mLastId;
        c.did = ++mLastId;
        c.tid = ++mLastId;
        c.from = from;
        c.to = to;
        c.incoming = incoming;
        c.video = video;
        c.callId = hex() + "@" + InetAddress.getLoopbackAddress().getHostAddress();
        c.fromTag = hex();
        c.toTag = hex();
        mCalls.put(c.cid, c);
        return c;
    }

    private Evt callEvt(int what, Call c, int status, String reason) {
        Evt e = new Evt();
        e.what = what;
        e.cid = c.cid;
        e.did = c.did;
        e.tid = c.tid;
        e.status = status;
        e.reason = reason;
        e.req.put("from", c.from);
        e.req.put("to", c.to);
        e.req.put("call-id", c.callId);
        e.fromTag = c.fromTag;
        e.toTag = c.toTag;
        e.audioDir = c.held ? 1 : 0;
        e.videoDir = c.video ? 0 : -1;
        return e;
    }

    private void release(Call c) {
        mCalls.remove(c.cid);
        emit(callEvt(22, c, 0, null));
    }

    private Call byDid(int did) {
        for (Call c : mCalls.values()) if (c.did == did) return c;
        return null;
    }

    public synchronized int amsessionanswer(int tid, int did, int code, int withMedia) {
        Call c = byDid(did);
        if (c == null || !c.incoming || c.tid != tid || c.answered) return -1;
        if (code >= 200 && code < 300) {
            c.answered = true;
            emit(callEvt(12, c, 0, null)); // the caller's ACK
        } else if (code >= 300) {
            release(c);
        }
        return 0;
    }

    public int amsessionconferenceanswerwithvideo(int cid, int tid, int did, int code, int audio, int video) {
        Call c = call(cid);
        if (c != null) c.video = video > 0;
        return amsessionanswer(tid, did, code, 1);
    }

    private synchronized Call call(int cid) { return mCalls.get(cid); }

    public synchronized int amsessionanswerrequest(int tid, int did, int code) {
        return byDid(did) != null ? 0 : -1;
    }

    /** Hangs up: BYE when answered, CANCEL or a reject before; the dialog is then released. */
    public synchronized int amsessionstop(int cid, int did, int code) {
        Call c = mCalls.get(cid);
        if (c == null) return -1;
        release(c);
        return 0;
    }

    private int reinvite(int did, boolean hold, boolean video) {
        synchronized (this) {
            Call c = byDid(did);
            if (c == null || !c.answered) return -1;
            c.held = hold;
            c.video |= video;
            emit(callEvt(7, c, 200, "OK"));
            return 0;
        }
    }

    public synchronized int amsessionhold(int did, String holdMusic) { return reinvite(did, true, false); }

    public synchronized int amsessionoffhold(int did) { return reinvite(did, false, false); }

    public synchronized int amsessionaddvideo(int did) { Call c = byDid(did); return reinvite(did, c != null && c.held, true); }

    /** Mute and RFC 2833 digits only change the outgoing RTP stream: nothing comes back. */
    public synchronized int amsessionmute(int did) { return live(did) ? 0 : -1; }

    public synchronized int amsessionunmute(int did) { return live(did) ? 0 : -1; }

    public synchronized int amsessionsendrtpdtmf(int did, String digits) { return live(did) && digits.matches("[0-9*#A-Da-d]+") ? 0 : -1; }

    private boolean live(int did) {
        Call c = byDid(did);
        return c != null && c.answered;
    }

    /** Digits sent in a SIP INFO, answered 200 by the far end. */
    public synchronized int amsessionsenddtmfwithduration(int did, String digits, int durationMs) {
        Call c = byDid(did);
        if (c == null || !c.answered) return -1;
        emit(callEvt(16, c, 200, "OK"));
        return 0;
    }

    /** REFER: the far end accepts it (202), then reports the transfer done in a NOTIFY. */
    public synchronized int amsessionrefer(int did, String referTo, String referredBy) {
        Call c = byDid(did);
        if (c == null) return -1;
        emit(callEvt(16, c, 202, "Accepted"));
        Evt n = callEvt(14, c, 0, null);
        n.tid = ++mLastId;
        n.method = "NOTIFY";
        n.req.put("event", "Event: refer");
        n.req.put("subscription-state", "Subscription-State: active;expires=60");
        n.body = "SIP/2.0 200 OK".getBytes();
        emit(n);
        return n.tid;
    }

    public synchronized int amsessionsendnotify(int did, String state, String contentType, String body, int code) {
        return byDid(did) != null ? 0 : -1;
    }

    public synchronized float amsessiongetvideouploadbandwidth(int id) { return bandwidth(id, "vup"); }

    public synchronized float amsessiongetvideodownloadbandwidth(int id) { return bandwidth(id, "vdown"); }

    /** Media does not leave the process, so nothing is lost. */
    public synchronized float amsessiongetInstantvideopacketloss(int id) { return 0f; }

    private float bandwidth(int id, String key) {
        Call c = mCalls.containsKey(id) ? mCalls.get(id) : byDid(id);
        Object v = mOptions.get(key);
        return c != null && c.answered && c.video && !c.held && v != null ? ((Integer) v).floatValue() : 0f;
    }

    // ---- MESSAGE

    public synchronized int ammessagesend(String from, String to, String proxy, String route, String body) {
        if (mTransport == null) return -1;
        int tid = ++mLastId;
        mSent.add(new String[] {from, to, body});
        boolean known = mBindings.containsValue(aor(from)); // the proxy takes requests from registered users only
        if (known) archive(aor(from), aor(to), body);
        if (known && mBindings.containsValue(aor(to))) {
            mImIn.put(deliverIm(from, to, body), tid);
        } else {
            Evt e = new Evt();
            e.what = 27;
            e.tid = tid;
            e.status = known ? 480 : 403;
            e.reason = known ? "Temporarily Unavailable" : "Forbidden";
            e.req.put("from", from);
            e.req.put("to", to);
            e.body = body.getBytes();
            emit(e);
        }
        return tid;
    }

    private int deliverIm(String from, String to, String body) {
        Evt e = new Evt();
        e.what = 23;
        e.tid = ++mLastId;
        e.method = "MESSAGE";
        e.req.put("from", from);
        e.req.put("to", to);
        e.body = body.getBytes();
        emit(e);
        return e.tid;
    }

    /** Answers an incoming MESSAGE; a sender in this engine gets the answer as event 25 or 27. */
    public synchronized int ammessageanswer(int tid, int code) {
        Integer sender = mImIn.remove(tid);
        if (sender == null) return -1;
        if (sender > 0) {
            Evt e = new Evt();
            e.what = code < 300 ? 25 : 27;
            e.tid = sender;
            e.status = code;
            emit(e);
        }
        return 0;
    }

    // ---- events

    private void emit(Evt e) {
        long h = ++mLastEvt;
        mEvents.put(h, e);
        if (mHandler != null) dispatch(h);
        else mQueue.add(h);
    }

    private void dispatch(long h) {
        mHandler.sendMessage(mHandler.obtainMessage(mEvents.get(h).what, Long.valueOf(h)));
    }

    private synchronized Evt evt(long h) {
        Evt e = mEvents.get(h);
        return e != null ? e : new Evt();
    }

    public int ameventgetrid(long h) { return evt(h).rid; }
    public int ameventgetcid(long h) { return evt(h).cid; }
    public int ameventgetdid(long h) { return evt(h).did; }
    public int ameventgettid(long h) { return evt(h).tid; }
    /** Subscriptions (nid, sid) are not used by this engine. */
    public int ameventgetnid(long h) { return 0; }
    public int ameventgetsid(long h) { return 0; }
    public int ameventgetstatuscode(long h) { return evt(h).status; }
    public String ameventgetreason(long h) { return evt(h).reason; }
    public String ameventgetmethod(long h) { return evt(h).method; }
    public byte[] ameventgetrequestbody(long h, int index) { return evt(h).body; }
    public int ammessagegetrequestaudiortpdirection(long h) { return evt(h).audioDir; }
    public int ammessagegetrequestvideortpdirection(long h) { return evt(h).videoDir; }

    /** From, To and Call-ID give their value; other headers come whole ("Name: value"). */
    public String ameventgetrequestheader(long h, String name, int index) { return evt(h).req.get(name.toLowerCase()); }

    public String ameventgetresponseheader(long h, String name, int index) { return evt(h).resp.get(name.toLowerCase()); }

    public String ameventgetresponsefromparam(long h, String param) { return "tag".equalsIgnoreCase(param) ? evt(h).fromTag : null; }

    public String ameventgetresponsetoparam(long h, String param) { return "tag".equalsIgnoreCase(param) ? evt(h).toTag : null; }

    public synchronized void ameventrelease(long h) { mEvents.remove(h); }

    // ---- the far end, for tests

    /** An INVITE from {@code from} (e.g. "\"Bob\" <sip:bob@host>") to the registered account; returns its cid, -1 when nothing is registered. */
    public synchronized int simulateIncomingCall(String from, boolean video) {
        if (mBindings.isEmpty()) return -1;
        Call c = newCall(from, "<sip:" + mBindings.values().iterator().next() + ">", true, video);
        emit(callEvt(2, c, 0, null));
        return c.cid;
    }

    /** A MESSAGE from {@code from} to the registered account; returns its tid, -1 when nothing is registered. */
    public synchronized int simulateIncomingIm(String from, String body) {
        if (mBindings.isEmpty()) return -1;
        int tid = deliverIm(from, "<sip:" + mBindings.values().iterator().next() + ">", body);
        mImIn.put(tid, 0);
        archive(aor(from), mBindings.values().iterator().next(), body);
        return tid;
    }

    /** The far end ends call {@code cid}: BYE when answered, else CANCEL (incoming) or 603 (outgoing). */
    public synchronized int simulateRemoteHangup(int cid) {
        Call c = mCalls.get(cid);
        if (c == null) return -1;
        if (c.answered) emit(callEvt(21, c, 0, null));
        else if (c.incoming) emit(callEvt(13, c, 487, "Request Terminated"));
        else emit(callEvt(9, c, 603, "Decline"));
        release(c);
        return 0;
    }

    /** Each MESSAGE sent so far as {from, to, body}. */
    public synchronized List<String[]> getSentMessages() { return new ArrayList<String[]>(mSent); }

    /** The address each call placed so far was sent to. */
    public synchronized List<String> getPlacedCalls() { return new ArrayList<String>(mPlaced); }

    // ---- helpers

    /** Keeps a MESSAGE between user@host addresses in the chat history at the registered account's SIP server: see the top. */
    private void archive(String from, String to, String body) {
        String me = mBindings.containsValue(from) ? from : to;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + me.substring(me.indexOf('@') + 1) + ":"
                    + Integer.getInteger("mcstub.port", 18080) + "/CIM/cim/service/archive").openConnection();
            c.setConnectTimeout(2000);
            c.setReadTimeout(5000);
            c.setDoOutput(true);
            try (OutputStream o = c.getOutputStream()) {
                o.write(("<Message><From>" + esc(from) + "</From><To>" + esc(to) + "</To><Content>" + esc(body) + "</Content></Message>").getBytes("UTF-8"));
            }
            c.getResponseCode();
            c.disconnect();
        } catch (java.io.IOException e) {
            // no chat history server: the MESSAGE is carried all the same
        }
    }

    private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    /** user@host of a SIP address, lower case: no display name, brackets, port or parameters. */
    private static String aor(String uri) {
        int s = uri.indexOf("sip:");
        String a = s >= 0 ? uri.substring(s + 4) : uri;
        for (char end : new char[] {'>', ';', '?'}) if (a.indexOf(end) >= 0) a = a.substring(0, a.indexOf(end));
        int at = a.indexOf('@'), port = a.indexOf(':', at + 1);
        return (port > at && at >= 0 ? a.substring(0, port) : a).trim().toLowerCase();
    }

    private String hex() { return Long.toHexString(mRandom.nextLong() & Long.MAX_VALUE); }
}
