/*
 * Adapter that shows achievements as rows with a title and an image. Achieved items color their
 * title from the item's base color string and show the selected image through Glide; other items
 * use a default color and the unselected image. A row tap hands the bound item to the optional
 * listener. setItems swaps the list without notifying the adapter, so callers must trigger the
 * refresh themselves.
 */
package com.solviria.adisales.adapters;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solviria.adisales.R;
import com.solviria.adisales.models.AchievementItem;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class AchievementsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May be null; getItemCount and getItem treat null as an empty list.
     */
    private ArrayList<AchievementItem> items;
    private AchievementViewHolderOnClickListener holderOnClickListener;

    public static interface AchievementViewHolderOnClickListener {
        void onClickAction(AchievementItem item);
    }

    public AchievementsRecyclerViewAdapter(ArrayList<AchievementItem> items,
                                           AchievementViewHolderOnClickListener listener) {
        this.items = items;
        this.holderOnClickListener = listener;
    }

    /**
     * Only replaces the reference; no notify call is made here.
     */
    public void setItems(ArrayList<AchievementItem> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AchievementViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.achievement_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AchievementViewHolder achievementViewHolder = (AchievementViewHolder) holder;
        final AchievementItem item = items.get(position);
        // Text color is set in both branches because holders are recycled; otherwise a reused row
        // would keep the previous item's color.
        if (item.isAchieved()) {
            // Color.parseColor accepts forms like "#FF0000" and throws IllegalArgumentException
            // for others such as "FF0000" without '#'; on failure the title keeps whatever color
            // the view already had.
            try {
                achievementViewHolder.titleTextView.setTextColor(Color.parseColor(item.getBaseColor()));
            } catch (IllegalArgumentException ex) {
                Log.e(TAG, "color error ex: " + ex);
            }
        } else {
            achievementViewHolder.titleTextView.setTextColor(achievementViewHolder
                    .itemView.getResources().getColor(R.color.achievements_list_item_title_default_color));
        }
        achievementViewHolder.titleTextView.setText(item.getTitle());
        Glide.with(achievementViewHolder.imageView.getContext()).load(item.isAchieved() ?
                item.getSelectedImg() : item.getUnSelectedImg()).into(achievementViewHolder.imageView);
        // A fresh listener is attached on every bind so that the captured item matches the row's
        // current data.
        achievementViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holderOnClickListener != null) {
                    holderOnClickListener.onClickAction(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public AchievementItem getItem(int position) {
        // Returns null when the list is null or when position is at or past its size.
        return this.items != null && position < this.items.size() ? this.items.get(position) : null;
    }

    private static class AchievementViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView titleTextView;

        public AchievementViewHolder(View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.achievementItemImageView);
            this.titleTextView = itemView.findViewById(R.id.achievementItemTitleTextView);
        }
    }

    private static final String TAG = AchievementsRecyclerViewAdapter.class.getSimpleName();
}
