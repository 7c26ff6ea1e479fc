/*
 * Shows the stored messages of one chat room and sends new ones. The "phone" argument finds a
 * CircleUser, whose phone keys the ChatRoom loaded in onCreate, and onCreateView lists that room's
 * messages through MsgAdapter. While resumed, the fragment listens on RxBus for message events;
 * each one reloads the room, refreshes the adapter and clears unread messages. onPause drops that
 * subscription, and sending goes through HePhoneManager with the stored user.
 */
package cn.com.telnoto.hephone.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.telnoto.Dao.RealmDao;
import cn.com.telnoto.adapter.MsgAdapter;
import cn.com.telnoto.entity.ChatRoom;
import cn.com.telnoto.entity.CircleUser;
import cn.com.telnoto.entity.HeMsg;
import cn.com.telnoto.entity.MEvent;
import cn.com.telnoto.hephone.R;
import cn.com.telnoto.util.F;
import cn.com.telnoto.util.Linphone.HePhoneManager;
import cn.com.telnoto.util.MEventSubcriber;
import cn.com.telnoto.util.RxBus;
import cn.com.telnoto.util.StringUtil;
import cn.com.telnoto.util.TransformUtils;
import cn.com.telnoto.util.log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.linphone.core.LinphoneCoreException;

import rx.Subscription;

public class ChatRoomFragment extends Fragment {
    @Bind(R.id.activity_chat_send)
    Button sendMsg;
    @Bind(R.id.activity_chat_input_text)
    EditText msg;
    @Bind(R.id.activity_chat_list_msg_container)
    ListView lv;

    private CircleUser mUser;
    private MsgAdapter adapter;
    private CircleUser mCircleUser;
    /**
     * Replaced by the room's list in onCreateView and on each matching event; the adapter gets the
     * new list through updateData.
     */
    private List<HeMsg> msgs = new ArrayList<>();
    private Subscription msgSubscription;
    private ChatRoom cr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be given arguments holding "phone"; without arguments, getArguments()
        // returns null and this line throws.
        String phone = getArguments().getString("phone");
        log.w(phone);
        mUser = RealmDao.getObjById(CircleUser.class, "phone", phone);
        try {
            // Fully qualified because the imported RealmDao is a different class. A null mUser
            // throws inside the try, so the failure is only printed and cr stays null.
            cr = cn.com.telnoto.util.RealmDao.getById(ChatRoom.class, mUser.getPhone());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_chatroom, container, false);
        ButterKnife.bind(this, v);
        // With no stored room, an empty ChatRoom stands in so the list can still be built.
        if (cr == null) cr = new ChatRoom();
        msgs = cr.getMsgs();
        log.i(msgs.size());
        adapter = new MsgAdapter(getActivity(), R.layout.chat_list_view_detail, msgs);
        lv.setAdapter(adapter);
        return v;
    }

    /**
     * Empties the room's unread list and saves the room; any failure is only printed.
     */
    private void clearUnreadMsg() {
        // clear unread msg
        try {
            cr.getUnReadMsgs().clear();
            cn.com.telnoto.util.RealmDao.save(cr);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        clearUnreadMsg();
        // Subscribed on each resume and dropped in onPause, so only a resumed fragment reacts;
        // TransformUtils.defaultSchedulers sets the threads.
        msgSubscription = RxBus.getDefault()
                .toObservable(MEvent.class)
                .compose(TransformUtils.defaultSchedulers())
                .subscribe(new MEventSubcriber() {
                    @Override
                    public void onSuccess(MEvent event) throws JSONException {
                        String cmd = event.getCmd();
                        // Only these two commands trigger a reload and every other MEvent is
                        // ignored. A null room from the reload keeps the old list.
                        if (F.MEvent.listMsgChanged.equals(cmd) || F.MEvent.receiveMsg.equals(cmd)) {
                            log.i(event);
                            try {
                                cr = cn.com.telnoto.util.RealmDao.getById(ChatRoom.class, mUser.getPhone());
                                if (cr != null) {
                                    msgs = cr.getMsgs();
                                    log.i(msgs.size());
                                    adapter.updateData(msgs);
                                    clearUnreadMsg();
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }


                    }
                });


    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check covers a pause that has no subscription.
        if (msgSubscription != null && !msgSubscription.isUnsubscribed()) {
            msgSubscription.unsubscribe();
        }
    }

    @OnClick(R.id.activity_chat_send)
    void onSendMsg() {
        try {
            String msgStr = msg.getText().toString();
            if (!StringUtil.isNull(msgStr) && mUser != null) {
                // The field text is read a second time here. A message made only of what
                // StringUtil.isNull treats as empty is not sent, nor one without a stored user.
                HePhoneManager.getDefaultInstance().sendMsg(msg.getText().toString(), mUser);
                msg.setText("");
            }
        } catch (LinphoneCoreException e) {
            log.e(e);
        }
    }
}
