/*
 * Lists the user's circles in an expandable list and turns the expanded one into a shareable
 * invite text. The group-expand listener set in onCreateView records that circle in the circle
 * field. On a button tap, getInviteCode writes the text into the inviteCode label, and on a long
 * press, clipInviteCode copies the label to the clipboard. The text carries the circle id between
 * slashes and the invite code between asterisks, the shape JoinCycleFragment parses.
 */
package cn.com.telnoto.hephone.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import cn.com.telnoto.adapter.CircleExpandableAdapter;
import cn.com.telnoto.adapter.MCFragmentAdapter;
import cn.com.telnoto.entity.Circle;
import cn.com.telnoto.hephone.R;
import cn.com.telnoto.util.T;

public class MyCycleFragment extends Fragment {
    @Bind(R.id.fragment_invite_list_item_container)
    ExpandableListView listView;

    @Bind(R.id.fragment_invite_button_get_invite)
    Button getInviteButton;
    @Bind(R.id.fragment_invite_textview_invitecode)
    TextView inviteCode;

    /**
     * 当前展开的圈子
     */
    private Circle circle;

    private CircleExpandableAdapter adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_cycle, container, false);
        ButterKnife.bind(this, v);

        // MCFragmentAdapter is held through the CircleExpandableAdapter type, whose getGroupCount
        // and getGroup the expand listener relies on.
        adapter = new MCFragmentAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapsing every other group keeps one circle open at a time, so circle names
                // the group just expanded; with three groups, expanding group 1 collapses groups 0
                // and 2.
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    if (groupPosition != i) {
                        listView.collapseGroup(i);
                    } else {

                        circle = (Circle) adapter.getGroup(i);
                    }
                }
            }
        });
        return v;
    }

    @OnLongClick(R.id.fragment_invite_textview_invitecode)
    public boolean clipInviteCode() {
        boolean flag = true;
        // While the label still shows either placeholder string, nothing is copied and false is
        // returned, leaving the long press unconsumed.
        if (inviteCode.getText().toString().equals("长按复制") || inviteCode.getText().toString().equals("请先选择一个圈子")) {
            flag = false;
        } else {
            ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData d = ClipData.newPlainText(("invitecode"), inviteCode.getText());
            cmb.setPrimaryClip(d);
            T.showLong(getContext(), "复制成功");
        }

        return flag;
    }

    @OnClick(R.id.fragment_invite_button_get_invite)
    public void getInviteCode() {
        if (circle == null) {
            T.showLong(getContext(), "请选择一个圈子");
        } else {
            // For a circle with id 42 and invite code AB12, the label reads the fixed prefix
            // followed by /42/:*AB12*.
            inviteCode.setText("欣视通:设备号/" + circle.getId() + "/:*" + circle.getInviteCode() + "*");
        }

    }


    @Override
    public void onDestroy() {
        ButterKnife.unbind(this);
        super.onDestroy();
    }
}
