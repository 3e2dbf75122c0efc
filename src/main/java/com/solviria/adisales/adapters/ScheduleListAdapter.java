/*
 * Binds Schedule items to item_schedule rows showing the activity name, the start and end times
 * and the location, or the unknown string when the location is null. The list is the one passed
 * in, not a copy, so changes made by the owning fragment show once it notifies the adapter. The
 * remove listener is set once per view holder and reads the row's position only at click time.
 */
package com.solviria.adisales.adapters;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solviria.adisales.R;
import com.solviria.adisales.fragments.ScheduleFragment;
import com.solviria.adisales.models.Schedule;

import java.util.List;

/**
 * Shows my scheduled sessions with name, time and room. The remove icon cancels the session
 * through the owning ScheduleFragment, which also updates the list.
 */
public class ScheduleListAdapter extends RecyclerView.Adapter<ScheduleListAdapter.ViewHolder> {

    private List<Schedule> scheduleList;
    /**
     * Typed as Fragment but cast to ScheduleFragment on each remove click, so any other fragment
     * fails only when the icon is tapped.
     */
    private Fragment fragment;

    public ScheduleListAdapter(Fragment fragment, List<Schedule> scheduleList) {
        this.fragment = fragment;
        this.scheduleList = scheduleList;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView name_tv, time_tv, address_tv;
        private ImageView remove_iv;

        private ViewHolder(View itemView) {
            super(itemView);
            name_tv = itemView.findViewById(R.id.name_tv);
            time_tv = itemView.findViewById(R.id.time_tv);
            address_tv = itemView.findViewById(R.id.address_tv);
            remove_iv = itemView.findViewById(R.id.remove_iv);
        }
    }

    @Override
    public ScheduleListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_schedule, parent, false);
        final ViewHolder viewHolder = new ViewHolder(itemView);
        // The listener is set when the holder is created, not on each bind, so the item is looked
        // up from the adapter position when clicked rather than captured.
        viewHolder.remove_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = viewHolder.getAdapterPosition();
                // A row already on its way out has no position.
                if (position != RecyclerView.NO_POSITION)
                    ((ScheduleFragment) fragment).requestUpdateSchedule(scheduleList.get(position));
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ScheduleListAdapter.ViewHolder holder, int position) {
        Schedule item = scheduleList.get(position);
        holder.name_tv.setText(item.getActivityName());
        // Example: a start of "09:00" and an end of "10:30" show as "09:00 - 10:30".
        holder.time_tv.setText(item.getStartTime() + " - " + item.getEndTime());
        // fragment.getString needs the fragment to be attached to its context at bind time.
        holder.address_tv.setText(item.getLocation() != null ? item.getLocation() :
                fragment.getString(R.string.unknown));
    }

    @Override
    public int getItemCount() {
        return scheduleList.size();
    }
}
