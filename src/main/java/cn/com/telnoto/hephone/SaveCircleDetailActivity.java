/*
 * Edits one field of a stored circle. The intent's "id" picks the circle, "saveDetailType" picks
 * the field and builds the title and hint, and "saveDetailText" fills the input. initUI binds the
 * views, then sets up the toolbar and the input with the soft keyboard kept open. Choosing the
 * save menu item writes the input into the chosen field of the working circle, stores it with
 * Circle.Update, and posts an MEvent with cmd "setBoxConfig" on the RxBus.
 */
package cn.com.telnoto.hephone;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.telnoto.entity.Circle;
import cn.com.telnoto.entity.MEvent;
import cn.com.telnoto.util.RxBus;
import cn.com.telnoto.util.log;

public class SaveCircleDetailActivity extends BasicActivity {
    @Bind(R.id.save_activity_detail_value)
    EditText value;
    @Bind(R.id.save_activity_detail_clear)
    ImageView close;
    private Circle circle;
    private String circleID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
    }

    @Override
    public void initUI() {
        initLayout(R.layout.activity_save_circle_detail);
        ButterKnife.bind(this);
        SaveTypeInfo saveTypeInfo = initSaveTypeInfo();
        initToolBar(saveTypeInfo);
        circleID = getIntent().getStringExtra("id");
        // Edits go to the object copy() returns; nothing is stored until the save item is chosen.
        circle = Circle.getCircleById(circleID).copy();
        value.setText(saveTypeInfo.getText());
        value.setHint(saveTypeInfo.getHint());
        value.setFocusable(true);
        value.setFocusableInTouchMode(true);
        value.requestFocus();
        // Keeps the soft keyboard shown while this window has focus, so the focused field can be
        // typed into at once.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    protected SaveTypeInfo initSaveTypeInfo() {
        // SaveTypeInfo returns one shared object. Its text is overwritten here right after getByType
        // has reset it.
        SaveTypeInfo saveTypeInfo = SaveTypeInfo.getByType(getIntent().getStringExtra("saveDetailType"));
        saveTypeInfo.setText(getIntent().getStringExtra("saveDetailText"));
        return saveTypeInfo;
    }

    protected void initToolBar(SaveTypeInfo saveTypeInfo) {
        // set title
        this.setTitle(saveTypeInfo.getTitle());
        // The title is set both on the activity and on toolbar, a field inherited from
        // BasicActivity.
        this.toolbar.setTitle(saveTypeInfo.getTitle());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu, this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.save_activity_action_bar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The super result is ignored; this returns true for every item, not only save.
        super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.save_action_bar_save) {
            String type = getIntent().getStringExtra("saveDetailType");
            // A type containing 联系人 is read as that three-character prefix plus a slot number:
            // "联系人2" gives substring(3) "2" and sets phone 2. A non-numeric suffix throws
            // NumberFormatException out of this method. A slot outside 1 to 3 changes no field,
            // yet the circle is still updated and the event still posted.
            if (type.contains("联系人")) {
                int i = Integer.parseInt(type.substring(3));
                String phoneNumber = value.getText().toString();
                switch (i) {
                    case 1:
                        circle.setPhone1(phoneNumber);
                        break;
                    case 2:
                        circle.setPhone2(phoneNumber);
                        break;
                    case 3:
                        circle.setPhone3(phoneNumber);
                        break;
                }
            } else {
                // The other types must match exactly; an unknown type changes nothing but still
                // reaches the update and post below.
                if (type.equals("邀请码")) {
                    this.circle.setInviteCode(value.getText().toString());
                } else {
                    if (type.equals("圈子名称")) {
                        this.circle.setName(value.getText().toString());
                    }
                }
            }
            log.i(circle);
            // Stores the edited circle, then posts an event with cmd setBoxConfig for RxBus
            // subscribers.
            Circle.Update(circle);
            MEvent<String> mEvent = new MEvent<String>();
            mEvent.setCmd("setBoxConfig");
            RxBus.getDefault().post(mEvent);
        }
        return true;
    }

    @OnClick(R.id.save_activity_detail_clear)
    public void clearInput(View v) {
        value.setText("");
    }

    @Override
    protected void onDestroy() {
        ButterKnife.unbind(this);
        super.onDestroy();
    }


    private static class SaveTypeInfo {
        private static SaveTypeInfo template;

        /**
         * Fills the shared template from type: for type T the hint is a fixed prefix plus T, the
         * title is another prefix plus T, and the text is cleared. The lazy null check has no
         * lock, so it relies on calls from one thread.
         */
        public static SaveTypeInfo getByType(String type) {
            if (template == null)
                template = new SaveTypeInfo();
            template.setText("");
            template.setHint("请输入输入" + type);
            template.setTitle("修改" + type);
            return template;
        }

        private String title;
        private String hint;
        private String text;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getHint() {
            return hint;
        }

        public void setHint(String hint) {
            this.hint = hint;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
