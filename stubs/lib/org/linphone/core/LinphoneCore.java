// Stands in for Linphone's Java API: a core without network or media, keeping its accounts in its settings file; the host plays the remote side (receiveCall, remoteRinging, remoteAnswer, remoteDecline, remoteHangUp).
package org.linphone.core;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.linphone.core.LinphoneCall.State.*;

public class LinphoneCore {
    public enum MediaEncryption { None, SRTP, ZRTP, DTLS }

    public static class Transports {
        public int udp = 5060, tcp, tls;
        public Transports() {}
        public Transports(Transports t) { udp = t.udp; tcp = t.tcp; tls = t.tls; }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<LinphoneCoreListener> listeners = new CopyOnWriteArrayList<>();
    private final List<LinphoneCall> calls = new CopyOnWriteArrayList<>();
    private final List<LinphoneProxyConfig> proxyConfigs = new CopyOnWriteArrayList<>();
    private final List<LinphoneAuthInfo> authInfos = new CopyOnWriteArrayList<>();
    private final PayloadType[] payloadTypes = { new PayloadType("PCMU", 8000), new PayloadType("PCMA", 8000),
            new PayloadType("G729", 8000), new PayloadType("SPEEX", 8000), new PayloadType("SPEEX", 16000),
            new PayloadType("AMR", 8000), new PayloadType("AMR-WB", 16000), new PayloadType("OPUS", 48000),
            new PayloadType("SILK", 8000), new PayloadType("SILK", 12000), new PayloadType("SILK", 16000) };
    private final LpConfig config;
    private LinphoneProxyConfig defaultProxy;
    private LinphoneNatPolicy natPolicy;
    private MediaEncryption mediaEncryption = MediaEncryption.None;
    private Transports transports = new Transports();
    private boolean micMuted, speakerEnabled, rfc2833;
    private int refreshes;

    LinphoneCore(LinphoneCoreListener listener, String configPath) {
        if (listener != null) listeners.add(listener);
        config = new LpConfig(configPath);
        for (int i = 0; config.hasSection("auth_info_" + i); i++) {
            String s = "auth_info_" + i;
            LinphoneAuthInfo a = new LinphoneAuthInfo(config.getString(s, "username", null), config.getString(s, "userid", null),
                    config.getString(s, "passwd", null), config.getString(s, "domain", null));
            a.core = this;
            authInfos.add(a);
        }
        for (int i = 0; config.hasSection("proxy_" + i); i++) {
            String s = "proxy_" + i;
            LinphoneProxyConfig cfg = new LinphoneProxyConfig(config.getString(s, "reg_identity", null), config.getString(s, "reg_proxy", null),
                    config.getString(s, "reg_route", null), config.getBool(s, "reg_sendregister", false));
            cfg.setContactUriParameters(config.getString(s, "contact_parameters", null));
            cfg.core = this;
            proxyConfigs.add(cfg);
        }
        int d = Integer.parseInt(config.getString("sip", "default_proxy", "-1"));
        defaultProxy = d >= 0 && d < proxyConfigs.size() ? proxyConfigs.get(d) : null;
    }

    /** Writes the accounts, their passwords and the default account to the settings file. */
    void save() {
        config.removeSections("proxy_");
        config.removeSections("auth_info_");
        int i = 0;
        for (LinphoneProxyConfig cfg : proxyConfigs) {
            String s = "proxy_" + i++;
            config.set(s, "reg_identity", cfg.getIdentity());
            config.set(s, "reg_proxy", cfg.getProxy());
            config.set(s, "reg_route", cfg.getRoute());
            config.set(s, "reg_sendregister", cfg.registerEnabled() ? "1" : "0");
            config.set(s, "contact_parameters", cfg.getContactUriParameters());
        }
        i = 0;
        for (LinphoneAuthInfo a : authInfos) {
            String s = "auth_info_" + i++;
            config.set(s, "username", a.getUsername());
            config.set(s, "userid", a.getUserId());
            config.set(s, "passwd", a.getPassword());
            config.set(s, "domain", a.getDomain());
        }
        config.set("sip", "default_proxy", String.valueOf(proxyConfigs.indexOf(defaultProxy)));
        config.sync();
    }

