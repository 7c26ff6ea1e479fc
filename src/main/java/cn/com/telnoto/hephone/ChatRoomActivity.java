/*
 * Opens a chat with one contact. onCreate looks up the CircleUser stored under the intent's phone
 * extra. initUI then sets the layout, titles the toolbar with that user's name and adds a
 * ChatRoomFragment given the user's phone, unless the container already holds one.
 */
package cn.com.telnoto.hephone;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.telnoto.Dao.RealmDao;
import cn.com.telnoto.entity.CircleUser;
import cn.com.telnoto.hephone.fragment.ChatRoomFragment;

/**
 * 类描述：聊天室Activity
 */
public class ChatRoomActivity extends BasicActivity {
    @Bind(R.id.activity_chat_room_fragment)
    FrameLayout frameLayout;
    private CircleUser mUser;

    @Override
    public void onCreate(final Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Must run before initUI, which reads mUser for both the title and the fragment's
        // arguments.
        mUser = RealmDao.getObjById(CircleUser.class, "phone", getIntent().getStringExtra("phone"));
        initUI();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void initUI() {
        initLayout(R.layout.activity_chat);
        setTitle(mUser.getName());
        ButterKnife.bind(this);
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentById(R.id.activity_chat_room_fragment);
        // Skips adding when a restored fragment already fills the container, so recreation does
        // not stack a second chat.
        if (f == null) {
            fm.beginTransaction().add(R.id.activity_chat_room_fragment, getFragment()).commit();
        }
    }

    private Fragment getFragment() {
        Fragment fragment = new ChatRoomFragment();
        Bundle arguments = new Bundle();
        arguments.putString("phone", mUser.getPhone());
        fragment.setArguments(arguments);
        return fragment;
    }


}
