/*
 * Lets the user join a box circle by entering a device number and an invite code. Both are
 * pre-filled from the clipboard when it holds text in the shape MyCycleFragment produces.
 * onCreateView binds the views and calls setData, which reads the clipboard through
 * getDataFromClipBoard and extracts both values with regular expressions. submit sends both fields
 * to the server's joinBoxCircle call and keeps the Rx subscription so onDestroy can cancel it.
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
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.telnoto.hephone.R;
import cn.com.telnoto.request.Request;
import cn.com.telnoto.util.HttpResultSubscriber;
import cn.com.telnoto.util.ServerAPI;
import cn.com.telnoto.util.ServerAPIFactory;
import cn.com.telnoto.util.StringUtil;
import cn.com.telnoto.util.T;
import cn.com.telnoto.util.TransformUtils;
import cn.com.telnoto.util.log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Subscription;

public class JoinCycleFragment extends Fragment {
    @Bind(R.id.fragment_join_box_id)
    EditText boxId;
    @Bind(R.id.fragment_join_invite_code)
    EditText inviteCode;

    @Bind(R.id.fragment_joing_submit)
    Button submit;

    private Subscription subscription;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_join_cycle, container, false);
        ButterKnife.bind(this, v);
        setData();
        return v;
    }

    /**
     * 获取剪切板数据
     */
    private String getDataFromClipBoard() {
        // Stays empty when there is no clip or when reading item 0 throws, for example when that
        // item has no text, so setData can call contains without a null check.
        String text = "";
        try {
            ClipboardManager myClipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = myClipboard.getPrimaryClip();
            if (clip != null) {
                ClipData.Item item = clip.getItemAt(0);
                text = item.getText().toString();
            }

        } catch (Exception e) {
            log.e(e);
        }
        return text;
    }

    /**
     * 从剪切板内容中取出设备号和邀请码并自动填充
     */
    private void setData() {
        String text = getDataFromClipBoard();
        // For a clipboard text made of the marker followed by "/42/:*AB12*", the lazy group
        // between the first two slashes matches 42 and the one between the asterisks matches AB12.
        // Text without the marker leaves both fields untouched, and an exception inside the try is
        // ignored, possibly after boxId was already set.
        if (text.contains("欣视通")) {
            try {
                log.i(StringUtil.getStringByReg(text, "/([\\s\\S]+?)/"));
                log.i(StringUtil.getStringByReg(text, "\\*([\\s\\S]+?)\\*"));
                boxId.setText(StringUtil.getStringByReg(text, "/([\\s\\S]+?)/"));
                inviteCode.setText(StringUtil.getStringByReg(text, "\\*([\\s\\S]+?)\\*"));
            } catch (Exception e) {
            }
        }
    }

    @OnClick(R.id.fragment_joing_submit)
    public void submit() {
        Map<String, Object> params = new HashMap<>();
        // Field texts are sent exactly as typed, including empty strings.
        params.put("boxId", boxId.getText().toString());
        params.put("inviteCode", inviteCode.getText().toString());

        subscription = ServerAPIFactory.getInstance().createService(ServerAPI.class).joinBoxCircle(Request
                .getBody("joinBoxCircle", params)).compose(TransformUtils.<JSONObject>defaultSchedulers()).subscribe(new
                HttpResultSubscriber() {
            @Override
            public void onSuccess(JSONObject res) throws Exception {
                log.e(res.toString());
                getActivity().finish();
            }

            @Override
            public void _onError(Throwable e) {
                super._onError(e);
                T.showLong(getContext(), e.getMessage());
            }
        });

    }

    @Override
    public void onDestroy() {
        // Unsubscribing first keeps a late success or error callback from calling getActivity or
        // getContext on a fragment that is being destroyed.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroy();
        ButterKnife.unbind(this);
    }
}