    public void addListener(LinphoneCoreListener l) { listeners.add(l); }
    public void removeListener(LinphoneCoreListener l) { listeners.remove(l); }

    public LinphoneProxyConfig createProxyConfig(String identity, String proxy, String route, boolean enableRegister) throws LinphoneCoreException {
        LinphoneCoreFactory.instance().createLinphoneAddress(identity);
        return new LinphoneProxyConfig(identity, proxy, route, enableRegister);
    }
    public void addProxyConfig(LinphoneProxyConfig cfg) throws LinphoneCoreException {
        proxyConfigs.add(cfg);
        cfg.core = this;
        if (defaultProxy == null) defaultProxy = cfg;
        save();
    }
    public void removeProxyConfig(LinphoneProxyConfig cfg) {
        proxyConfigs.remove(cfg);
        cfg.core = null;
        if (defaultProxy == cfg) defaultProxy = proxyConfigs.isEmpty() ? null : proxyConfigs.get(0);
        save();
    }
    public LinphoneProxyConfig[] getProxyConfigList() { return proxyConfigs.toArray(new LinphoneProxyConfig[0]); }
    public LinphoneProxyConfig getDefaultProxyConfig() { return defaultProxy; }
    public void setDefaultProxyConfig(LinphoneProxyConfig cfg) {
        defaultProxy = cfg;
        save();
    }
    public void addAuthInfo(LinphoneAuthInfo info) {
        authInfos.add(info);
        info.core = this;
        save();
    }
    public void removeAuthInfo(LinphoneAuthInfo info) {
        authInfos.remove(info);
        info.core = null;
        save();
    }
    public LinphoneAuthInfo[] getAuthInfosList() { return authInfos.toArray(new LinphoneAuthInfo[0]); }
    /**
     * realm is ignored here, unlike Linphone, which also matches it.
     */
    public LinphoneAuthInfo findAuthInfo(String username, String realm, String domain) {
        for (LinphoneAuthInfo a : authInfos)
            if (a.getUsername().equals(username) && (domain == null || domain.equals(a.getDomain()))) return a;
        return null;
    }
    /**
     * Marks accounts registered at once without contacting any server, unlike Linphone.
     */
    public void refreshRegisters() {
        refreshes++;
        for (LinphoneProxyConfig cfg : proxyConfigs) cfg.registered = cfg.registerEnabled();
    }

    public PayloadType findPayloadType(String mime) { return findPayloadType(mime, -1); }
    public PayloadType findPayloadType(String mime, int clockRate) {
        for (PayloadType pt : payloadTypes)
            if (pt.getMime().equalsIgnoreCase(mime) && (clockRate < 0 || pt.getRate() == clockRate)) return pt;
        return null;
    }
    public void enablePayloadType(PayloadType pt, boolean enable) throws LinphoneCoreException { pt.enabled = enable; }
    public boolean isPayloadTypeEnabled(PayloadType pt) { return pt.enabled; }
    public LinphoneNatPolicy createNatPolicy() { return new LinphoneNatPolicy(); }
    public LinphoneNatPolicy getNatPolicy() { return natPolicy; }
    public void setNatPolicy(LinphoneNatPolicy policy) { natPolicy = policy; }
    public MediaEncryption getMediaEncryption() { return mediaEncryption; }
    public void setMediaEncryption(MediaEncryption menc) { mediaEncryption = menc; }
    public Transports getSignalingTransportPorts() { return new Transports(transports); }
    public void setSignalingTransportPorts(Transports t) { transports = new Transports(t); }
    public boolean getUseRfc2833ForDtmfs() { return rfc2833; }
    public void setUseRfc2833ForDtmfs(boolean use) { rfc2833 = use; }
    public LpConfig getConfig() { return config; }
    /**
     * These three setters are ignored here; Linphone applies the user agent, IPv6 and rotation.
     */
    public void setUserAgent(String name, String version) {}
    public void enableIpv6(boolean enable) {}
    public void setDeviceRotation(int rotation) {}

