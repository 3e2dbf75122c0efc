/*
 * Copies the questions of the event cached in preferences into a list for FAQListAdapter. A tapped
 * question's answer is packed into a JSONObject and handed to MainActivity.NavigationFragments
 * with index 0 and the FAQ title. The click path needs parent, which is only set in onViewCreated.
 */
package com.solviria.adisales.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solviria.adisales.R;
import com.solviria.adisales.activity.MainActivity;
import com.solviria.adisales.adapters.FAQListAdapter;
import com.solviria.adisales.models.AdiSalesEvent;
import com.solviria.adisales.models.Question;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the questions of the event that Splash stored. Tapping one opens its HTML answer in
 * WebViewFragment.
 */
public class FAQFragment extends AdiBaseFragment {

    private RecyclerView recyclerView;
    /**
     * Cast from getActivity() in onViewCreated, so this fragment must be hosted by MainActivity or
     * the cast throws ClassCastException.
     */
    private MainActivity parent;

    public static FAQFragment newInstance() {
        return new FAQFragment();
    }

    public FAQFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_faq, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        parent = (MainActivity) getActivity();

        // No stored event yet, for example when the fetch at start failed, gives an empty list.
        List<Question> questionList = new ArrayList<>();
        AdiSalesEvent event = prefsInstance().getEvent();
        // Both the event and its list are checked because an event read back from preferences is
        // not built by the deserializer that guarantees a non-null list.
        if (event != null && event.getQuestions() != null)
            questionList.addAll(event.getQuestions());

        FAQListAdapter faqListAdapter = new FAQListAdapter(this, questionList, new FAQListAdapter.QuestionsClickListener() {
            @Override
            public void onQuestionClick(String answer) {
                showAnswer(answer);
            }
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(faqListAdapter);
    }

    private void showAnswer(String answer) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("contentType", WebViewFragment.TYPE_FAQ_ANSWER);
            // A null answer is replaced by "" because org.json's put with a null value removes the
            // key instead of storing it, so "answerHtml" is always present.
            jsonObject.put("answerHtml", answer != null ? answer : "");
            jsonObject.put("isZoomable", false);
            parent.NavigationFragments(0, getString(R.string.title_faq), jsonObject, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
