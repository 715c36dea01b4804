/*
 * Shows one block of text in a detail section. On first creation the text comes from the string
 * resource whose id is in the "content" argument. After a recreation it comes back from the saved
 * state, where onSaveInstanceState stored it. onCreateView places it in the inflated layout's text
 * view.
 */
package com.calnotro.sections;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnotro.R;
import com.calnotro.main.DetailsFragment;

public class CuriositiesFragment extends DetailsFragment.SectionFragment {
    private String mCuriosities;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        // Only a fresh creation reads the arguments; getInt gives 0 when "content" is absent, and
        // getString then throws because 0 is no resource id.
        if (savedInstanceState == null)
            mCuriosities = getString(args.getInt("content"));

        else {
            mCuriosities = savedInstanceState.getString("mCuriosities");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View fragment = inflater.inflate(R.layout._curiosities, container, false);

        TextView curiosities = (TextView) fragment.findViewById(R.id.curiosities_text);

        curiosities.setText(mCuriosities);

        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mCuriosities", mCuriosities);
    }
}
