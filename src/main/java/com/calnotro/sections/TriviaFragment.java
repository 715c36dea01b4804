/*
 * Lists short facts in a ListView. The facts come from the string-array resource named by the
 * "content" argument, or from the saved state after recreation. An inline BaseAdapter maps each
 * array position to one row.
 */
package com.calnotro.sections;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calnotro.R;
import com.calnotro.main.DetailsFragment;

public class TriviaFragment extends DetailsFragment.SectionFragment {
    private String[] mFacts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        if (savedInstanceState == null)
            mFacts = getResources().getStringArray(args.getInt("content"));

        else
            mFacts = savedInstanceState.getStringArray("mFacts");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View fragment = inflater.inflate(R.layout._trivia, container, false);

        // The details for the list
        ListView factList = (ListView) fragment.findViewById(R.id.trivia_list);

        // The adapter reads mFacts on each call, so it shows whatever array the fragment holds; an
        // item's id is just its position.
        ListAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mFacts.length;
            }

            @Override
            public Object getItem(int position) {
                return mFacts[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new TextView is built for every row and convertView is not reused; text size
                // 20 is in scaled pixels, while padding 15 is in raw pixels.
                TextView fact = new TextView(getActivity());

                fact.setTextSize(20);
                fact.setPadding(15, 15, 15, 15);
                fact.setText(mFacts[position]);

                return fact;
            }
        };

        factList.setAdapter(adapter);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArray("mFacts", mFacts);
    }
}
