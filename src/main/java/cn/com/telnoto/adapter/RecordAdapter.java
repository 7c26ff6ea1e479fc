/*
 * Lists call records, one row per Record. getView reuses or inflates the row and sets a click
 * listener that calls the record's phone through MainActivity. A ViewHolder then fills in the
 * contact name, a time or date, the state or call length, and the phone. updateData replaces the
 * shared list's contents and redraws.
 */
package cn.com.telnoto.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.telnoto.entity.CircleUser;
import cn.com.telnoto.entity.Record;
import cn.com.telnoto.hephone.MainActivity;
import cn.com.telnoto.hephone.R;
import cn.com.telnoto.util.RealmDao;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RecordAdapter extends ArrayAdapter<Record> {
    int resource;
    /**
     * The same list given to ArrayAdapter; getView reads it directly and updateData edits it in
     * place.
     */
    List<Record> list;

    public RecordAdapter(@NonNull Context context, int resource, @NonNull List<Record> objects) {
        super(context, resource, objects);
        this.resource = resource;
        list = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, null);

        } else {
            view = convertView;
        }
        final Record record = list.get(position);

        // The listener is set anew on each bind, replacing the recycled row's, so a tap calls the
        // record now shown. The CircleUser is looked up by that phone, and exceptions are only
        // printed.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    MainActivity.getInstance().startCallUser(RealmDao.getById(CircleUser.class,record.getPhone()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        ViewHolder vh = new ViewHolder(view);
        vh.initView(record);
        return view;

    }


    class ViewHolder {
        @Bind(R.id.record_phone)
        TextView phone;
        @Bind(R.id.record_name)
        TextView name;
        @Bind(R.id.record_date)
        TextView date;
        @Bind(R.id.record_state)
        TextView state;
        @Bind(R.id.record_type_img)
        ImageView typeImg;


        public ViewHolder(View v) {
            ButterKnife.bind(this, v);
        }

        /**
         * A phone with no stored CircleUser, as an unknown caller's, shows no name. Any failure is
         * printed, and the remaining fields keep their recycled values.
         */
        void initView(Record record) {
            try {
                CircleUser cu = RealmDao.getById(CircleUser.class, record.getPhone());
                name.setText(cu == null ? "" : cu.getName());
                Long today=new Date().getTime();
                // A start time less than 24 hours (86,400,000 ms) before now shows hour and
                // minute, and an older one shows month and day. Both branches format
                // getCreateDate. For example, a record started 2 hours ago gets HH:mm and one
                // started 2 days ago gets MM/dd.
                if(today-record.getStartTime()<1000*60*60*24){
                    SimpleDateFormat formatter=new SimpleDateFormat("HH:mm");

                    date.setText(formatter.format(record.getCreateDate()));
                }else{
                    SimpleDateFormat formatter=new SimpleDateFormat("MM/dd");

                    date.setText(formatter.format(record.getCreateDate()));
                }
                String stateStr=record.getState();


                // Only this state is replaced by the call length; any other state text is shown as
                // stored.
                if(stateStr.equals("\u63a5\u901a")){
                    Long t=record.getEndTime()-record.getStartTime();
                    // Length in whole seconds: 125,000 ms gives 125, which splits into 2 minutes
                    // and 5 seconds. A length of 60 s or less shows seconds only, so exactly 60
                    // stays 60 seconds.
                    int time=(int)(t/1000);
                    if(time>60){
                        int minute=time/60;
                        int second=time-minute*60;
                        stateStr=minute+" \u5206 "+second+" \u79d2";
                    }else if(time<=60){
                        stateStr=time+" \u79d2";
                    }
                }
                state.setText(stateStr);
                phone.setText(record.getPhone());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears and refills the shared list before notifying; passing the adapter's own list would
     * empty it.
     */
    public void updateData(List<Record> list){
        this.list.clear();
        this.list.addAll(list);
        super.notifyDataSetChanged();
    }
}
