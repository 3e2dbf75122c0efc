/*
 * Adapter for agenda entries. Each row shows a name, a "start - end" time, a location (falling
 * back to an "unknown" string), remaining seats and a schedule icon. Taps are handled by the
 * adapter itself: it reads the holder stored as the row's tag and passes the matching Agenda to
 * the CallBack given through setOnClickedListener. The time, room and seats icons are sized to one
 * dimension and tinted on each bind. The schedule icon appears only when the preferences login
 * flag is set and the item is scheduled.
 */
package com.solviria.adisales.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solviria.adisales.R;
import com.solviria.adisales.models.Agenda;
import com.solviria.adisales.utils.MySharedPreferences;

import java.util.List;

public class AgendaListAdapter extends RecyclerView.Adapter<AgendaListAdapter.ViewHolder> implements View.OnClickListener {

    private List<Agenda> agendaList;
    /**
     * Set through setOnClickedListener; onClick calls it without a null check, so it must be set
     * before any row is tapped.
     */
    CallBack myCallBack;
    private Fragment fragment;
    private MySharedPreferences mySharedPreferences;

    public AgendaListAdapter(Fragment fragment, List<Agenda> agendaList) {
        this.fragment = fragment;
        this.agendaList = agendaList;
        // Built from the fragment's activity at construction, so the fragment must already be
        // attached.
        mySharedPreferences = new MySharedPreferences(fragment.getActivity());
    }

    public void setOnClickedListener(CallBack callBack) {
        this.myCallBack = callBack;
    }

    /**
     * Compound drawables are drawn only with explicit bounds; this gives the drawable a
     * size-by-size square starting at the origin.
     */
    public static Drawable setDrawableSize(Context context, int resourceId, int size) {
        Drawable drawable = ContextCompat.getDrawable(context, resourceId);
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }

    @Override
    public void onClick(View v) {
        // The holder was stored as the row's tag in onCreateViewHolder; its adapter position
        // selects the Agenda passed to the callback.
        ViewHolder viewHolder = (ViewHolder) v.getTag();
        int position = viewHolder.getAdapterPosition();
        myCallBack.onItemClick(agendaList.get(position));
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView name_tv, time_tv, address_tv, seats_tv;
        private LinearLayout childLayout;
        private ImageView scheduleIcon_iv, note_icon;
        private ViewHolder(View itemView) {
            super(itemView);
            childLayout = itemView.findViewById(R.id.childLayout);
            scheduleIcon_iv = itemView.findViewById(R.id.scheduleIcon_iv);
            name_tv = itemView.findViewById(R.id.name_tv);
            time_tv = itemView.findViewById(R.id.time_tv);
            address_tv = itemView.findViewById(R.id.address_tv);
            seats_tv = itemView.findViewById(R.id.seats_tv);
            note_icon = itemView.findViewById(R.id.note_icon);
        }
    }

    @Override
    public AgendaListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_agenda, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        // The adapter is the single listener for all rows, and the tag set next tells onClick
        // which holder was tapped.
        viewHolder.childLayout.setOnClickListener(this);
        viewHolder.childLayout.setTag(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final AgendaListAdapter.ViewHolder holder, int position) {
        Agenda item = agendaList.get(position);
        holder.name_tv.setText(item.getName());
        // mutate gives this view its own drawable state, so the green tint does not spread to
        // other users of the same resource.
        holder.scheduleIcon_iv.getDrawable().mutate()
                .setColorFilter(ContextCompat.getColor(fragment.getActivity(), R.color.green), PorterDuff.Mode.SRC_ATOP);

        // getDimension returns pixels as a float and the cast truncates, so for example 20.6 px
        // becomes 20.
        int drawableSize = (int) fragment.getActivity().getResources().getDimension(R.dimen.tv_icon_size);
        holder.time_tv.setCompoundDrawables(
                AgendaListAdapter.setDrawableSize(fragment.getActivity(), R.drawable.ic_indicator_time, drawableSize), null, null, null);

        // Index 0 is the left drawable set just above; only that one is tinted with the primary
        // color.
        holder.time_tv.getCompoundDrawables()[0].mutate().setColorFilter(ContextCompat.getColor(fragment.getActivity(), R.color.colorPrimary),
                PorterDuff.Mode.SRC_ATOP);

        holder.address_tv.setCompoundDrawables(
                AgendaListAdapter.setDrawableSize(fragment.getActivity(), R.drawable.ic_indicator_room, drawableSize), null, null, null);
        holder.address_tv.getCompoundDrawables()[0].mutate().setColorFilter(ContextCompat.getColor(fragment.getActivity(), R.color.colorPrimary),
                PorterDuff.Mode.SRC_ATOP);
        holder.seats_tv.setCompoundDrawables(
                AgendaListAdapter.setDrawableSize(fragment.getActivity(), R.drawable.ic_indicator_schedule, drawableSize), null, null, null);
        holder.seats_tv.getCompoundDrawables()[0].mutate().setColorFilter(ContextCompat.getColor(fragment.getActivity(), R.color.colorPrimary),
                PorterDuff.Mode.SRC_ATOP);


        holder.time_tv.setText(item.getStartTime()+" - "+item.getEndTime());
        holder.address_tv.setText(item.getLocation() != null ? item.getLocation() :
                fragment.getActivity().getString(R.string.unknown));
        if (item.getAgendaItemInventory() != null) {
            // Remaining seats are total inventory minus registrations; for example, 50 total and
            // 53 registered gives -3, which is shown as 0.
            int seatsAvailables=item.getAgendaItemInventory().getTotalInventory()-item.getAgendaItemInventory().getNumberRegistered();
            holder.seats_tv.setVisibility(View.VISIBLE);
            holder.seats_tv.setText((seatsAvailables <= 0 ? 0 : seatsAvailables) + " " + fragment.getString(R.string.remaining_seats));
        } else {
            // INVISIBLE keeps the space of the seats text, unlike the GONE used for the schedule
            // icon below.
            holder.seats_tv.setVisibility(View.INVISIBLE);
        }

        // The login flag is read on every bind, so rebinding after a login change updates the
        // icon's visibility.
        boolean isLoggedIn = mySharedPreferences.getIsUserLogin();
        if (!isLoggedIn) {
            holder.scheduleIcon_iv.setVisibility(View.GONE);
        } else {
            holder.scheduleIcon_iv.setVisibility(item.isScheduled() ? View.VISIBLE : View.GONE);
        }


    }

    @Override
    public int getItemCount() {
        // Assumes agendaList is non-null; there is no guard here.
        return agendaList.size();
    }

    public interface CallBack {
        void onItemClick(Agenda item);
    }
}