    public LinphoneCall invite(LinphoneAddress to) throws LinphoneCoreException {
        LinphoneCall call = new LinphoneCall(to);
        calls.add(call);
        post(call, OutgoingInit, OutgoingProgress);
        return call;
    }
    public void acceptCall(LinphoneCall call) throws LinphoneCoreException { acceptCallWithParams(call, null); }
    /**
     * params is ignored here; Linphone accepts with the given parameters.
     */
    public void acceptCallWithParams(LinphoneCall call, LinphoneCallParams params) throws LinphoneCoreException {
        if (call == null || call.last != IncomingReceived) throw new LinphoneCoreException("No incoming call to accept");
        post(call, Connected, StreamsRunning);
    }
    public LinphoneCallParams createCallParams(LinphoneCall call) { return new LinphoneCallParams(); }
    /**
     * Ignores params and always returns 0, unlike Linphone, which applies them to the call.
     */
    public int updateCall(LinphoneCall call, LinphoneCallParams params) { return 0; }
    public void terminateCall(LinphoneCall call) {
        if (call != null && call.last != Error && call.last != CallEnd && call.last != CallReleased) post(call, CallEnd, CallReleased);
    }
    public void terminateAllCalls() { for (LinphoneCall c : calls) terminateCall(c); }
    /**
     * No conference ever exists in this stub.
     */
    public boolean isInConference() { return false; }
    public void terminateConference() {}
    public void pauseCall(LinphoneCall call) {
        if (call != null && (call.last == Connected || call.last == StreamsRunning)) post(call, Pausing, Paused);
    }
    public void pauseAllCalls() { for (LinphoneCall c : calls) pauseCall(c); }
    public void resumeCall(LinphoneCall call) {
        if (call != null && call.last == Paused) post(call, Resuming, StreamsRunning);
    }
    public int getCallsNb() { return calls.size(); }
    public LinphoneCall[] getCalls() { return calls.toArray(new LinphoneCall[0]); }
    public LinphoneCall getCurrentCall() {
        for (LinphoneCall c : calls)
            if (c.last != Pausing && c.last != Paused && c.last != Error && c.last != CallEnd && c.last != CallReleased) return c;
        return null;
    }
    public boolean isInComingInvitePending() {
        for (LinphoneCall c : calls) if (c.last == IncomingReceived) return true;
        return false;
    }
    public void muteMic(boolean mute) { micMuted = mute; }
    public boolean isMicMuted() { return micMuted; }
    public void enableSpeaker(boolean on) { speakerEnabled = on; }
    public boolean isSpeakerEnabled() { return speakerEnabled; }
    public void destroy() {
        main.removeCallbacksAndMessages(null);
        listeners.clear();
        calls.clear();
    }

    // Host side: what the network and the remote party would do.
    public LinphoneCall receiveCall(String fromUri) throws LinphoneCoreException {
        LinphoneCall call = new LinphoneCall(LinphoneCoreFactory.instance().createLinphoneAddress(fromUri));
        calls.add(call);
        post(call, IncomingReceived);
        return call;
    }
    public void remoteRinging(LinphoneCall call, boolean earlyMedia) {
        if (call.last == OutgoingProgress) post(call, earlyMedia ? OutgoingEarlyMedia : OutgoingRinging);
    }
    public void remoteAnswer(LinphoneCall call) {
        if (call.last.name().startsWith("Outgoing")) post(call, Connected, StreamsRunning);
    }
    public void remoteDecline(LinphoneCall call, Reason reason) {
        if (call.last.name().startsWith("Outgoing")) {
            call.errorInfo = new ErrorInfo(reason);
            post(call, Error, CallReleased);
        }
    }
    public void remoteHangUp(LinphoneCall call) { terminateCall(call); }
    public int getRefreshRegistersCount() { return refreshes; }

    /**
     * Unlike Linphone, which reports state changes from iterate(), each state is posted to the
     * main looper. last is set at once, so guards see the final queued state while getState still
     * lags.
     */
    private void post(final LinphoneCall call, LinphoneCall.State... states) {
        call.last = states[states.length - 1];
        for (final LinphoneCall.State s : states) main.post(() -> {
            call.state = s;
            if (s == Connected) call.start = SystemClock.elapsedRealtime();
            if (s == Error || s == CallEnd) {
                calls.remove(call);
                call.end = SystemClock.elapsedRealtime();
            }
            for (LinphoneCoreListener l : listeners) l.callState(this, call, s, s.name());
        });
    }
}
