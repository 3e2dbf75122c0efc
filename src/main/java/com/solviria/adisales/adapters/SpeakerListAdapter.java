package com.solviria.adisales.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solviria.adisales.R;
import com.solviria.adisales.models.User;
import com.solviria.adisales.utils.CircleTransform;
import com.solviria.adisales.utils.MySharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows speakers by full name with a round photo, and a note icon when a note is stored under the
 * speaker's registration code. As a SectionIndexer it gives the first letters of the first names,
 * in list order, for the index bar; the list is expected sorted by first name.
 */
public class SpeakerListAdapter extends RecyclerView.Adapter<SpeakerListAdapter.ViewHolder> implements SectionIndexer {

    private List<User> userList;
    private SpeakerClickListener mClickListener;
    private Context context;

    public SpeakerListAdapter(Context context, List<User> userList, SpeakerClickListener listener) {
        this.context = context;
        this.userList = userList;
        this.mClickListener = listener;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView name_tv;
        private ImageView profilePic_iv, note_icon;

        private ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            name_tv = itemView.findViewById(R.id.name_tv);
            profilePic_iv = itemView.findViewById(R.id.profilePic_iv);
            note_icon = itemView.findViewById(R.id.note_icon);
        }

        @Override
        public void onClick(View v) {
            if (mClickListener != null) {
                mClickListener.onSpeakerClick(userList.get(getAdapterPosition()));
            }
        }
    }

    @Override
    public SpeakerListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_speaker, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SpeakerListAdapter.ViewHolder holder, int position) {
        User item = userList.get(position);
        holder.name_tv.setText(String.format("%s %s", item.getFirstName(), item.getLastName()));
        // The avatar shows while loading and for a missing or failed photo.
        Glide.with(context).load(item.getPhoto()).placeholder(R.drawable.avatar).error(R.drawable.avatar)
                .centerCrop().bitmapTransform(new CircleTransform(context)).into(holder.profilePic_iv);
        // Read on every bind, so a note added or deleted elsewhere shows on the next redraw.
        String note = MySharedPreferences.getInstance(context).getUsersNotes(item.getRegistrationCode());
        holder.note_icon.setVisibility(note != null && note.length() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    /**
     * The upper-cased first letter of a first name, "#" for an empty one.
     */
    private static String sectionOf(User user) {
        String name = user.getFirstName();
        return name == null || name.isEmpty() ? "#" : name.substring(0, 1).toUpperCase();
    }

    @Override
    public Object[] getSections() {
        List<String> sections = new ArrayList<>();
        for (User user : userList) {
            String section = sectionOf(user);
            if (!sections.contains(section))
                sections.add(section);
        }
        return sections.toArray(new String[0]);
    }

    /**
     * The first row of the section at that index, or the last row for an index past the end.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        Object[] sections = getSections();
        if (sectionIndex >= sections.length)
            return Math.max(userList.size() - 1, 0);
        for (int i = 0; i < userList.size(); i++) {
            if (sectionOf(userList.get(i)).equals(sections[sectionIndex]))
                return i;
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= userList.size())
            return 0;
        Object[] sections = getSections();
        String section = sectionOf(userList.get(position));
        for (int i = 0; i < sections.length; i++) {
            if (sections[i].equals(section))
                return i;
        }
        return 0;
    }

    public interface SpeakerClickListener {
        void onSpeakerClick(User user);
    }
}
