/*
 * Tests remote control of a box. Commands arrive over UDP through the relay and show as toasts.
 * Buttons send commands that come back through the relay to the phone's own receiver while the
 * signal view changes colour. Bonjour discovery connects to a named service even when another one
 * leaves, and an unreachable relay turns the signal yellow. Leaving before setup finishes must
 * raise no error and leave no receiver open. Each command is the receiver name "R_" plus the
 * phone, the command and a priv value, joined by the \005 control character and sent to the relay
 * port.
 */
package cn.com.telnoto.hephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.view.View;

import cn.com.telnoto.AppTestBase;
import cn.com.telnoto.entity.User;
import cn.com.telnoto.util.Info;
import cn.com.telnoto.util.ProtocolBonjour;
import cn.com.telnoto.util.ProtocolTransmit;
import cn.com.telnoto.util.RxBus;

import io.realm.Realm;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNsdManager;
import org.robolectric.shadows.ShadowToast;

import rx.Subscription;
import rx.plugins.RxJavaHooks;

public class RemoteActivityTest extends AppTestBase {

    private static int colour(RemoteActivity activity) {
        // The signal view's background must be a ColorDrawable, or the cast fails.
        return ((ColorDrawable) activity.findViewById(R.id.activity_remote_imageSignal).getBackground()).getColor();
    }

