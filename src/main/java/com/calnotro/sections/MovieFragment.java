/*
 * Displays movie details: title, year, rating, duration, genres, directors, writers, cast and
 * plot. On first creation it reads nine strings from the typed-array resource whose id is the
 * "content" argument, at the fixed indexes declared below. After recreation it restores the same
 * nine fields from the Bundle keys that onSaveInstanceState writes. onCreateView then copies the
 * fields into the layout, adding fixed text around year, rating and duration. Field names, Bundle
 * keys and indexes must stay in step across onCreate and onSaveInstanceState, or a restored screen
 * shows empty values.
 */
package com.calnotro.sections;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnotro.R;
import com.calnotro.main.DetailsFragment;

public class MovieFragment extends DetailsFragment.SectionFragment {
    /**
     * Item positions in the content typed array; the resource must list its nine strings in
     * exactly this order, and an index with no item makes getString return null.
     */
    private static final Integer TITLE   = 0;
    private static final Integer YEAR    = 1;
    private static final Integer RATING  = 2;
    private static final Integer DURATION= 3;
    private static final Integer GENRES   = 4;
    private static final Integer DIRECTOR= 5;
    private static final Integer WRITERS = 6;
    private static final Integer CAST    = 7;
    private static final Integer PLOT    = 8;

    private String mTitle;
    private String mYear;
    private String mRating;
    private String mDuration;
    private String mGenres;
    private String mDirectors;
    private String mWriters;
    private String mCast;
    private String mPlot;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        if (savedInstanceState == null) {
            // getInt returns 0 when "content" is absent, and 0 is never a valid resource id, so
            // the argument is required here.
            TypedArray content = getResources().obtainTypedArray(args.getInt("content"));
            mTitle = content.getString(TITLE);
            mYear = content.getString(YEAR);
            mRating = content.getString(RATING);
            mDuration = content.getString(DURATION);
            mGenres = content.getString(GENRES);
            mDirectors = content.getString(DIRECTOR);
            mWriters = content.getString(WRITERS);
            mCast = content.getString(CAST);
            mPlot = content.getString(PLOT);

            // Recycle only after all nine items are read; the array must not be used afterwards.
            content.recycle();
        } else {
            mTitle = savedInstanceState.getString("mTitle");
            mYear = savedInstanceState.getString("mYear");
            mRating = savedInstanceState.getString("mRating");
            mDuration = savedInstanceState.getString("mDuration");
            mGenres = savedInstanceState.getString("mGenres");
            mDirectors = savedInstanceState.getString("mDirectors");
            mWriters = savedInstanceState.getString("mWriters");
            mCast = savedInstanceState.getString("mCast");
            mPlot = savedInstanceState.getString("mPlot");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View fragment = inflater.inflate(R.layout._movie, container, false);

        TextView title       = (TextView) fragment.findViewById(R.id.movie_title);
        TextView year        = (TextView) fragment.findViewById(R.id.movie_year);
        TextView rating      = (TextView) fragment.findViewById(R.id.movie_rating);
        TextView duration    = (TextView) fragment.findViewById(R.id.movie_duration);
        TextView genres       = (TextView) fragment.findViewById(R.id.movie_genre);
        TextView directors   = (TextView) fragment.findViewById(R.id.movie_directors);
        TextView writers     = (TextView) fragment.findViewById(R.id.movie_writers);
        TextView cast        = (TextView) fragment.findViewById(R.id.movie_cast);
        TextView plot        = (TextView) fragment.findViewById(R.id.movie_plot);

        title.setText(mTitle);
        // Year is wrapped in parentheses, so 1994 shows as "(1994)"; a null year shows "(null)"
        // through string concatenation.
        year.setText("(" + mYear + ")");
        // Rating gets a "/10" suffix, so 8.3 shows as "8.3/10", and duration a unit, so 142 shows
        // as "142 minutes".
        rating.setText(mRating + "/10");
        duration.setText(mDuration + " minutes");
        genres.setText(mGenres);
        directors.setText(mDirectors);
        writers.setText(mWriters);
        cast.setText(mCast);
        plot.setText(mPlot);

        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mTitle", mTitle);
        outState.putString("mYear", mYear);
        outState.putString("mRating", mRating);
        outState.putString("mDuration", mDuration);
        outState.putString("mGenres", mGenres);
        outState.putString("mDirectors", mDirectors);
        outState.putString("mWriters", mWriters);
        outState.putString("mCast", mCast);
        outState.putString("mPlot", mPlot);
    }
}
