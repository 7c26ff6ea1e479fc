/*
 * Lists every circle from Circle.getAllCircle in a vertical RecyclerView. The list is built in
 * onCreateView and built again on each onResume, so circles changed while another screen was in
 * front show up when this fragment resumes. The views are unbound in onDestroy.
 */
package cn.com.telnoto.hephone.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.telnoto.adapter.CircleRecyclerAdapter;
import cn.com.telnoto.entity.Circle;
import cn.com.telnoto.hephone.R;

public class CycleManageFragment extends Fragment {
    @Bind(R.id.fragment_cycle_manage_cycles_container)
    RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cycle_manage, container, false);
        ButterKnife.bind(this, v);
        setupRecycleView(recyclerView);
        return v;
    }

    /**
     * Each call sets a new layout manager and a new adapter over a fresh circle list instead of
     * updating the old adapter. On first show it runs twice, once from onCreateView and once from
     * onResume.
     */
    private void setupRecycleView(RecyclerView view) {
        view.setLayoutManager(new LinearLayoutManager(getContext()));
        view.setAdapter(new CircleRecyclerAdapter(Circle.getAllCircle()));
    }

    @Override
    public void onResume() {
        super.onResume();
        setupRecycleView(recyclerView);
    }

    @Override
    public void onDestroy() {
        ButterKnife.unbind(this);
        super.onDestroy();
    }
}
