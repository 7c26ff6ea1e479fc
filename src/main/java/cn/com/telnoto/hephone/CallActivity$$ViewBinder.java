/*
 * Connects CallActivity's view fields and click handlers. bind looks up each required view id in
 * the source, casts it to the field's type and, for the seven clickable views, attaches a listener
 * that calls the matching method on the target. unbind clears the same nine fields that bind set.
 */
package cn.com.telnoto.hephone;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class CallActivity$$ViewBinder<T extends CallActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the layout lacks the id. The description string names the
        // field and method so that failure points at the right binding.
        view = (View) finder.findRequiredView(source, R.id.activity_call_hang_up_container, "field \'hangUP\' and method \'hangUp\'");
        target.hangUP = (LinearLayout) finder.castView(view, R.id.activity_call_hang_up_container, "field \'hangUP\'");
        // The debouncing listener drops a click that follows the previous one too quickly, so one
        // tap runs hangUp only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.hangUp();
            }
        });
        // The view and the method share the name toggleCamera, but only the method is called on
        // click.
        view = (View) finder.findRequiredView(source, R.id.toggle_camera, "field \'toggleCamera\' and method \'toggleCamera\'");
        target.toggleCamera = (ImageView) finder.castView(view, R.id.toggle_camera, "field \'toggleCamera\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toggleCamera();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.enable_camera, "field \'enableCamera\' and method \'enableCamera\'");
        target.enableCamera = (ImageView) finder.castView(view, R.id.enable_camera, "field \'enableCamera\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.enableCamera();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.enable_mic, "field \'enableMic\' and method \'enableMic\'");
        target.enableMic = (ImageView) finder.castView(view, R.id.enable_mic, "field \'enableMic\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.enableMic();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.enable_audio, "field \'enableAudio\' and method \'enableAudio\'");
        target.enableAudio = (ImageView) finder.castView(view, R.id.enable_audio, "field \'enableAudio\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.enableAudio();
            }
        });
        // chatRoom is only assigned and gets no click listener. CallActivity shows and hides it
        // itself.
        target.chatRoom = (ConstraintLayout) finder.castView((View) finder.findRequiredView(source, R.id.activity_call_chat_room, "field \'chatRoom\'"), R.id.activity_call_chat_room, "field \'chatRoom\'");
        view = (View) finder.findRequiredView(source, R.id.enable_room, "field \'showRoom\' and method \'showRoom\'");
        target.showRoom = (ImageView) finder.castView(view, R.id.enable_room, "field \'showRoom\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.showRoom();
            }
        });
        // The field is closeChatRoom, but a click calls setCloseChatRoom.
        view = (View) finder.findRequiredView(source, R.id.close_chat_room, "field \'closeChatRoom\' and method \'setCloseChatRoom\'");
        target.closeChatRoom = (LinearLayout) finder.castView(view, R.id.close_chat_room, "field \'closeChatRoom\'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.setCloseChatRoom();
            }
        });
        // frameLayout is the container that CallActivity fills with the chat room fragment. It has
        // no listener.
        target.frameLayout = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.activity_call_chat_room_frameLayout, "field \'frameLayout\'"), R.id.activity_call_chat_room_frameLayout, "field \'frameLayout\'");
    }

    /**
     * Only the fields are nulled. Listeners already set on the views stay attached to them.
     */
    @Override
    public void unbind(T target) {
        target.hangUP = null;
        target.toggleCamera = null;
        target.enableCamera = null;
        target.enableMic = null;
        target.enableAudio = null;
        target.chatRoom = null;
        target.showRoom = null;
        target.closeChatRoom = null;
        target.frameLayout = null;
    }
}
