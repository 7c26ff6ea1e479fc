/*
 * Shows chat messages as left or right bubbles, each row inflated from one layout that holds both.
 * getView builds a fresh ViewHolder on every call and binds it to the row. It then shows the
 * bubble named by the message's type and hides the other. updateData swaps the list contents
 * inside a RealmDao.doUpdate callback, then asks the list to redraw.
 */
package cn.com.telnoto.adapter;

import android.content.Context;
import android.support.design.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.telnoto.Dao.DoUpdateInterface;
import cn.com.telnoto.Dao.RealmDao;
import cn.com.telnoto.entity.HeMsg;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.List;

public class MsgAdapter extends ArrayAdapter<HeMsg> {

    int resourceId;
    /**
     * The RealmList assigned here is replaced in the constructor by the list given to
     * ArrayAdapter, so updateData edits the adapter's own data.
     */
    List<HeMsg> msgs = new RealmList<HeMsg>();


    public MsgAdapter(Context context, int textViewresourceId,
                      List<HeMsg> objects) {
        super(context, textViewresourceId, objects);
        resourceId = textViewresourceId;
        msgs = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resourceId, null);

        } else {
            view = convertView;
        }
        ViewHolder vh = new ViewHolder(view);
        HeMsg heMsg = getItem(position);
        // A type other than "left" or "right" changes nothing, so a recycled row keeps whichever
        // bubble it showed before.
        if (heMsg.getType().equals("left")) {
            vh.showLeft(heMsg.getMsg());
        } else if (heMsg.getType().equals("right")) {
            vh.showRight(heMsg.getMsg());
        }

        return view;
    }

    /**
     * Every row reports itself disabled, so rows take no selection or item clicks.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }


    class ViewHolder {
        @Bind(R.id.left)
        LinearLayout left;
        @Bind(cn.com.telnoto.hephone.R.id.left_text)
        TextView leftText;
        @Bind(R.id.right)
        LinearLayout right;
        @Bind(cn.com.telnoto.hephone.R.id.right_text)
        TextView rightText;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        public void setViewGone() {
            left.setVisibility(View.GONE);
            right.setVisibility(View.GONE);
        }

        public void showRight(String str) {
            // Both sides are hidden first, so a row filled by showLeft or showRight never shows
            // two bubbles.
            setViewGone();
            rightText.setText(str);
            right.setVisibility(View.VISIBLE);
        }

        public void showLeft(String str) {
            setViewGone();
            leftText.setText(str);
            left.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The list parameter is raw and is copied inside the doUpdate callback; notifyDataSetChanged
     * runs after doUpdate returns. Passing the adapter's own list would empty it.
     */
    public void updateData(final List msgs) {
        RealmDao.doUpdate(new DoUpdateInterface() {
            @Override
            public void doUpdate(Realm realm) {
                MsgAdapter.this.msgs.clear();
                MsgAdapter.this.msgs.addAll(msgs);
            }
        });

        notifyDataSetChanged();
    }

}
