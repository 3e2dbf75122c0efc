/*
 * Adapter listing contacts by "first last" name, with a note icon shown only when the contact has
 * a non-empty note. Each row's main layout forwards taps to the optional ContactClickListener
 * along with the contact at the bound position. On every bind the note icon is tinted blue, using
 * the activity passed to the constructor.
 */
package com.solviria.adisales.adapters;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solviria.adisales.R;
import com.solviria.adisales.models.Contact;

import java.util.List;

public class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.ViewHolder> {

    private List<Contact> contactList;
    private ContactClickListener mClickListener;
    Activity activity;

    public ContactListAdapter(Activity activity, List<Contact> contactList, ContactClickListener listener) {
        this.contactList = contactList;
        this.mClickListener = listener;
        this.activity = activity;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView contactName;
        private ImageView noteIcon;
        LinearLayout mainLayout;
        private ViewHolder(View itemView) {
            super(itemView);
            contactName = itemView.findViewById(R.id.contact_name);
            mainLayout = itemView.findViewById(R.id.main_layout);
            noteIcon = itemView.findViewById(R.id.contact_note_icon);
        }
    }

    @Override
    public ContactListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_contact, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ContactListAdapter.ViewHolder holder, final int position) {
        Contact item = contactList.get(position);
        // String.format prints a null first or last name as the text "null".
        holder.contactName.setText(String.format("%s %s", item.getFirstName(),
                item.getLastName()));
        // The position captured here is the one at bind time; if items shift without a rebind, a
        // click reports whatever contact is now at that index.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onContactClick(contactList.get(position));
                }
            }
        });
        // Visible only for a non-null, non-empty note; GONE otherwise, so the row does not reserve
        // the icon's space.
        holder.noteIcon.setVisibility(item.getNote()!=null && item.getNote().length()>0?View.VISIBLE:View.GONE);
        // mutate keeps this tint from changing the shared drawable used by other rows.
        holder.noteIcon.getDrawable().mutate().setColorFilter(ContextCompat.getColor(activity,R.color.blue_berry),
                PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public int getItemCount() {
        return contactList.size();
    }

    public interface ContactClickListener {
        void onContactClick(Contact item);
    }
}
