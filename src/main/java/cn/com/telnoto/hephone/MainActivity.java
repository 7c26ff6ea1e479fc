/*
 * Home screen that shows every stored circle followed by its members in one list, with a side
 * index bar that jumps to each circle. onCreate sends users with no session to login; otherwise it
 * binds views, registers the SIP phone and listens on the RxBus for events that redraw the list.
 * onResume redraws from Realm at once, then refreshes circles and members from the server, storing
 * each circle so the next redraw shows it. The menu opens feature screens by index, and the call
 * and chat helpers launch screens keyed by the member's phone.
 */
package cn.com.telnoto.hephone;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.telnoto.adapter.MainListViewAdapter;
import cn.com.telnoto.entity.Circle;
import cn.com.telnoto.entity.CircleUser;
import cn.com.telnoto.entity.MEvent;
import cn.com.telnoto.entity.User;
import cn.com.telnoto.hephone.fragment.CycleManageFragment;
import cn.com.telnoto.hephone.fragment.HelpFragment;
import cn.com.telnoto.hephone.fragment.JoinCycleFragment;
import cn.com.telnoto.hephone.fragment.MyCycleFragment;
import cn.com.telnoto.hephone.fragment.RecordFragment;
import cn.com.telnoto.hephone.mview.Mdata;
import cn.com.telnoto.hephone.mview.SideBar;
import cn.com.telnoto.request.Request;
import cn.com.telnoto.util.F;
import cn.com.telnoto.util.GlobalApp;
import cn.com.telnoto.util.HttpResultSubscriber;
import cn.com.telnoto.util.Linphone.HePhoneManager;
import cn.com.telnoto.util.MEventSubcriber;
import cn.com.telnoto.util.RxBus;
import cn.com.telnoto.util.ServerAPI;
import cn.com.telnoto.util.ServerAPIFactory;
import cn.com.telnoto.util.StringUtil;
import cn.com.telnoto.util.T;
import cn.com.telnoto.util.TransformUtils;
import cn.com.telnoto.util.log;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.linphone.core.LinphoneCoreException;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 主页：圈子和成员列表，侧边索引栏，菜单进入各功能页
 */
public class MainActivity extends BasicActivity {

    /**
     * Set at the start of onCreate, before the login check, so it can point at an activity that
     * finishes straight away.
     */
    private static MainActivity instance;

    @Bind(R.id.activity_main_list)
    ListView listView;
    @Bind(R.id.activity_main_sidebar)
    SideBar sideBar;

    private MainListViewAdapter adapter;

    private Subscription eventSubscription;
    /**
     * Holds the server requests of the current refresh; it is cleared at each refresh and
     * unsubscribed in onDestroy.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Menu item ids are the indexes into this array; the entries past sections open RemoteActivity.
     */
    private String[] menuTitles = new String[]{"我的圈子", "加入圈子", "圈子管理", "通话记录", "帮助", "遥控"};
    /**
     * Order must match menuTitles: indexes 0 to 4 name the fragment that each of the first five
     * menu items shows.
     */
    private Class<?>[] sections = new Class<?>[]{MyCycleFragment.class, JoinCycleFragment.class,
            CycleManageFragment.class, RecordFragment.class, HelpFragment.class};

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Returns before any view binding, so listView and sideBar stay null for this instance;
        // onResume checks isFinishing so it does not touch them.
        if (StringUtil.isNull(User.getUser().getSession())) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        initLayout(R.layout.activity_main);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        ButterKnife.bind(this);
        initUI();

        // A failed SIP registration is only logged; the screen still opens, but without calling.
        try {
            HePhoneManager.getDefaultInstance().register();
        } catch (Exception e) {
            log.e(e);
        }

