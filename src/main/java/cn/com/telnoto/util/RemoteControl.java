/*
 * Runs a text messaging channel over a pluggable Protocol; each message is the target id, a type
 * and content, joined by a control-character separator. A sender calls initSender, which
 * initialises the protocol and connects to the target, and then calls send. A receiver calls
 * initReceiver, which starts the protocol's service and this thread; its loop reads packets and
 * passes those addressed to its own owner to the Event, giving it the type and content. The
 * optional State thread throttles sending, and close stops both the protocol and that thread.
 */
package cn.com.telnoto.util;

import java.util.Date;

public class RemoteControl extends Thread {
    public interface Event {
        void doing(String owner, String desc);
    }

    public interface Protocol {
        int PT_BONJOUR = 1;
        int PT_BLUETOOTH = 2;
        int PT_TRANSMIT = 3;

        boolean isSupported();
        boolean init(String owner);
        boolean startService();
        boolean connect(String destIP, long timeout);
        void close();
        int send(byte[] datas, int flag);
        byte[] recv(int flag);
        int getProtocolType();
    }

    /**
     * A timer thread that moves sending to sended after about 100 ms and sended to idle after
     * about 200 ms more, or error to idle after about 2 s. It checks every 10 ms and reports each
     * step through stateChange. A send accepted at t=0 therefore blocks further sends until
     * roughly t=300 ms.
     */
    public static abstract class State extends Thread {
        public interface enumState {
            int idle = 0;
            int sending = 1;
            int sended = 2;
            int error = 9;
        }

        private final long delaySending = 100;
        private final long delaySended = 200;
        private final long delayError = 2000;
        private volatile boolean isRunning = false;
        private int state = enumState.idle;
        private long timestamp = 0;

        public abstract void stateChange(int newState);

        public State() {
            isRunning = true;
        }

        /**
         * Waits until run sees the cleared flag and exits, which takes at most about one 10 ms
         * cycle.
         */
        public void close() {
            isRunning = false;
            try {
                join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        public boolean isIdle() {
            return state == enumState.idle;
        }

        /**
         * Changes nothing and returns false unless idle. On success stateChange runs on the
         * caller's thread, while the later transitions are reported from run's thread.
         */
        public boolean send() {
            boolean isSuccess = true;
            if (isIdle()) {
                timestamp = new Date().getTime();
                state = enumState.sending;
                stateChange(state);
            } else {
                isSuccess = false;
            }
            return isSuccess;
        }

        /**
         * Forces error from any state and restarts the timer, so sends are refused for about 2 s.
         */
        public void setError() {
            timestamp = new Date().getTime();
            state = enumState.error;
            stateChange(state);
        }

        @Override
        public void run() {
            while (isRunning) {
                long cur = new Date().getTime();
                int old = state;
                try {
                    switch (state) {
                        case enumState.sending:
                            // The strict comparisons make each step last a little over its delay,
                            // plus up to one 10 ms sleep.
                            if (cur - timestamp > delaySending) {
                                state = enumState.sended;
                                timestamp = cur;
                            }
                            break;
                        case enumState.sended:
                            if (cur - timestamp > delaySended) {
                                state = enumState.idle;
                                timestamp = cur;
                            }
                            break;
                        case enumState.error:
                            if (cur - timestamp > delayError) {
                                state = enumState.idle;
                                timestamp = cur;
                            }
                            break;
                    }
                    // Compares with the value read at the top of the loop, so each transition made
                    // here is reported exactly once.
                    if (old != state) {
                        stateChange(state);
                    }
                    sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    }

    private final String separator = "\005";
    private String owner;
    private String target;
    private Protocol protocol;
    private Event event;
    private State state;
    private volatile boolean isRunning;

    public RemoteControl(String owner, Protocol protocol, State state) {
        this.owner = owner;
        this.protocol = protocol;
        this.state = state;
        isRunning = false;
    }

    private boolean init(boolean isReceiver) {
        boolean isSuccess = true;
        if (protocol == null || !protocol.isSupported()) {
            isSuccess = false;
        } else {
            // Only the first call initialises the protocol and starts the State thread; later
            // calls return true without doing either again.
            if (!isRunning) {
                isSuccess = protocol.init(owner);
                isRunning = true;
                if (state != null) {
                    state.start();
                }
            }
        }
        return isSuccess;
    }

    public boolean initSender(String target) {
        boolean isSuccess = false;
        if (init(false)) {
            this.target = target;
            // A timeout of 0 lets the protocol choose its own default, for example 10 s in
            // ProtocolBonjour.
            isSuccess = protocol.connect(target, 0);
        }
        return isSuccess;
    }

    public boolean initReceiver(Event event) {
        boolean isSuccess = true;
        if (!init(true)) {
            isSuccess = false;
        } else {
            protocol.startService();
            this.event = event;
            // A Thread can be started only once, so initReceiver cannot be repeated on the same
            // object.
            start();
        }
        return isSuccess;
    }

    public void close() {
        if (isRunning) {
            isRunning = false;
            if (protocol != null) {
                // For the socket-based protocols, closing also wakes a recv blocked in run, which
                // then returns an empty array, so the loop can see that isRunning is false.
                protocol.close();
            }
            if (state != null) {
                state.close();
            }
        }
    }

    public int send(String type, String content) {
        int size = 0;
        // Without a State every send goes through. With one, a send is allowed only from idle, and
        // a refused send returns 0.
        if (state == null || (state != null && state.send())) {
            // The target id goes first because the receiver's run accepts a message only when its
            // first field equals its own owner. For example, target A, type key and content up
            // give A, separator, key, separator, up.
            String strRequest = target + separator + type + separator + content;
            byte[] bytRequest = strRequest.getBytes();
            size = protocol.send(bytRequest, bytRequest.length);
            // Only a negative return, which the shown protocols give on failure, puts the State
            // into error.
            if (size < 0) {
                if (state != null) {
                    state.setError();
                }
            }
        }
        return size;
    }

    @Override
    public void run() {
        String ownerRequest = "";
        String typeRequest = "";
        String contentRequest = "";
        while (isRunning) {
            // An empty array, which the shown protocols return on receive errors, is skipped and
            // the loop reads again.
            byte[] bytRecv = protocol.recv(0);
            if (bytRecv != null && bytRecv.length > 0) {
                String strRecv = new String(bytRecv);
                if (strRecv != null) {
                    // The -1 limit keeps trailing empty fields, so an empty content still gives
                    // three parts; content containing the separator is cut at its first
                    // occurrence.
                    String[] recvs = strRecv.split(separator, -1);
                    if (recvs.length >= 3) {
                        ownerRequest = recvs[0];
                        typeRequest = recvs[1];
                        contentRequest = recvs[2];
                        if (ownerRequest.equals(owner)) {
                            if (event != null) {
                                event.doing(typeRequest, contentRequest);
                            }
                        }
                    }
                }
            }
        }
    }

}
