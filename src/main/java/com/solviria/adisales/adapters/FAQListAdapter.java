/*
 * Adapter for FAQ questions. Each row shows the question text and, when the item's expanded flag
 * is set, its answer rendered from HTML; a null or empty answer clears the text. Tapping a row
 * passes that question's raw answer string to the optional QuestionsClickListener. The adapter
 * itself never changes the expanded flag.
 */
package com.solviria.adisales.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solviria.adisales.R;
import com.solviria.adisales.models.Question;

import java.util.List;

public class FAQListAdapter extends RecyclerView.Adapter<FAQListAdapter.ViewHolder> {

    private List<Question> questionList;
    private QuestionsClickListener mClickListener;
    private Fragment fragment;

    public FAQListAdapter(Fragment fragment, List<Question> questionList, QuestionsClickListener listener) {
        this.fragment = fragment;
        this.questionList = questionList;
        this.mClickListener = listener;
    }

    /**
     * Gives the drawable a size-by-size square of bounds, which compound drawables need before
     * they can be drawn.
     */
    public static Drawable setDrawableSize(Context context, int resourceId, int size) {
        Drawable drawable = ContextCompat.getDrawable(context, resourceId);
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView question_tv, answer_tv;
        private ImageView action_iv;

        private ViewHolder(View itemView) {
            super(itemView);
            // The listener is set once per holder; getLayoutPosition in onClick finds the row at
            // tap time rather than at bind time.
            itemView.setOnClickListener(this);
            question_tv = itemView.findViewById(R.id.question_tv);
            answer_tv = itemView.findViewById(R.id.answer_tv);
            action_iv = itemView.findViewById(R.id.action_iv);
        }

        @Override
        public void onClick(View v) {
            if (mClickListener != null) {
                // Passes the answer string unparsed, so it may be null or contain HTML markup.
                mClickListener.onQuestionClick(questionList.get(getLayoutPosition()).getAnswer());
            }
        }
    }

    @Override
    public FAQListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_faq, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FAQListAdapter.ViewHolder holder, int position) {
        Question item = questionList.get(position);
        holder.question_tv.setText(item.getQuestion());
        // Expansion state lives in the Question rather than in the holder, so recycled rows show
        // the correct state.
        holder.answer_tv.setVisibility(item.isExpanded() ? View.VISIBLE : View.GONE);
        if (item.getAnswer() != null && !item.getAnswer().isEmpty()) {
            // FROM_HTML_MODE_COMPACT exists only from API 24 (N); older versions use the
            // one-argument fromHtml.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                holder.answer_tv.setText(Html.fromHtml(item.getAnswer(), Html.FROM_HTML_MODE_COMPACT));
            } else {
                holder.answer_tv.setText(Html.fromHtml(item.getAnswer()));
            }
        } else holder.answer_tv.setText(null);
    }

    @Override
    public int getItemCount() {
        return questionList.size();
    }

    public interface QuestionsClickListener {
        void onQuestionClick(String answer);
    }

    /**
     * The Context-taking setTextAppearance is deprecated from API 23 (M), so the single-argument
     * form is used there.
     */
    public void setTextAppearance(Context context, TextView textView, int appearance) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            textView.setTextAppearance(context, appearance);
        } else {
            textView.setTextAppearance(appearance);
        }
    }


}
