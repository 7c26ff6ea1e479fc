/*
 * Implements the RemoteControl transport over UDP and uses Android network service discovery to
 * find the peer's address. A receiver calls init to open a socket, then startService to advertise
 * that socket's port under the service name plus its owner id. A sender calls connect, which
 * discovers and resolves the service named with the target id and polls the volatile state field
 * until a listener sets it to 2 or below 0. Until resolution succeeds, send goes to the relay
 * address read from ProtocolTransmit when the object was built. close releases the socket and both
 * service-discovery registrations.
 */
package cn.com.telnoto.util;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;

public class ProtocolBonjour implements RemoteControl.Protocol {
    /**
     * Read from ProtocolTransmit's static relay settings at construction, so a later setRelay does
     * not change an existing instance; onServiceResolved overwrites both.
     */
    private String serverIp = ProtocolTransmit.relayIp;
    private int serverPort = ProtocolTransmit.relayPort;
    private final String separator = "\005";
    private String target;
    private String owner;
    private DatagramSocket socket = null;

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public boolean init(String owner) {
        boolean isSuccess = true;
        try {
            this.owner = owner;
            socket = new DatagramSocket();
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        }
        return isSuccess;
    }

    @Override
    public boolean startService() {
        registerService();
        return true;
    }

    @Override
    public boolean connect(String target, long timeout) {
        // target must be set before discovery starts, because the discovery callbacks compare
        // service names against SERVICE_NAME plus target.
        this.target = target;
        boolean isSuccess = false;
        long curTime = new Date().getTime();
        // Resetting state keeps a result from an earlier connect from being taken as this one's.
        state = 0;
        discoverService();
        // A non-positive timeout means 10 seconds.
        if (timeout <= 0) {
            timeout = 10000;
        }

        // Polls in 100 ms steps, so the default timeout allows about 100 checks before returning
        // false; an interrupt also returns false.
        while (new Date().getTime() - curTime < timeout) {
            if (state == 2) {
                isSuccess = true;
                break;
            } else if (state < 0) {
                isSuccess = false;
                break;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
        return isSuccess;
    }

    @Override
    public void close() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
        // Stops discovery and withdraws the advertised service, whichever of the two were started.
        unregisterService();
    }

    @Override
    public int send(byte[] datas, int flag) {
        // Returns the caller's flag on success (RemoteControl passes the byte count) and -1 on any
        // exception, including a socket not yet opened by init.
        int result = flag;
        try {
            // The address is looked up on every send, so a serverIp set later by the resolve
            // listener takes effect on the next call.
            InetAddress ServerAddress = InetAddress.getByName(serverIp);
            DatagramPacket outPacket = new DatagramPacket(datas, datas.length, ServerAddress, serverPort);
            socket.send(outPacket);
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
        }
        return result;
    }

    @Override
    public byte[] recv(int flag) {
        byte[] result;
        try {
            // Blocks for one datagram of at most 1400 bytes; a longer one is cut to that size. The
            // copy trims to the received length, so a 20-byte packet yields a 20-byte array. An
            // empty array signals an error, such as the socket being closed by close.
            int length = 1400;
            byte[] b = new byte[length];
            DatagramPacket p = new DatagramPacket(b, b.length);
            socket.receive(p);
            result = new byte[p.getLength()];
            System.arraycopy(p.getData(), 0, result, 0, result.length);
        } catch (Exception e) {
            e.printStackTrace();
            result = new byte[0];
        }
        return result;
    }

    @Override
    public int getProtocolType() {
        return RemoteControl.Protocol.PT_BONJOUR;
    }


    /**
     * Written from service-discovery callback threads and polled by connect on the caller's
     * thread, hence volatile.
     */
    private volatile int state;//0初始，2完成,-1错误
    private NsdManager.RegistrationListener nsRegListener;
    private NsdManager.DiscoveryListener nsDisListener;
    private NsdManager.ResolveListener nsResolveListener;
    private NsdManager nsdManager;
    private String SERVICE_NAME = "NSD_REMOTE_CONTROL";
    private String SERVICE_TYPE = "_socket._udp.";

    public ProtocolBonjour() {
        state = 0;
    }

    /**
     * 注册服务
     */
    public void registerService() {
        // Create the NsdServiceInfo object, and populate it.
        NsdServiceInfo serviceInfo = new NsdServiceInfo();

        // The name is subject to change based on conflicts
        // with other services advertised on the same network.
        serviceInfo.setServiceName(SERVICE_NAME+owner);
        serviceInfo.setServiceType(SERVICE_TYPE);
        // Advertises the local port of the socket opened by init, so init must run before
        // startService; a peer resolving this service gets this port.
        serviceInfo.setPort(socket.getLocalPort());


        nsRegListener = new NsdManager.RegistrationListener() {

            @Override
            public void onServiceRegistered(NsdServiceInfo nsdServiceInfo) {
            }

            @Override
            public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
                Info.show("Registration Failed");
                // Clearing the listener means unregisterService will not try to unregister a
                // registration that never took effect.
                nsRegListener = null;
                state = -1;
            }

            @Override
            public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
                // Service has been unregistered. This only happens when you call
                // NsdManager.unregisterService() and pass in this listener.
            }

            @Override
            public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
                Info.show("Unregistration Failed");
                state = -1;
            }
        };
        nsdManager = (NsdManager) GlobalApp.getInstance().getApplicationContext().getSystemService(Context.NSD_SERVICE);
        nsdManager.registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD, nsRegListener);
    }

    /**
     * 发现服务
     */
    public void discoverService() {
        // A repeated connect first stops the previous discovery, so only one discovery listener
        // stays active.
        if (nsDisListener != null) {
            nsdManager.stopServiceDiscovery(nsDisListener);
        }
        nsDisListener = new NsdManager.DiscoveryListener() {

            @Override
            public void onDiscoveryStarted(String regType) {
                // Service discovery started
            }

            @Override
            public void onServiceFound(NsdServiceInfo service) {
                // Resolve only the target's service.
                if (service.getServiceType().equals(SERVICE_TYPE)
                        && service.getServiceName().equals(SERVICE_NAME+target)) {
                    // Only the service whose type and name match the target is resolved; discovery
                    // also reports other devices' services.
                    initResolveListener(service);
                }
            }

            @Override
            public void onServiceLost(NsdServiceInfo service) {
                // When the target's service is no longer available.
                if (service.getServiceName().equals(SERVICE_NAME+target)) {
                    // Losing the target's service makes a pending connect return false.
                    state = -1;
                }
            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
            }

            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                Info.show("Start Discovery Failed");
                // Clearing the listener means unregisterService will not stop a discovery that
                // never started.
                nsDisListener = null;
                state = -1;
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                Info.show("Stop Discovery Failed");
                state = -1;
            }
        };
        nsdManager = (NsdManager) GlobalApp.getInstance().getApplicationContext().getSystemService(Context.NSD_SERVICE);
        nsdManager.discoverServices(
                SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, nsDisListener);
    }

    /**
     * 初始化解析监听
     */
    public void initResolveListener(NsdServiceInfo service) {
        nsResolveListener = new NsdManager.ResolveListener() {

            @Override
            public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                Info.show("Resolve Failed");
                state = -1;
            }

            @Override
            public void onServiceResolved(NsdServiceInfo serviceInfo) {
                // Later sends now go to the resolved peer instead of the relay. state is written
                // last, and because it is volatile, connect sees the new address once it reads 2.
                serverIp = serviceInfo.getHost().getHostAddress();
                serverPort = serviceInfo.getPort();
                state = 2;
            }
        };
        nsdManager.resolveService(service, nsResolveListener);

    }

    /**
     * 注销服务
     */
    public void unregisterService() {
        // The manager is fetched directly, so this works even when the nsdManager field was never
        // assigned.
        NsdManager nsManager = (NsdManager) GlobalApp.getInstance().getApplicationContext().getSystemService(Context.NSD_SERVICE);
        if(nsDisListener!=null){
            nsManager.stopServiceDiscovery(nsDisListener);
            nsDisListener = null;
        }
        if(nsRegListener!=null){
            nsManager.unregisterService(nsRegListener);
            nsRegListener = null;
        }
    }
}