    @Test
    public void buttonSendsCommandThroughRelayAndReceivedCommandsShowAsToast() throws Exception {
        String phone = newPhone();
        logIn(phone, "123456", "远程");
        RemoteActivity activity = Robolectric.buildActivity(RemoteActivity.class).setup().get();

        // The box sends a command to this phone's receiver through the relay.
        DatagramSocket box = new DatagramSocket();
        // Three fields joined by \005 (receiver, command, priv) appear in the toast as
        // command=REFRESH priv=box.
        byte[] command = ("R_" + phone + "\005REFRESH\005box").getBytes(StandardCharsets.UTF_8);
        DatagramPacket packet = new DatagramPacket(command, command.length, InetAddress.getLoopbackAddress(), relay.getPort());
        // The packet is resent on every poll, because UDP may drop it or the receiver may not be
        // listening when the first one goes out.
        idleUntil("command from the box", () -> {
            try {
                box.send(packet);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return "command=REFRESH priv=box".equals(ShadowToast.getTextOfLatestToast());
        });
        box.close();

        // The button's command goes out through the relay to "R_" + phone, which is this phone's
        // own receiver; while it is sending the signal is red, then black again.
        View button = activity.findViewById(R.id.activity_remote_button3);
        // Red is latched across polls because it may last only between two checks; the wait needs
        // red seen at least once and the echoed MEMBER3 toast.
        boolean[] red = {false};
        idleUntil("MEMBER3 received", () -> {
            button.performClick();
            red[0] |= colour(activity) == Color.RED;
            return red[0] && "command=MEMBER3 priv=亲友3".equals(ShadowToast.getTextOfLatestToast());
        });
        // Once the echo has been seen, the signal must go back to black.
        idleUntil("signal back to black", () -> colour(activity) == Color.BLACK);
    }

    private static NsdServiceInfo service(String name) {
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(name);
        // The type must be the same string the test uses below to look up the discovery listeners.
        info.setServiceType("_socket._udp.");
        return info;
    }

    @Test
    public void bonjourConnectOutlastsAnotherServiceLeavingAndClosesTwice() throws Exception {
        // init names this side R_a, and connect is told to look for R_b with 10000 as its time
        // limit. connect blocks, so it runs on its own thread while the test plays the NSD
        // callbacks.
        ProtocolBonjour bonjour = new ProtocolBonjour();
        bonjour.init("R_a");
        bonjour.startService();
        FutureTask<Boolean> connect = new FutureTask<>(() -> bonjour.connect("R_b", 10000));
        new Thread(connect).start();
        ShadowNsdManager nsd = shadowOf((NsdManager) RuntimeEnvironment.getApplication().getSystemService(Context.NSD_SERVICE));
        // Waits until connect has started discovery for the type before taking its listener.
        idleUntil("the discovery", () -> nsd.getDiscoveryListeners("_socket._udp.") != null);
        NsdManager.DiscoveryListener discovery = nsd.getDiscoveryListeners("_socket._udp.").get(0);
        // Another phone's service leaves: the connect goes on waiting for the target's.
        discovery.onServiceLost(service("NSD_REMOTE_CONTROLR_c"));
        // The sleep gives connect 300 ms in which a wrong reaction to the lost service would show,
        // before the test checks that it is still waiting.
        Thread.sleep(300);
        assertFalse(connect.isDone());
        // Service names are "NSD_REMOTE_CONTROL" followed by the receiver name, so this one stands
        // for R_b.
        NsdServiceInfo target = service("NSD_REMOTE_CONTROLR_b");
        discovery.onServiceFound(target);
        // The host is set before the resolve callback, which connect then receives, and it must
        // return true.
        target.setHost(InetAddress.getLoopbackAddress());
        nsd.getResolveListeners(target).get(0).onServiceResolved(target);
        assertTrue(connect.get());
        // Calling close a second time must not throw.
        bonjour.close();
        bonjour.close();
    }

    @Test
    public void unreachableRelayShowsSendErrorAsYellow() throws Exception {
        logIn(newPhone(), "123456", "远程");
        // The relay is pointed at port 0 on the loopback, which the test expects to make every
        // send fail.
        ProtocolTransmit.setRelay("127.0.0.1", 0);
        RemoteActivity activity = Robolectric.buildActivity(RemoteActivity.class).setup().get();

        View button = activity.findViewById(R.id.activity_remote_button1);
        // The button is tapped again on every poll until a send leaves the signal yellow.
        idleUntil("error colour", () -> {
            button.performClick();
            return colour(activity) == Color.YELLOW;
        });
    }

    @Test
    public void tapAndLeaveBeforeTheSetupRaiseNoErrorAndLeaveNoReceiver() throws Exception {
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        // Every error that reaches RxJava's global error hook is collected, and the list must be
        // empty at the end.
        RxJavaHooks.setOnError(errors::add);
        Realm store = Realm.getDefaultInstance();
        store.beginTransaction(); // a write under way: the setup waits for the store to read the user
        ActivityController<RemoteActivity> controller = Robolectric.buildActivity(RemoteActivity.class).setup();
        controller.get().findViewById(R.id.activity_remote_button1).performClick();
        controller.pause().stop().destroy();
        // Waits half a second of wall time while the looper keeps idling, so the tap and the
        // teardown run their posted work.
        long settled = System.currentTimeMillis() + 500;
        idleUntil("the tap and the close", () -> System.currentTimeMillis() > settled);
        // Closing this instance ends the open write, so the waiting setup can go on.
        store.close();

        // The setup goes on, and what it opens is closed once it is done, the relay's receiver too.
        AtomicInteger heard = new AtomicInteger();
        // Counts every Info posted on RxBus; a rising count means the receiver heard the box.
        Subscription hearing = RxBus.getDefault().toObservable(Info.class).subscribe(info -> heard.incrementAndGet());
        DatagramSocket box = new DatagramSocket();
        byte[] command = ("R_" + User.getUser().getPhoneNum() + "\005REFRESH\005box").getBytes(StandardCharsets.UTF_8);
        DatagramPacket packet = new DatagramPacket(command, command.length, InetAddress.getLoopbackAddress(), relay.getPort());
        // Each probe resets the count, sends the command once and waits 200 ms, then reports
        // whether anything was heard in that window.
        BooleanSupplier heardNow = () -> {
            heard.set(0);
            try {
                box.send(packet);
                Thread.sleep(200);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return heard.get() > 0;
        };
        // The first wait shows that the late setup did open a receiver, and the second that the
        // receiver is closed afterwards, once probes go unheard.
        idleUntil("the receiver of the late setup", heardNow);
        idleUntil("no receiver left", () -> !heardNow.getAsBoolean());
        hearing.unsubscribe();
        box.close();
        // The hook is reset before the assert, so a failing assert does not leave it set for later
        // tests.
        RxJavaHooks.setOnError(null);
        // Comparing with an empty list makes a failure print the collected errors.
        assertEquals(new ArrayList<Throwable>(), errors);
    }
}
