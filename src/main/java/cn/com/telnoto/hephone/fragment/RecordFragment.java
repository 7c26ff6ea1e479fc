/*
 * Shows the stored Record entries in a list, newest first by createDate, or a notice when there
 * are none. onCreateView loads the entries through getList and hands them to RecordAdapter.
 * onResume queries again and pushes the fresh list into the same adapter, so entries added while
 * the fragment was in the background appear when it returns.
 */
package cn.com.telnoto.hephone.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.telnoto.adapter.RecordAdapter;
import cn.com.telnoto.entity.Record;
import cn.com.telnoto.hephone.R;
import cn.com.telnoto.util.RealmDao;
import cn.com.telnoto.util.StringUtil;

import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public class RecordFragment extends Fragment {
    RecordAdapter adapter;
    @Bind(R.id.record_list)
    ListView lv;
    @Bind(R.id.alert_msg)
    TextView alertRecordMsg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.view_pager_connector_record, container, false);
        ButterKnife.bind(this, v);
        String phone = "";
        List<Record> list = getList(phone);
        adapter = new RecordAdapter(getContext(), R.layout.phone_record_detail, list);
        // An empty list starts hidden behind the notice; onResume shows it once records arrive.
        if (list.size() == 0) {
            lv.setVisibility(View.GONE);
            alertRecordMsg.setVisibility(View.VISIBLE);
        }
        lv.setAdapter(adapter);

        return v;
    }




    /**
     * Returns the entries whose phone contains the given text when StringUtil.isNull reports it as
     * set, and all entries otherwise, both sorted newest first. A query exception yields an empty
     * list instead of propagating.
     */
    private List<Record> getList(String phone) {
        List<Record> list = new ArrayList<>();
        try {
            if (!StringUtil.isNull(phone)) {
                list = RealmDao.selectList(Record.class, query -> query.contains("phone", phone).findAllSorted("createDate", Sort.DESCENDING));
            } else {
                list = RealmDao.selectList(Record.class, query -> query.findAllSorted("createDate", Sort.DESCENDING));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter is null only if onCreateView has not built it yet, and in that case there is
        // nothing to refresh.
        if (adapter != null) {
            try {
                List<Record> rs = RealmDao.selectList(Record.class, query -> query.findAll().sort("createDate", Sort.DESCENDING));
                adapter.updateData(rs);
                // This only reveals the list; an empty result leaves the visibility as it was.
                if (rs.size() > 0) {
                    lv.setVisibility(View.VISIBLE);
                    alertRecordMsg.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    @Override
    public void onDestroy() {
        ButterKnife.unbind(this);
        super.onDestroy();
    }
}
