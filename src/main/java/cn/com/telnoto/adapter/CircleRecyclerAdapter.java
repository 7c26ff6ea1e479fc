/*
 * Binds circles to a RecyclerView as two-line rows showing name and id, and starts the circle
 * detail screen when a row is tapped. The holder caches both text views so binding does no view
 * lookups.
 */
package cn.com.telnoto.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.telnoto.entity.Circle;
import cn.com.telnoto.hephone.CircleManageDetailActivity;

import java.util.List;

/**
 * One row per circle (name, id); a tap opens the circle's detail with extra "id".
 */
public class CircleRecyclerAdapter extends RecyclerView.Adapter<CircleRecyclerAdapter.ViewHolder> {
    private List<Circle> circles;

    public CircleRecyclerAdapter(List<Circle> circles) {
        this.circles = circles;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed with attachToRoot false, so the row gets the list's layout params
        // but the RecyclerView attaches it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Circle circle = circles.get(position);
        holder.name.setText(circle.getName());
        holder.id.setText(circle.getId());
        // The listener is replaced on every bind, so a recycled row opens the circle it now shows
        // rather than the one it was first bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), CircleManageDetailActivity.class);
                intent.putExtra("id", circle.getId());
                v.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return circles.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView id;

        ViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(android.R.id.text1);
            id = (TextView) view.findViewById(android.R.id.text2);
        }
    }
}
