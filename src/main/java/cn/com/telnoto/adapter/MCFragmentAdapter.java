package cn.com.telnoto.adapter;

import android.content.Context;

import cn.com.telnoto.entity.Circle;

/**
 * The circle list of MyCycleFragment: all stored circles.
 */
public class MCFragmentAdapter extends CircleExpandableAdapter {

    /**
     * The circles are read once here; stored changes need a new adapter.
     */
    public MCFragmentAdapter(Context context) {
        super(context, Circle.getAllCircle());
    }
}