        // Events can arrive on any thread; observeOn moves them to the main thread because
        // updateUI touches views.
        eventSubscription = RxBus.getDefault().toObservable(MEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MEventSubcriber() {
                    @Override
                    public void onSuccess(MEvent event) {
                        String cmd = event.getCmd();
                        if ("updateMainUI".equals(cmd) || F.MEvent.receiveMsg.equals(cmd)
                                || F.MEvent.listMsgChanged.equals(cmd)) {
                            updateUI();
                        }
                    }
                });
    }

    @Override
    public void initUI() {
        // The touched entry carries the list position of a circle header, set in updateUI, so the
        // jump lands on that circle.
        sideBar.setOnTouchingLetterChangedListener(s -> listView.setSelection(s.getIndex()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFinishing()) {
            return;
        }
        updateUI();
        loadCircles();
    }

    /**
     * Rebuilds the list from the stored circles: each circle's header followed by its members.
     * A new adapter is set each time.
     */
    public void updateUI() {
        List<Object> items = new ArrayList<>();
        List<Mdata> titles = new ArrayList<>();
        for (Circle circle : Circle.getAllCircle()) {
            Mdata data = new Mdata();
            // A circle without a name is titled by its id.
            data.setTitle(circle.getName().length() > 0 ? circle.getName() : circle.getId());
            // The index is the header's position in items, counted before the header is added.
            // Example: circle A with two users and circle B with one give items A, u1, u2, B, u3,
            // so A gets 0 and B gets 3.
            data.setIndex(items.size());
            titles.add(data);
            items.add(circle);
            items.addAll(circle.getUsers());
        }
        // Read before the new adapter replaces the old one, then restored, so a redraw keeps the
        // scroll position.
        int first = listView.getFirstVisiblePosition();
        adapter = new MainListViewAdapter(this, R.layout.main_list_view_detail, items);
        listView.setAdapter(adapter);
        listView.setSelection(first);
        sideBar.updateList(titles);
        sideBar.invalidate();
    }

    /**
     * Boxes the user administers (getMyBox) and circles the user joined (getMyCircle), then the
     * members of each; every circle is stored as its members arrive.
     */
    private void loadCircles() {
        // Cancels requests still running from the previous resume; clear keeps the composite
        // usable, whereas unsubscribe would cancel every later add.
        subscriptions.clear();
        ServerAPI api = ServerAPIFactory.getInstance().createService(ServerAPI.class);
        // Both lists go through the same handler, so their boxes are stored the same way; the two
        // requests run independently.
        loadBoxes(api.getMyBox(Request.getBody(F.Cmd.getMyBox)));
        loadBoxes(api.getMyCircle(Request.getBody(F.Cmd.getMyCircle)));
    }

    private void loadBoxes(Observable<JSONObject> request) {
        subscriptions.add(request.compose(TransformUtils.<JSONObject>defaultSchedulers())
                .subscribe(new HttpResultSubscriber() {
                    @Override
                    public void onSuccess(JSONObject res) throws Exception {
                        JSONArray boxes = res.getJSONArray(F.ResField.box);
                        for (int i = 0; i < boxes.length(); i++) {
                            JSONObject box = boxes.getJSONObject(i);
                            // Starts from the stored copy so the contact numbers kept locally stay.
                            Circle circle = Circle.getEmptyIfNotExists(box.getString(F.ReqField.boxId)).copy();
                            circle.setName(box.getString("boxName"));
                            circle.setInviteCode(box.getString("inviteCode"));
                            circle.setIot(box.optString("iot"));
                            // Not stored here: the circle is saved only after its members load, so
                            // a failed member request leaves the stored circle unchanged.
                            loadCircleUsers(circle);
                        }
                    }

                    @Override
                    public void _onError(Throwable e) {
                        super._onError(e);
                        // Shows the error text as a toast after the base handling.
                        T.showShort(MainActivity.this, e.getMessage());
                    }
                }));
    }

    private void loadCircleUsers(final Circle circle) {
        Map<String, Object> params = new HashMap<>();
        params.put(F.ReqField.boxId, circle.getId());
        subscriptions.add(ServerAPIFactory.getInstance().createService(ServerAPI.class)
                .getCircleUser(Request.getBody(F.Cmd.getCircleUser, params))
                .compose(TransformUtils.<JSONObject>defaultSchedulers())
                .subscribe(new HttpResultSubscriber() {
                    @Override
                    public void onSuccess(JSONObject res) throws Exception {
                        // Read once per response and compared with each member's mobile to mark
                        // the user's own entry.
                        String selfPhone = User.getUser().getPhoneNum();
                        JSONArray users = res.getJSONArray("users");
                        RealmList<CircleUser> list = new RealmList<>();
                        for (int i = 0; i < users.length(); i++) {
                            JSONObject obj = users.getJSONObject(i);
                            String priv = obj.getString(F.ResField.userPriv);
                            String phone = obj.getString("mobile");
                            // Type precedence: box privilege first, then the user's own phone,
                            // then admin, else plain user. Example: if the user is this circle's
                            // admin, the entry is typed self, but the circle's admin phone is
                            // still set below.
                            String type = CircleUser.userType.user;
                            if (priv.equals(CircleUser.userType.box)) {
                                type = CircleUser.userType.box;
                            } else if (phone.equals(selfPhone)) {
                                type = CircleUser.userType.self;
                            } else if (priv.equals(CircleUser.userType.admin)) {
                                type = CircleUser.userType.admin;
                            }
                            // Checked apart from the type, so the admin phone is recorded even for
                            // the self entry; with several admins, the last one in the array wins.
                            if (priv.equals(CircleUser.userType.admin)) {
                                circle.setAdminUser(phone);
                            }
                            list.add(CircleUser.getUserByJsonObj(obj, type));
                        }
                        circle.setUsers(list);
                        // Size is the member count as text, e.g. three members give "3".
                        circle.setSize(String.valueOf(list.size()));
                        // Saves the whole circle, members included, so the next updateUI shows it.
                        Circle.Update(circle);
                    }
                }));
    }

    public void openChatRoom(CircleUser user) {
        Intent intent = new Intent(this, ChatRoomActivity.class);
        intent.putExtra("phone", user.getPhone());
        startActivity(intent);
    }

    public void openConnector(CircleUser user) {
        Intent intent = new Intent(this, ConnectorActivity.class);
        intent.putExtra("phone", user.getPhone());
        startActivity(intent);
    }

    public void startCallUser(CircleUser user) {
        startCallUser(user, false);
    }

    public void startCallUser(CircleUser user, boolean isVideo) {
        try {
            // The invite starts before the call screen opens; if it throws, the error is logged
            // and no screen opens.
            HePhoneManager.getDefaultInstance().startInvite(user, isVideo);
            Intent intent = new Intent(this, OutgoingActivity.class);
            intent.putExtra("phone", user.getPhone());
            intent.putExtra("isVideo", isVideo);
            startActivity(intent);
        } catch (LinphoneCoreException e) {
            log.e(e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int i = 0; i < menuTitles.length; i++) {
            // Item id and order are both the array index, which onOptionsItemSelected uses to pick
            // the target.
            menu.add(Menu.NONE, i, i, menuTitles[i]);
        }
        return true;
    }

    /**
     * Does not call BasicActivity's version, which would close the main screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Any id outside the menu's range, such as a system item, returns false so the event is
        // not consumed.
        if (id < 0 || id >= menuTitles.length) {
            return false;
        }
        // Example: id 3 opens NavigationContentActivity with RecordFragment and the title 通话记录; id
        // 5 is past sections and opens RemoteActivity.
        if (id < sections.length) {
            Intent intent = new Intent(this, NavigationContentActivity.class);
            // Extra keys are prefixed with this class's full name, so the receiving activity must
            // build the same keys.
            intent.putExtra(MainActivity.class.getName() + "fragmentClassName", sections[id].getName());
            intent.putExtra(MainActivity.class.getName() + "title", menuTitles[id]);
            startActivity(intent);
        } else {
            startActivity(new Intent(this, RemoteActivity.class));
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        GlobalApp.onBackPress(this);
    }

    @Override
    protected void onDestroy() {
        // eventSubscription is null when onCreate returned early for a missing session.
        if (eventSubscription != null && !eventSubscription.isUnsubscribed()) {
            eventSubscription.unsubscribe();
        }
        // Cancels box and member requests still in flight, so their callbacks do not store data or
        // show toasts after the screen is gone.
        subscriptions.unsubscribe();
        // Nulls the bound views through MainActivity's binder.
        ButterKnife.unbind(this);
        super.onDestroy();
    }
}
