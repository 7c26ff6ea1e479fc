/*
 * Runs a remote-control screen. Setup on a background thread opens two receivers and one sender
 * through RemoteControl, button taps send fixed member commands, and the sender's state is shown
 * as the background colour of one image. The three RemoteControl fields are shared between the
 * setup thread, the tap handlers and teardown. Setup and teardown lock on the activity itself, so
 * a close cannot run partway through setup. Commands arriving at either receiver go to one event
 * handler that only shows them through Info, and Info.setupOn in onCreate is paired with
 * Info.unsetupOn in onDestroy.
 */
package cn.com.telnoto.hephone;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.telnoto.entity.User;
import cn.com.telnoto.util.Info;
import cn.com.telnoto.util.ProtocolBonjour;
import cn.com.telnoto.util.ProtocolTransmit;
import cn.com.telnoto.util.RemoteControl;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * onClick picks the command from the tapped view's id alone, so any view given this listener is
 * routed through the same switch.
 */
public class RemoteActivity extends AppCompatActivity implements View.OnClickListener {

    @Bind(R.id.activity_remote_imageSignal)
    ImageView imageSignal;

    private String key;
    private String target;
    /**
     * Null until setup reaches the sender step; every reader of this field checks for null first.
     */
    private RemoteControl sender;
    private RemoteControl receiver;
    private RemoteControl receiverTransmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote);
        ButterKnife.bind(this);
        Info.setupOn(this);
        // Setup runs on an io-scheduler thread, so onCreate returns at once and taps may arrive
        // before the sender exists.
        Observable.just("").subscribeOn(Schedulers.io())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        initRemoteControlEnv();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Closing also runs on an io thread; onDestroy does not wait for it and carries on to the
        // super call.
        Observable.just("").subscribeOn(Schedulers.io())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        // Waits for a setup still under way, then closes all three, each one that
                        // setup has made: if setup failed, some are still null.
                        synchronized (RemoteActivity.this) {
                            if (sender != null) {
                                sender.close();
                            }
                            if (receiver != null) {
                                receiver.close();
                            }
                            if (receiverTransmit != null) {
                                receiverTransmit.close();
                            }
                        }
                    }
                });
        ButterKnife.bind(this);
        Info.unsetupOn(this);
        super.onDestroy();
    }

    @Override
    public void onClick(final View v) {
        // The send runs on an io thread, so the tap handler never blocks the main thread while
        // sending.
        Observable.just("").subscribeOn(Schedulers.io())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        // Each button sends a fixed command paired with a label. Ids not listed
                        // here send nothing, nor does a tap before setup has made the sender.
                        if (sender == null) {
                            return;
                        }
                        switch (v.getId()) {
                            case R.id.activity_remote_button1:
                                sender.send("MEMBER1", "亲友1");
                                break;
                            case R.id.activity_remote_button2:
                                sender.send("MEMBER2", "亲友2");
                                break;
                            case R.id.activity_remote_button3:
                                sender.send("MEMBER3", "亲友3");
                                break;
                            case R.id.activity_remote_button4:
                                sender.send("MEMBER4", "亲友4");
                                break;
                        }
                    }
                });
    }


    /**
     * As a synchronized instance method it holds the same lock as the close block in onDestroy,
     * which is what lets that block wait for setup to finish.
     */
    private synchronized void initRemoteControlEnv() {
        // A screen already gone opens nothing: its close, waiting for this, then finds nothing.
        if (isDestroyed()) {
            return;
        }
        try {
            // Any exception from here on is caught below. Fields set before the failure stay set
            // and later ones stay null; for example, a failure in the sender's constructor leaves
            // both receivers open for onDestroy to close.
            User user = User.getUser();
            key = user.getPhoneNum();
            // Key and target both come from the same phone number, so the sender addresses the
            // name this device's own receivers listen on.
            target = user.getPhoneNum();
            RemoteControl.Event event = new RemoteControl.Event() {
                @Override
                public void doing(final String command, final String priv) {
                    Info.show("command=" + command + " priv=" + priv);
                }
            };
            // Two receivers share the name "R_" plus key, one per protocol, and share one event
            // handler, so a command arriving by either protocol is shown the same way; with key X,
            // both listen on R_X.
            receiverTransmit = new RemoteControl("R_" + key,
                    new ProtocolTransmit(), null);
            receiverTransmit.initReceiver(event);
            receiver = new RemoteControl("R_" + key,
                    new ProtocolBonjour(), null);
            receiver.initReceiver(event);
            // The sender is named by key and, after initSender, sends to "R_" plus target; with
            // phone number X it is named X and sends to R_X.
            sender = new RemoteControl(key, new ProtocolBonjour(),
                    new RemoteControl.State() {
                        @Override
                        public void stateChange(final int state) {
                            // State changes may arrive on any thread; subscribing on the
                            // main-thread scheduler makes the view update run on the UI thread.
                            Observable.just(state)
                                    .subscribeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<Integer>() {
                                        @Override
                                        public void call(Integer integer) {
                                            // idle and sended both show black, sending shows red,
                                            // error shows yellow, and any other value shows blue.
                                            switch (integer) {
                                                case RemoteControl.State.enumState.idle:
                                                    imageSignal.setBackgroundColor(Color.BLACK);
                                                    break;
                                                case RemoteControl.State.enumState.sending:
                                                    imageSignal.setBackgroundColor(Color.RED);
                                                    break;
                                                case RemoteControl.State.enumState.sended:
                                                    imageSignal.setBackgroundColor(Color.BLACK);
                                                    break;
                                                case RemoteControl.State.enumState.error:
                                                    imageSignal.setBackgroundColor(Color.YELLOW);
                                                    break;
                                                default:
                                                    imageSignal.setBackgroundColor(Color.BLUE);
                                                    break;
                                            }
                                        }
                                    });

                        }
                    });
            sender.initSender("R_" + target);
        } catch (Exception e) {
            Info.show(e.getMessage());
        }
    }

    private void sendSignal(final String command, final String priv) {
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        if (sender != null) {
                            sender.send(command, priv);
                        }
                    }
                });
    }
}
