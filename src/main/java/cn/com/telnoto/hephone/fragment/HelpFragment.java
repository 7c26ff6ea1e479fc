/*
 * Shows the app version and the current video resolution, and lets the user pick a new resolution
 * from a dialog. onCreateView binds the views and fills them through initView. Tapping the
 * resolution label runs setVideoSize, which builds the dialog around VideoSizeAdapter. A row tap
 * in that adapter writes the choice to GlobalApp and to the stored GlobalConfig with id "0",
 * updates the label and closes the dialog through the shared alert field.
 */
package cn.com.telnoto.hephone.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.telnoto.Dao.RealmDao;
import cn.com.telnoto.entity.GlobalConfig;
import cn.com.telnoto.hephone.R;
import cn.com.telnoto.util.GlobalApp;

import java.util.ArrayList;
import java.util.List;

public class HelpFragment extends Fragment {
    @Bind(R.id.fragment_help_version_code)
    TextView versionCode;

    @Bind(R.id.fragment_help_video_size)
    TextView videoSize;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_help, container, false);
        ButterKnife.bind(this, v);

        initView();

        return v;
    }

    /**
     * The stored GlobalConfig wins when its video size is non-empty, and an empty string falls
     * back to GlobalApp's value; for example, a stored "720p" is shown as is, while "" shows
     * whatever GlobalApp reports.
     */
    private void initView() {
        versionCode.setText(GlobalApp.getCurrentVersion());
        GlobalConfig config = RealmDao.getObjById(GlobalConfig.class, "0");
        if(config.getmVideoSize().length() > 0){
            videoSize.setText(config.getmVideoSize());
        }else{
            videoSize.setText(GlobalApp.getVideoSize());
        }
    }

    /**
     * Set by setVideoSize and read by the adapter's row listener to close the dialog; it is null
     * until the first dialog is built, which the null check in that listener covers.
     */
    private AlertDialog alert;
    @OnClick(R.id.fragment_help_video_size)
    public void setVideoSize(){
        View containerView = View.inflate(getActivity(), R.layout.dialog_help,null);
        ListView listView = (ListView) containerView.findViewById(R.id.dialog_list_video);
        VideoSizeAdapter adapter = new VideoSizeAdapter();
        listView.setAdapter(adapter);
        alert = new AlertDialog.Builder(getContext()).setTitle("请选择分辨率").setView(containerView).create();
        alert.show();
    }



    @Override
    public void onDestroy() {
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    /**
     * Supplies the four fixed resolution names in list order: positions 0 to 3 map to qvga, 720p,
     * vga and qcif, and the position doubles as the item id.
     */
    private class VideoSizeAdapter extends BaseAdapter {
        List<String> videoSizes = new ArrayList<>();

        public VideoSizeAdapter() {
            videoSizes.add("qvga");
            videoSizes.add("720p");
            videoSizes.add("vga");
            videoSizes.add("qcif");
        }

        @Override
        public int getCount() {
            return videoSizes.size();
        }

        @Override
        public Object getItem(int position) {
            return videoSizes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                convertView = View.inflate(getActivity(),R.layout.dialog_help_item,null);
            }
            TextView size = (TextView)convertView.findViewById(R.id.dialog_list_video_item);
            size.setText(videoSizes.get(position));
            // A new listener is attached on every call, even for a recycled row, so the captured
            // position always matches the text just set on that row.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GlobalApp.setVideoSize(videoSizes.get(position));
                    GlobalConfig config = RealmDao.getObjById(GlobalConfig.class, "0");
                    // The edit is made on a copy of the loaded config, and updateObj then saves
                    // the edited copy.
                    config = config.copy();
                    config.setmVideoSize(videoSizes.get(position));
                    RealmDao.updateObj(config);
                    videoSize.setText(videoSizes.get(position));
                    if(alert != null){
                        alert.dismiss();
                    }
                }
            });
            return convertView;
        }
    }
}
