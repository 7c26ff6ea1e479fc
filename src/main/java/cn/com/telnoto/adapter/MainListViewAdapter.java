/*
 * Backs a list that mixes Circle headers and CircleUser rows, all inflated from one layout holding
 * a title part and a user part. The constructor and updateUI record the positions of Circle
 * entries in circleIndex. getView uses those positions to find the header a user row falls under,
 * then builds a ViewHolder that binds the views and shows one part. User rows get their color and
 * icon from type and admin status, and a red point when a stored chat room has unread messages.
 * They also get handlers that pass the user to MainActivity, unless the phone matches the User
 * stored under id "0".
 */
package cn.com.telnoto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.telnoto.entity.ChatRoom;
import cn.com.telnoto.entity.Circle;
import cn.com.telnoto.entity.CircleUser;
import cn.com.telnoto.entity.User;
import cn.com.telnoto.hephone.MainActivity;
import cn.com.telnoto.hephone.R;
import cn.com.telnoto.util.GlobalApp;
import cn.com.telnoto.util.RealmDao;

import java.util.ArrayList;
import java.util.List;

public class MainListViewAdapter extends ArrayAdapter<Object> {
    /**
     * Layout resource inflated for every row, headers and users alike.
     */
    int rId = 0;
    /**
     * The same list handed to ArrayAdapter, so edits made through it change what the adapter
     * shows.
     */
    List<Object> objects;
    /**
     * Positions of Circle entries, recorded in the constructor and again by updateUI.
     */
    List<Integer> circleIndex = new ArrayList<>();

    public MainListViewAdapter(Context context, int textViewresourceId,
                               List<Object> o) {
        super(context, textViewresourceId, o);
        objects = o;
        rId = textViewresourceId;
        findHeaders();
    }

    /**
     * Rebuilds circleIndex in ascending order with one pass; for example [Circle, user, user,
     * Circle, user] gives [0, 3]. Clearing first stops stale positions from surviving a reload.
     */
    private void findHeaders() {
        circleIndex.clear();
        int index = 0;
        for (Object ob : objects) {
            if (ob instanceof Circle) {
                circleIndex.add(index);
            }
            index++;
        }
    }

    /**
     * Replaces the shared list's contents in place, then re-indexes headers before notifying, so
     * the redraw sees positions that match the new data. Passing the adapter's own list would
     * empty it, since the list is cleared before the copy.
     */
    public void updateUI(List<Object> values) {
        objects.clear();
        objects.addAll(values);
        findHeaders();
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as is; no holder is kept as a tag, so the ViewHolder built
        // below rebinds and resets it.
        View view = null;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(rId, null);
        } else {
            view = convertView;
        }
        Object o = getItem(position);
        ViewHolder vh;
        if (o instanceof Circle) {
            vh = new ViewHolder(view, o, true);
        } else {
            // find the circle header this user row belongs to
            int i = -1;
            // Picks the nearest header before position. With headers at [0, 4, 9], position 6
            // matches the pair (4, 9) and gets 4, while position 11 matches no pair and falls to
            // the last header, 9. With at most one header, index 0 is taken.
            if(circleIndex.size()>1){
                for (int j = 0; j <= circleIndex.size() - 2; j++) {
                    if (circleIndex.get(j) < position && position < circleIndex.get(j + 1)) {
                        i = circleIndex.get(j);
                        break;
                    }
                }
                if (i == -1) {
                    i = circleIndex.get(circleIndex.size() - 1);
                }
            }else{
                i = 0;
            }
            // The cast expects a Circle at index i; showUserInfo needs that circle to compare the
            // row's phone with its admin user.
            vh = new ViewHolder(view, o, false, (Circle) getItem(i));
        }

