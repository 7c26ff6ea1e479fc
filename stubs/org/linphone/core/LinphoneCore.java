/*
 * A small stand-in for Linphone (org.linphone.core) written for this project. A core routes
 * calls and chat messages to the other cores of this process, with no network and no media:
 * a core is known by the identity of its default proxy config, and an address reaches the most
 * recently made core whose identity has that user and domain.
 *
 * Callbacks, as liblinphone gives them: state changes a method causes on its own core are reported
 * synchronously from that method (invite: OutgoingInit; accept: Connected, StreamsRunning;
 * terminate: CallEnd). What comes from another core (an invite, its answer, a hang-up, a
 * re-invite, a chat message) and registration results are queued and reported from the receiving
 * core's iterate(), as CallReleased is after CallEnd or Error. HePhoneManager calls iterate() every
 * 50 ms on the main thread (Timer -> UIThreadDispatcher), so under Robolectric they arrive when the
 * main looper is idled; a core that nobody iterates hears nothing from the others.
 *
 * Calls: an invite reaches the callee as IncomingReceived; with no such core it ends in Error
 * "Not Found", and when the callee already has its maximum of calls in Error "Busy Here".
 * Accept gives both sides Connected and StreamsRunning; terminate (either side, before or after
 * the answer) gives both CallEnd. updateCall with params re-invites: the other side gets
 * CallUpdatedByRemote, may answer with updateCall from that callback (else the offer is taken),
 * and both get StreamsRunning; updateCall with null params (a camera change) stays local.
 * Registering (addProxyConfig, refreshRegisters) reports RegistrationOk. Audio, video, codec,
 * bandwidth, STUN and firewall settings are accepted and change nothing.
 */
