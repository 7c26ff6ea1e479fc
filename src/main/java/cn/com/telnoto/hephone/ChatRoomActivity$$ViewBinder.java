/*
 * Binds ChatRoomActivity's single frameLayout field to the required fragment container view,
 * failing if the layout lacks it. unbind clears that field.
 */
package cn.com.telnoto.hephone;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

public class ChatRoomActivity$$ViewBinder<T extends ChatRoomActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.activity_chat_room_fragment, "field 'frameLayout'");
        target.frameLayout = (FrameLayout) finder.castView(view, R.id.activity_chat_room_fragment, "field 'frameLayout'");
    }

    @Override
    public void unbind(T target) {
        target.frameLayout = null;
    }
}
