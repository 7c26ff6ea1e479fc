/*
 * Binds ChatRoomFragment's send button, input field and message list by id from source, failing
 * with the field name if any id is missing. The send button also gets a debouncing click listener
 * that calls onSendMsg, so rapid repeat taps do not each send. unbind nulls the three fields.
 */
package cn.com.telnoto.hephone.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.com.telnoto.hephone.R;

public class ChatRoomFragment$$ViewBinder<T extends ChatRoomFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.activity_chat_send, "field 'sendMsg' and method 'onSendMsg'");
    target.sendMsg = finder.castView(view, R.id.activity_chat_send, "field 'sendMsg'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSendMsg();
      }
    });
    view = finder.findRequiredView(source, R.id.activity_chat_input_text, "field 'msg'");
    target.msg = finder.castView(view, R.id.activity_chat_input_text, "field 'msg'");
    view = finder.findRequiredView(source, R.id.activity_chat_list_msg_container, "field 'lv'");
    target.lv = finder.castView(view, R.id.activity_chat_list_msg_container, "field 'lv'");
  }

  @Override public void unbind(T target) {
    target.sendMsg = null;
    target.msg = null;
    target.lv = null;
  }
}