package org.linphone.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class LinphoneCore {
    public enum RegistrationState {
        RegistrationOk
    }

    public enum FirewallPolicy {
        UseIce
    }

    /** Identity of a core without a default proxy config. */
    private static final String PRIMARY_CONTACT = "sip:linphone@unknown-host";

    private static final List<LinphoneCore> cores = new ArrayList<>();

    private final LinphoneCoreListener listener;
    private final Queue<Runnable> inbox = new ConcurrentLinkedQueue<>();
    private final List<LinphoneCall> calls = new ArrayList<>();
    private final List<LinphoneProxyConfig> proxyConfigs = new ArrayList<>();
    private final List<LinphoneAuthInfo> authInfos = new ArrayList<>();
    private final Map<String, LinphoneChatRoom> chatRooms = new HashMap<>();
    private final LpConfig config = new LpConfig();
    private LinphoneProxyConfig defaultProxyConfig;
    private int maxCalls = 5;
    private boolean videoEnabled = true;
    private boolean micMuted;
    private boolean speakerEnabled;
    private int videoDevice;

    LinphoneCore(LinphoneCoreListener listener) {
        this.listener = listener;
        synchronized (cores) {
            cores.add(this);
        }
    }

    static LinphoneCore find(LinphoneAddress address) {
        synchronized (cores) {
            for (int i = cores.size() - 1; i >= 0; i--) {
                LinphoneCore core = cores.get(i);
                if (core.defaultProxyConfig != null && core.defaultProxyConfig.identity.sameUri(address)) {
                    return core;
                }
            }
        }
        return null;
    }

    LinphoneAddress identity() {
        if (defaultProxyConfig != null) {
            return defaultProxyConfig.identity;
        }
        try {
            return LinphoneAddress.parse(PRIMARY_CONTACT);
        } catch (LinphoneCoreException e) {
            throw new IllegalStateException(e);
        }
    }

    void post(Runnable event) {
        inbox.add(event);
    }

    /** Frees the core: no address reaches it any more. */
    public void destroy() {
        synchronized (cores) {
            // This only unlists the core, which still works when called; liblinphone frees it, so
            // it must not be used after.
            cores.remove(this);
        }
    }

    /** Reports what reached this core since the last iterate. */
    public void iterate() {
        for (int n = inbox.size(); n > 0; n--) {
            Runnable event = inbox.poll();
            if (event == null) {
                break;
            }
            event.run();
        }
    }

    private void setState(LinphoneCall call, LinphoneCall.State state, String message) {
        call.state = state;
        if (state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.Error) {
            post(() -> {
                calls.remove(call);
                setState(call, LinphoneCall.State.CallReleased, "Call released");
            });
        }
        listener.callState(this, call, state, message);
    }

    private int liveCalls() {
        int n = 0;
        for (LinphoneCall call : calls) {
            if (!call.isEnded()) {
                n++;
            }
        }
        return n;
    }

    // Calls

    public LinphoneCallParams createCallParams(LinphoneCall call) {
        return call != null ? call.getCurrentParamsCopy() : new LinphoneCallParams(videoEnabled);
    }

    public LinphoneCall inviteAddressWithParams(LinphoneAddress to, LinphoneCallParams params) throws LinphoneCoreException {
        LinphoneCall call = new LinphoneCall(this, to, params != null ? params.copy() : createCallParams(null));
        calls.add(call);
        setState(call, LinphoneCall.State.OutgoingInit, "Starting outgoing call");
        LinphoneAddress from = identity();
        LinphoneCore callee = find(to);
        if (callee == null) {
            post(() -> {
                if (!call.isEnded()) {
                    setState(call, LinphoneCall.State.Error, "Not Found");
                }
            });
        } else {
            callee.post(() -> callee.incoming(call, from));
        }
        return call;
    }

    private void incoming(LinphoneCall outgoing, LinphoneAddress from) {
        if (outgoing.state != LinphoneCall.State.OutgoingInit) {
            return;
        }
        LinphoneCore caller = outgoing.core;
        if (liveCalls() >= maxCalls) {
            caller.post(() -> {
                if (!outgoing.isEnded()) {
                    caller.setState(outgoing, LinphoneCall.State.Error, "Busy Here");
                }
            });
            return;
        }
        LinphoneCall call = new LinphoneCall(this, from, createCallParams(null));
        call.remoteParams = outgoing.localParams.copy();
        call.currentParams = outgoing.localParams.copy();
        call.peer = outgoing;
        outgoing.peer = call;
        call.remoteContact = from.nameAddr(true);
        outgoing.remoteContact = identity().nameAddr(true);
        calls.add(call);
        setState(call, LinphoneCall.State.IncomingReceived, "Incoming call");
    }

    public void acceptCallWithParams(LinphoneCall call, LinphoneCallParams params) throws LinphoneCoreException {
        if (call == null || call.state != LinphoneCall.State.IncomingReceived) {
            throw new LinphoneCoreException("Cannot accept call");
        }
        call.localParams = params != null ? params.copy() : createCallParams(call);
        call.currentParams = new LinphoneCallParams(call.remoteParams.getVideoEnabled() && call.localParams.getVideoEnabled());
        answered(call, true);
    }

    /**
     * This side has answered an invite (connect true) or a re-invite (false): reports it here and
     * sends the answer to the other side, which takes it on its next iterate.
     */
    private void answered(LinphoneCall call, boolean connect) {
        if (connect) {
            setState(call, LinphoneCall.State.Connected, "Connected");
        }
        if (!call.isEnded()) {
            setState(call, LinphoneCall.State.StreamsRunning, "Streams running");
        }
        LinphoneCall peer = call.peer;
        LinphoneCallParams answer = call.localParams.copy();
        LinphoneCallParams current = call.currentParams.copy();
        peer.core.post(() -> {
            if (peer.isEnded()) {
                return;
            }
            peer.remoteParams = answer;
            peer.currentParams = current;
            if (connect) {
                peer.core.setState(peer, LinphoneCall.State.Connected, "Connected");
            }
            if (!peer.isEnded()) {
                peer.core.setState(peer, LinphoneCall.State.StreamsRunning, "Streams running");
            }
        });
    }

    public int updateCall(LinphoneCall call, LinphoneCallParams params) {
        if (call == null || params == null) {
            return 0;
        }
        if (call.state == LinphoneCall.State.CallUpdatedByRemote) {
            call.updateAnswer = params.copy();
            return 0;
        }
        if (call.state != LinphoneCall.State.StreamsRunning || call.peer == null) {
            return -1;
        }
        call.localParams = params.copy();
        LinphoneCall peer = call.peer;
        LinphoneCallParams offer = params.copy();
        peer.core.post(() -> peer.core.updatedByRemote(peer, offer));
        return 0;
    }

    private void updatedByRemote(LinphoneCall call, LinphoneCallParams offer) {
        if (call.isEnded()) {
            return;
        }
        call.remoteParams = offer;
        call.updateAnswer = null;
        setState(call, LinphoneCall.State.CallUpdatedByRemote, "Call updated by remote");
        if (call.isEnded()) {
            return;
        }
        call.localParams = call.updateAnswer != null ? call.updateAnswer : offer.copy();
        call.updateAnswer = null;
        call.currentParams = new LinphoneCallParams(offer.getVideoEnabled() && call.localParams.getVideoEnabled());
        answered(call, false);
    }

    public void terminateCall(LinphoneCall call) {
        if (call == null || call.isEnded()) {
            return;
        }
        LinphoneCall peer = call.peer;
        if (peer != null) {
            peer.core.post(() -> {
                if (!peer.isEnded()) {
                    peer.core.setState(peer, LinphoneCall.State.CallEnd, "Call ended");
                }
            });
        }
        setState(call, LinphoneCall.State.CallEnd, "Call terminated");
    }

    /** The first call not yet ended. */
    public LinphoneCall getCurrentCall() {
        for (LinphoneCall call : calls) {
            if (!call.isEnded()) {
                return call;
            }
        }
        return null;
    }

    public LinphoneAddress getRemoteAddress() {
        LinphoneCall call = getCurrentCall();
        return call != null ? call.getRemoteAddress() : null;
    }

    public void setMaxCalls(int max) {
        maxCalls = max;
    }

    // Chat

    public LinphoneChatRoom getChatRoom(LinphoneAddress to) {
        LinphoneChatRoom room = chatRooms.get(to.key());
        if (room == null) {
            room = new LinphoneChatRoom(this, to);
            chatRooms.put(to.key(), room);
        }
        return room;
    }

    void messageFrom(LinphoneAddress from, String text) {
        LinphoneChatRoom room = getChatRoom(from);
        room.received();
        listener.messageReceived(this, room, new LinphoneChatMessage(from, text));
    }

    // Accounts

    public LinphoneProxyConfig createProxyConfig(String identity, String proxy, String route, boolean enableRegister) throws LinphoneCoreException {
        // proxy and route are ignored here; liblinphone sets them as the config's server and
        // route.
        return new LinphoneProxyConfig(LinphoneAddress.parse(identity), enableRegister);
    }

    public void addProxyConfig(LinphoneProxyConfig cfg) throws LinphoneCoreException {
        proxyConfigs.add(cfg);
        register(cfg);
    }

    public void setDefaultProxyConfig(LinphoneProxyConfig cfg) {
        defaultProxyConfig = cfg;
    }

    public void refreshRegisters() {
        for (LinphoneProxyConfig cfg : proxyConfigs) {
            register(cfg);
        }
    }

    private void register(LinphoneProxyConfig cfg) {
        if (cfg.registerEnabled) {
            // Registration always succeeds here; liblinphone reports the server's answer, failure
            // included.
            post(() -> listener.registrationState(this, cfg, RegistrationState.RegistrationOk, "Registration successful"));
        }
    }

    public boolean isNetworkReachable() {
        // Always true here; liblinphone reports the reachability last set or detected.
        return true;
    }

    public void addAuthInfo(LinphoneAuthInfo info) {
        authInfos.add(info);
    }

    public void clearAuthInfos() {
        authInfos.clear();
    }

    public LinphoneAuthInfo[] getAuthInfosList() {
        return authInfos.toArray(new LinphoneAuthInfo[0]);
    }

    public LpConfig getConfig() {
        return config;
    }

    // Audio and video

    public void enableVideo(boolean capture, boolean display) {
        // One flag for both here; liblinphone keeps capture and display apart.
        videoEnabled = capture || display;
    }

    public void muteMic(boolean mute) {
        micMuted = mute;
    }

    public boolean isMicMuted() {
        return micMuted;
    }

    public void enableSpeaker(boolean enable) {
        speakerEnabled = enable;
    }

    public boolean isSpeakerEnabled() {
        return speakerEnabled;
    }

    public void setVideoDevice(int id) {
        videoDevice = id;
    }

    public int getVideoDevice() {
        return videoDevice;
    }

    public PayloadType[] getVideoCodecs() {
        // A fixed pair of new objects on each call here; liblinphone lists the codecs it was built
        // with.
        return new PayloadType[] {new PayloadType("VP8"), new PayloadType("H264")};
    }

    public void enablePayloadType(PayloadType pt, boolean enable) throws LinphoneCoreException {
    }

    public void setRing(String path) {
    }

    public void setVideoPolicy(boolean autoInitiate, boolean autoAccept) {
    }

    public void setVideoPreset(String preset) {
    }

    public void setPreferredVideoSizeByName(String name) {
    }

    public void setUploadBandwidth(int bandwidth) {
    }

    public void setDownloadBandwidth(int bandwidth) {
    }

    public void setStunServer(String server) {
    }

    public void setFirewallPolicy(FirewallPolicy policy) {
    }

    public void setVideoWindow(Object window) {
    }

    public void setPreviewWindow(Object window) {
    }
}
