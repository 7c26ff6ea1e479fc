/*
 * A ViewPager that decides, on every touch event, whether its parent may intercept the gesture.
 * The parent's touch listener records whether the finger moves up. shouldDispatchEvent compares
 * that direction with whether the record list on the pager's second child has reached its top or
 * bottom edge. The dispatch, intercept and touch overrides all forward the result to
 * requestDisallowInterceptTouchEvent.
 */
package cn.com.telnoto.hephone.mview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.com.telnoto.hephone.R;

public class MViewPager extends ViewPager {

    private ViewGroup parent;
    boolean isMoveUp = false;// 是否是向上滑动
    boolean isLockedEvent = false;// 是否锁定事件给父组件还是子组件
    private MotionEvent lastEvent = null;
    private ListView child;

    public MViewPager(Context context) {
        super(context);
    }

    public MViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNestedParent(ViewGroup parent) {
        this.parent = parent;
        // Compares the current Y with the oldest historical Y in a batched move to get the
        // direction. Returning false leaves the parent's own handling unchanged, and events
        // without history change nothing.
        parent.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getHistorySize() > 0) {
                isMoveUp = (motionEvent.getY() - motionEvent.getHistoricalY(0)) < 0;
                isLockedEvent = true;
            }
            return false;
        });
    }

    private boolean shouldDispatchEvent() {
        // On the first page, the parent is always allowed to intercept.
        if(getCurrentItem()==0) return false;
        boolean res = false;
        
        if (isListViewReachBottomEdge() && isMoveUp) {
            res = false;
        } else if (isListViewReachTopEdge() && !isMoveUp) {
            res = false;
        } else if (!isLockedEvent && isMoveUp && isListViewReachBottomEdge()) {
            res = false;
        } else {
            res = true;
        }


        // A false result means the list sits at the edge it is moving toward, so the parent may
        // intercept and scroll. True keeps the gesture inside the pager. Each of the three
        // overrides calls this once per event, so the flag is rewritten each time.
        isLockedEvent = !res;
        return res;
    }

    private boolean isListViewReachBottomEdge() {
        boolean result = false;
        // Requires the pager to hold at least two child views, with the second one containing
        // record_list. An empty list counts as at neither edge.
        View viewPagerParent = getChildAt(1);
        child = (ListView) viewPagerParent.findViewById(R.id.record_list);
        if (child.getCount() > 0) {
            if (child != null && child.getLastVisiblePosition() == (child.getCount() - 1)) {
                final View bottomChildView = child.getChildAt(child.getLastVisiblePosition() - child.getFirstVisiblePosition());// 获取最后一个ListView的子组件
                // The list is at its bottom only when the last item is visible and that item's
                // bottom is no lower than the list's height.
                if (child.getHeight() >= bottomChildView.getBottom()) {
                    result = true;// 最后一个视图的底部在ListView底部之上，说明到了底部
                } else {
                    result = false;
                }
            }
        }
        return result;
    }

    private boolean isListViewReachTopEdge() {
        boolean result = false;
        View viewPagerParent = getChildAt(1);
        child = (ListView) viewPagerParent.findViewById(R.id.record_list);
        if (child.getCount() > 0) {
            if (child.getFirstVisiblePosition() == 0) {
                final View topChildView = child.getChildAt(0);// 获取第一个ListView的子组件
                if (topChildView.getTop() == 0) {
                    result = true;// 第一个视图的顶部与ListView顶部对齐，说明到了顶部
                } else {
                    result = false;
                }
            }
        }
        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // true forbids the parent from intercepting; false lets it take over once the list cannot
        // scroll further.
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(shouldDispatchEvent());
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(shouldDispatchEvent());
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(shouldDispatchEvent());
        }
        return super.onTouchEvent(event);
    }
}
