/*
 * Lays out two video surfaces: a remote one pinned at the origin and a local preview drawn above
 * it that the user can drag. onCreateView binds both SurfaceViews and wraps them in an
 * AndroidVideoWindowImpl whose callbacks pass ready surfaces to HePhoneManager. onResume hands
 * that window to HePhoneManager and onPause passes null instead. Dragging the preview is clamped
 * to the fragment's root view, and on release the preview snaps to a nearby edge.
 */
package cn.com.telnoto.hephone.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.telnoto.hephone.R;
import cn.com.telnoto.util.Linphone.HePhoneManager;
import cn.com.telnoto.util.log;

import org.linphone.mediastream.video.AndroidVideoWindowImpl;

public class VideoFragment extends Fragment implements View.OnTouchListener {
    /**
     * Created in onCreateView. It is also the lock object that onResume and onPause hold while
     * they pass it to HePhoneManager or clear it.
     */
    private AndroidVideoWindowImpl androidVideoWindowImpl;

    @Bind(R.id.remote_surface)
    SurfaceView remoteSurface;
    @Bind(R.id.local_surface)
    SurfaceView localSurface;
    /**
     * Finger position at ACTION_DOWN, in the dragged view's own coordinates. Each ACTION_MOVE
     * measures its offset from this point.
     */
    private float x = 0, y = 0;
    private float offX = 0, offY = 0;
    /**
     * Top limit for dragging and snapping the preview. It stays -1 when the system status bar
     * dimension is not found; otherwise it is that height plus 100 pixels.
     */
    int statusBarHeight = -1;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View v = inflater.inflate(R.layout.fragment_video, container, false);
        ButterKnife.bind(this, v);
        localSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        fixZOrder(remoteSurface, localSurface);
        // The ready callbacks replace the bound fields with the surfaces the window reports and
        // pass them on to HePhoneManager. The destroyed callbacks do nothing.
        androidVideoWindowImpl = new AndroidVideoWindowImpl(remoteSurface, localSurface, new AndroidVideoWindowImpl.VideoWindowListener() {
            @Override
            public void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl androidVideoWindow, SurfaceView surfaceView) {
                remoteSurface = surfaceView;
                HePhoneManager.getDefaultInstance().setRemoteSurface(androidVideoWindow);
            }

            @Override
            public void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl androidVideoWindow) {

            }

            @Override
            public void onVideoPreviewSurfaceReady(AndroidVideoWindowImpl androidVideoWindow, SurfaceView surfaceView) {
                localSurface = surfaceView;
                HePhoneManager.getDefaultInstance().setLocalSurface(localSurface);
            }

            @Override
            public void onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl androidVideoWindow) {

            }
        });

        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId) + 100;
        }
        log.w("statusBarHeight:" + statusBarHeight);

        // Only the preview surface listens for drags; the remote surface stays at (0,0).
        localSurface.setOnTouchListener(this);


        remoteSurface.setX(0);
        remoteSurface.setY(0);

        remoteSurface.getHolder().setFixedSize(v.getWidth(), v.getHeight() - statusBarHeight);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (androidVideoWindowImpl != null) {
            synchronized (androidVideoWindowImpl) {
                HePhoneManager.getDefaultInstance().setRemoteSurface(androidVideoWindowImpl);
            }
        }
    }

    @Override
    public void onPause() {
        if (androidVideoWindowImpl != null) {
            synchronized (androidVideoWindowImpl) {
                HePhoneManager.getDefaultInstance().setRemoteSurface(null);
            }
        }
        super.onPause();
    }

    /**
     * Keeps the preview above the remote video as a media overlay, so the remote surface does not
     * cover it.
     */
    private void fixZOrder(SurfaceView remoteSurface, SurfaceView localSurface) {
        remoteSurface.setZOrderOnTop(false);
        localSurface.setZOrderOnTop(true);
        localSurface.setZOrderMediaOverlay(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Goes through the generated binder, which nulls both surface fields.
     */
    public void unBind() {
        ButterKnife.unbind(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        log.i(statusBarHeight);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x = event.getX();
                y = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                offX = event.getX() - x;
                offY = event.getY() - y;
                float fx = v.getX() + offX;
                float fy = v.getY() + offY;
                // Clamps the new position so the view stays within the root horizontally, and
                // between statusBarHeight and the root's bottom vertically.
                if (fx < getView().getX()) {
                    fx = getView().getX();
                } else if (v.getWidth() + fx > getView().getWidth()) {
                    fx = getView().getWidth() - v.getWidth();
                }
                if (fy < statusBarHeight) {
                    fy = statusBarHeight;
                } else if (v.getHeight() + fy > getView().getHeight()) {
                    fy = getView().getHeight() - v.getHeight();
                }
                log.w(fy);
                v.setX(fx);
                v.setY(fy);
                break;
            case MotionEvent.ACTION_UP:
                //当手指离开的时候，吸附到离得最近的边
                float width = getView().getWidth();
                float height = getView().getHeight();
                float lx = v.getWidth() / 2 + v.getX();
                float ly = v.getHeight() / 2 + v.getY();

                // cx and cy are the distances of the view's centre from the root's vertical and
                // horizontal midlines. lx and ly are reused as the snap target on the nearer side
                // of each axis.
                float cx;
                float cy;
                if(lx <width/2){
                    cx = width / 2  - lx;
                    lx = getView().getX();
                }else{
                    cx = lx - width / 2;
                    lx = width-v.getWidth();
                }

                if(ly <height/2){
                    cy = height/2  - ly;
                    ly = statusBarHeight;
                }else{
                    cy =  ly- height / 2 ;
                    ly = height - v.getHeight();
                }

                // Only one axis moves. For example, take a root of 1000x2000 and a 200x300 view at
                // (100,1500). The centre is (200,1650), so cx=300 and cy=650. Because cx<cy, the
                // view snaps to y=1700, the bottom edge.
                if(cx<cy){
                    log.w(ly);
                    v.setY(ly);
                }else{
                    v.setX(lx);
                }

                break;
        }

        // Consuming every event keeps the later MOVE and UP events arriving here.
        return true;
    }
}
