/*
 * Shows one contact: onCreate loads a CircleUser by the "phone" intent extra, sets the layout,
 * binds views, then initUI builds a two-page pager (details with audio, video and message actions,
 * and a call-record list) kept in step with a two-tab strip. mUser must be loaded before initUI,
 * which reads it throughout, and any exception in that sequence shows a toast and closes the
 * screen. onResume queries the records again into the same adapter. Calls and chat are handed to
 * the MainActivity instance.
 */
package cn.com.telnoto.hephone;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.telnoto.adapter.RecordAdapter;
import cn.com.telnoto.entity.CircleUser;
import cn.com.telnoto.entity.Record;
import cn.com.telnoto.hephone.mview.MViewPager;
import cn.com.telnoto.util.Linphone.HePhoneManager;
import cn.com.telnoto.util.RealmDao;
import cn.com.telnoto.util.T;
import cn.com.telnoto.util.log;

import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

import org.linphone.core.LinphoneCoreException;

import rx.Subscription;

/**
 * 联系人详情
 */
public class ConnectorActivity extends BasicActivity {

    /**
     * Filled by ButterKnife.bind in onCreate, like tabContainer and vp, so these are null before
     * that call.
     */
    @Bind(R.id.connector_phone)
    TextView phone;
    /**
     * Looked up by hand on the record page rather than bound, and shown in place of the list when
     * the contact has no records.
     */
    TextView alertRecordMsg;
    private CircleUser mUser;
    /**
     * Order must match the pages added to views: index 0 is the detail page and index 1 is the
     * record page, and MAdapter.getPageTitle indexes this array by page position.
     */
    String[] tabTitles = new String[]{"详情", "通话记录"};
    @Bind(R.id.tab_container)
    TabLayout tabContainer;
    @Bind(R.id.vp)
    MViewPager vp;
    RelativeLayout videoContainer, phoneContainer;
    LinearLayout msgContainer;
    ListView recordView;

    /**
     * Pages in pager order, filled once in initUI and shared by reference with MAdapter.
     */
    List<View> views = new ArrayList<>();

    /**
     * Stays null when the first record query throws, which makes onResume skip its refresh.
     */
    RecordAdapter adapter;


    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        Intent intent = getIntent();
        try {
            mUser = RealmDao.getById(CircleUser.class, intent.getStringExtra("phone"));
            // The layout has to be set before ButterKnife.bind, which looks up the annotated ids
            // in it.
            initLayout(R.layout.activity_connector);
            ButterKnife.bind(this);
            initUI();
        } catch (Exception e) {
            e.printStackTrace();
            T.showShort(this, "获取该联系人数据失败");
            finish();
        }
    }

    @Override
    public void initUI() {
        setTitle(mUser.getName());
        phone.setText(mUser.getPhone());
        for (String title : tabTitles) {
            tabContainer.addTab(tabContainer.newTab().setText(title));
        }
        // Inflated without a parent; MAdapter attaches it to the pager when the page is
        // instantiated.
        View detailView = getLayoutInflater().inflate(R.layout.view_pager_connector_detail, null);
        views.add(detailView);
        View recordPageView = getLayoutInflater().inflate(R.layout.view_pager_connector_record, null);
        recordView = (ListView) recordPageView.findViewById(R.id.record_list);
        alertRecordMsg = (TextView) recordPageView.findViewById(R.id.alert_msg);
        try {
            // Records whose phone contains the contact's phone, newest first by createDate;
            // onResume repeats the same query.
            List<Record> list = RealmDao.selectList(Record.class, query ->
                    query.contains("phone", mUser.getPhone()).findAll().sort("createDate", Sort.DESCENDING));
            adapter = new RecordAdapter(this, R.layout.phone_record_detail, list);
            // With no records the list is hidden and the alert text is shown instead; the adapter
            // is still set, and onResume shows the list again once it has records.
            if (list.size() == 0) {
                recordView.setVisibility(View.GONE);
                alertRecordMsg.setVisibility(View.VISIBLE);
            }
            recordView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        views.add(recordPageView);
        phoneContainer = (RelativeLayout) detailView.findViewById(R.id.phone_call_container);
        videoContainer = (RelativeLayout) detailView.findViewById(R.id.video_call_container);
        msgContainer = (LinearLayout) detailView.findViewById(R.id.connecotr_img_container);
        // The three actions delegate to MainActivity with the loaded contact.
        phoneContainer.setOnClickListener(v -> startCallWithAudio());
        videoContainer.setOnClickListener(v -> startCallWithVideo());
        msgContainer.setOnClickListener(v -> openChatRoom());
        vp.setNestedParent((ViewGroup) vp.getParent());

        vp.setAdapter(new MAdapter(views));
        // Sync runs both ways: swiping a page selects the matching tab here, and the listener
        // below moves the pager to a picked tab's position.
        vp.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabContainer));
        tabContainer.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                vp.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped when the first load failed. Otherwise the list is queried again on each return
        // and shown when it has rows, so calls made from this screen appear when the user comes back.
        if (adapter != null) {
            try {
                List<Record> list = RealmDao.selectList(Record.class, query ->
                        query.contains("phone", mUser.getPhone()).findAll().sort("createDate", Sort.DESCENDING));
                adapter.updateData(list);
                if (list.size() > 0) {
                    recordView.setVisibility(View.VISIBLE);
                    alertRecordMsg.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private Subscription subscription;

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the subscription when the screen stops, if one is set and still active.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * Pages are fixed views held in the list. instantiateItem attaches a view and returns that
     * same view as the page key, so isViewFromObject is an identity check. destroyItem only
     * detaches it, so the same view can be attached again later.
     */
    class MAdapter extends PagerAdapter {
        private List<View> mViewList;

        public MAdapter(List<View> mViewList) {
            this.mViewList = mViewList;
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mViewList.get(position));
            return mViewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mViewList.get(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions come from getCount, so views and tabTitles must stay the same length (both
            // two here).
            return tabTitles[position];
        }
    }

    /**
     * Starts an audio invite, opens OutgoingActivity with isVideo false, then closes this screen.
     * If the invite throws LinphoneCoreException, the outgoing screen does not open and this one
     * stays.
     */
    public void callWithAudio() {
        try {
            log.i("call with audio.");
            HePhoneManager.getDefaultInstance().startInvite(mUser, false);
            startCallOutgoingActivity(false);
            finish();
        } catch (LinphoneCoreException e) {
            e.printStackTrace();
            log.e(e);
        }
    }

    private void startCallOutgoingActivity(boolean isVideo) {
        Intent i = new Intent(this, OutgoingActivity.class);
        // OutgoingActivity receives the contact's phone and the video flag as extras.
        i.putExtra("phone", mUser.getPhone());
        i.putExtra("isVideo", isVideo);
        startActivity(i);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    private void openChatRoom() {
        // Uses the MainActivity instance from getInstance, so MainActivity must already have one.
        MainActivity.getInstance().openChatRoom(mUser);
    }

    private void startCallWithAudio() {
        // Passes false here and true from startCallWithVideo, the only difference between the two
        // actions.
        MainActivity.getInstance().startCallUser(mUser, false);
    }

    private void startCallWithVideo() {
        MainActivity.getInstance().startCallUser(mUser, true);
    }
}
