/*
 * Feeds an ExpandableListView from a list of circles. Each circle is a group row and each of its
 * users is a child row, both drawn with the platform's stock two-level list layouts. Counts and
 * items are read from the list on every call, so the groups always follow the list that was passed
 * in.
 */
package cn.com.telnoto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.com.telnoto.entity.Circle;
import cn.com.telnoto.entity.CircleUser;

import java.util.List;

/**
 * Circles as groups (name and size), their members as children (name and phone).
 */
public class CircleExpandableAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Held by reference, not copied; changes to it appear once notifyDataSetChanged is called.
     */
    private List<Circle> circles;

    public CircleExpandableAdapter(Context context, List<Circle> circles) {
        this.context = context;
        this.circles = circles;
    }

    @Override
    public int getGroupCount() {
        return circles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return circles.get(groupPosition).getUsers().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return circles.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return circles.get(groupPosition).getUsers().get(childPosition);
    }

    /**
     * Ids are plain positions, and a child id is unique only inside its group, which is why
     * hasStableIds reports false.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView;
        // Inflates only when there is no recycled row to reuse.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        // The group title is the name plus the size in brackets, e.g. a circle named Home of size
        // 3 shows Home(3).
        Circle circle = circles.get(groupPosition);
        ((TextView) view.findViewById(android.R.id.text1)).setText(circle.getName() + "(" + circle.getSize() + ")");
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_2, parent, false);
        }
        CircleUser user = (CircleUser) getChild(groupPosition, childPosition);
        ((TextView) view.findViewById(android.R.id.text1)).setText(user.getName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(user.getPhone());
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