        return view;
    }

    static class ViewHolder {
        boolean isTitle;
        Object o;

        @Bind(R.id.main_detail_title_container)
        LinearLayout titleContainer;
        @Bind(R.id.main_detail_title)
        TextView title;

        @Bind(R.id.main_detail_user_container)
        RelativeLayout userContainer;
        @Bind(R.id.main_detail_account_name)
        TextView name;
        @Bind(R.id.main_detail_account_phone)
        TextView phone;
        @Bind(R.id.main_detail_call_img)
        ImageView call;
        @Bind(R.id.main_detail_account_img)
        ImageView userType;
        @Bind(R.id.main_detail_chat_red_point)
        LinearLayout redPoint;
        @Bind(R.id.main_detail_action_container)
        RelativeLayout callAction;

        CircleUser cUser;

        Circle circle;
        View mView;

        CircleUser mUser;

        /**
         * Views are bound before init runs because init touches every bound field. Exceptions from
         * init are only printed, so getView still returns the row.
         */
        ViewHolder(View view, Object o, boolean isTitle, Circle circle) {
            ButterKnife.bind(this, view);
            this.isTitle = isTitle;
            this.circle = circle;
            this.o = o;
            try {
                init();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Used for header rows: circle is left unset here and init takes it from o.
         */
        ViewHolder(View view, Object o, boolean isTitle) {
            ButterKnife.bind(this, view);
            this.isTitle = isTitle;
            this.o = o;
            try {
                init();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Both containers are hidden and made unclickable first, and the row's listeners dropped, so
         * a recycled row never shows the other kind of content or calls the user it showed before.
         */
        private void init() throws Exception {
            userContainer.setVisibility(View.GONE);
            titleContainer.setVisibility(View.GONE);
            userContainer.setOnClickListener(null);
            callAction.setOnClickListener(null);
            userContainer.setClickable(false);
            titleContainer.setClickable(false);
            callAction.setClickable(false);

            if (isTitle) {
                titleContainer.setVisibility(View.VISIBLE);
                circle = (Circle) o;
                showCircleInfo();
            } else {
                userContainer.setVisibility(View.VISIBLE);
                cUser = (CircleUser) o;
                // Resets color, icons and red point to their defaults so a recycled row drops the
                // previous user's look before showUserInfo decides.
                name.setTextColor(GlobalApp.getInstance().getResources().getColor(R.color.colorPrimary));
                userType.setImageResource(R.drawable.main_phone);
                call.setImageResource(R.drawable.call_gray);
                redPoint.setVisibility(View.GONE);
                name.setText(cUser.getName());
                phone.setText(cUser.getPhone());
                showUserInfo();
            }

        }


        private void showUserInfo() {
            name.setTextColor(GlobalApp.getInstance().getResources().getColor(R.color.colorPrimary));
            userType.setImageResource(R.drawable.main_phone);
            // A "BOX" user gets blue text and the box icon. Any other user whose phone equals the
            // circle's admin user gets red text. Everyone else keeps the primary color.
            if (cUser.getType().equals("BOX")) {
                name.setTextColor(GlobalApp.getInstance().getResources().getColor(R.color.m_blue));
                userType.setImageResource(R.drawable.main_box);
            } else {
                if (cUser.getPhone().equals(circle.getAdminUser())) {
                    name.setTextColor(GlobalApp.getInstance().getResources().getColor(R.color.m_red));
                    userType.setImageResource(R.drawable.main_phone);
                }
            }


            try {
                // The chat room is keyed by the user's phone, and the red point shows only with at
                // least one unread message. A failed lookup is printed and leaves the point
                // hidden.
                ChatRoom cr = RealmDao.getById(ChatRoom.class, cUser.getPhone());
                if (cr != null && cr.getUnReadMsgs() != null && cr.getUnReadMsgs().size() > 0) {
                    redPoint.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // State "1" swaps the gray call icon set in init for the active one.
            if (cUser.getState().equals("1")) {
                call.setImageResource(R.drawable.call);
            }
            User user= null;
            try {
                // The own-user check keeps the local user's row without handlers and unclickable;
                // any exception here also leaves the row without handlers.
                user = RealmDao.getById(User.class, "0");
                if(!user.getPhoneNum().equals(cUser.getPhone())) {
                    userContainer.setClickable(true);
                    userContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MainActivity.getInstance().openConnector(cUser);
                        }
                    });
                    // Setting a listener makes callAction clickable again after init turned that
                    // off.
                    callAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MainActivity.getInstance().startCallUser(cUser);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void showCircleInfo() {
            // Name followed by the size in parentheses, for example "Family(3)".
            title.setText(circle.getName() + "(" + circle.getSize() + ")");
        }
    }
}
