/*
 * Inflates the speaker layout and records the hosting activity; no data is loaded or bound in this
 * class, so the inflated layout is shown as it is.
 */
package com.solviria.adisales.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solviria.adisales.R;
import com.solviria.adisales.activity.MainActivity;
import com.solviria.adisales.adapters.SpeakerListAdapter;
import com.solviria.adisales.models.Speaker;

import java.util.ArrayList;
import java.util.List;

public class SpeakerFragment extends AdiBaseFragment
{
    private SpeakerListAdapter speakerListAdapter;

    private List<Speaker> speakerList = new ArrayList<>();

    MainActivity parent;

    public SpeakerFragment()
    {
    }

    public static SpeakerFragment newInstance()
    {
        SpeakerFragment fragment = new SpeakerFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_speaker, container, false);
        return setViews(view);
    }

    private View setViews(View v)
    {
        // The cast requires the host to be a MainActivity; any other host throws
        // ClassCastException here.
        parent = (MainActivity) getActivity();


        return v;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }
}
