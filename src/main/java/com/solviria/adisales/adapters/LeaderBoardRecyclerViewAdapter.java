/*
 * Adapter for a leaderboard that mixes user rows and separator rows. getItemViewType makes items
 * flagged as extra added into separators. onCreateViewHolder inflates a plain separator layout for
 * those and a user layout otherwise, and only user rows are bound with data. The row whose id
 * matches the own user id gets a distinct icon and text color. Every user row shows the rank with
 * a point symbol, upper-cased first and last names, and the score.
 */
package com.solviria.adisales.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solviria.adisales.R;
import com.solviria.adisales.api.gamification.responses.LeaderBoardUser;

import java.util.ArrayList;

public class LeaderBoardRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids; any view type other than USER_VIEW_TYPE produces a separator holder.
     */
    private static final int USER_VIEW_TYPE = 1, SEPARATOR_VIEW_TYPE = 2;

    private ArrayList<LeaderBoardUser> items;
    /**
     * May be null, in which case no row is highlighted.
     */
    private String ownUserId;

    public LeaderBoardRecyclerViewAdapter(String ownUserId, ArrayList<LeaderBoardUser> items) {
        this.ownUserId = ownUserId;
        this.items = items;
    }

    /**
     * Replaces the list without notifying the adapter; callers must trigger the refresh
     * themselves.
     */
    public void setItems(ArrayList<LeaderBoardUser> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == USER_VIEW_TYPE ? new LeaderBoardViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.leader_board_item_layout, parent, false)) :
                new LeaderBoardSeparatorViewHolder(LayoutInflater
                        .from(parent.getContext()).inflate(R.layout.leader_board_separator_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Separator holders carry no data, so they are skipped.
        if (holder instanceof LeaderBoardViewHolder) {
            LeaderBoardViewHolder leaderBoardViewHolder = (LeaderBoardViewHolder) holder;
            LeaderBoardUser user = items.get(position);
            // Both branches set the icon and both colors, so a recycled row never keeps the
            // highlight. The user's id must be non-null for equals to be called.
            if (ownUserId != null && user.getId().equals(ownUserId)) {
                leaderBoardViewHolder.hexaImageView.setImageResource(R.mipmap.hexa_user_icon);
                leaderBoardViewHolder.firstNameTextView.setTextColor(leaderBoardViewHolder.
                        itemView.getResources().getColor(R.color.leader_board_item_own_user_color));
                leaderBoardViewHolder.pointsTextView.setTextColor(leaderBoardViewHolder.itemView.getResources()
                        .getColor(R.color.leader_board_item_own_user_color));
            } else {
                leaderBoardViewHolder.hexaImageView.setImageResource(R.mipmap.hexa_users_icon);
                leaderBoardViewHolder.firstNameTextView.setTextColor(leaderBoardViewHolder.
                        itemView.getResources().getColor(R.color.leader_board_item_first_name_text_color));
                leaderBoardViewHolder.pointsTextView.setTextColor(leaderBoardViewHolder.itemView.getResources()
                        .getColor(R.color.leader_board_item_first_name_text_color));
            }
            // Rank followed by the point symbol string; for example, rank 3 gives "3" plus the
            // symbol.
            final String hexaText=user.getRank()+leaderBoardViewHolder.itemView.getResources().
                    getString(R.string.point_symbol);
            leaderBoardViewHolder.hexaTextView.setText(hexaText);
            leaderBoardViewHolder.firstNameTextView.setText(user.getFirstName().toUpperCase());
            // The leading space separates the last name from the first name, which sits in its own
            // TextView.
            leaderBoardViewHolder.lastNameTextView.setText(" " + user.getLastName().toUpperCase());
            leaderBoardViewHolder.pointsTextView.setText(String.valueOf(user.getScore()));
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Reads items without a null check; RecyclerView asks only for positions below
        // getItemCount, which is 0 when items is null.
        return items.get(position).isExtraAddedField() ? SEPARATOR_VIEW_TYPE : USER_VIEW_TYPE;
    }

    private static class LeaderBoardViewHolder extends RecyclerView.ViewHolder {
        ImageView hexaImageView;
        TextView hexaTextView;
        TextView firstNameTextView;
        TextView lastNameTextView;
        TextView pointsTextView;

        public LeaderBoardViewHolder(View itemView) {
            super(itemView);
            hexaImageView = itemView.findViewById(R.id.leaderBoardHexaImageView);
            hexaTextView = itemView.findViewById(R.id.leaderBoardHexaTextView);
            firstNameTextView = itemView.findViewById(R.id.leaderBoardFirstNameTextView);
            lastNameTextView = itemView.findViewById(R.id.leaderBoardLastNameTextView);
            pointsTextView = itemView.findViewById(R.id.leaderBoardPointsTextView);
        }
    }

    private static class LeaderBoardSeparatorViewHolder extends RecyclerView.ViewHolder {
        public LeaderBoardSeparatorViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static final String TAG = LeaderBoardRecyclerViewAdapter.class.getSimpleName();
}
