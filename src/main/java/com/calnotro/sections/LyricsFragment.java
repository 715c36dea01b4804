/*
 * Displays a song's title, artist and lyrics. The "content" argument names a typed-array resource
 * whose items 0, 1 and 2 hold those three strings. onCreate reads them once, and on recreation
 * reads them back from the Bundle keys written by onSaveInstanceState. onCreateView only copies
 * the three fields into the layout's text views, so the fields must already be set, which the
 * fragment lifecycle ensures by running onCreate first.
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

public class LyricsFragment extends DetailsFragment.SectionFragment {
    /**
     * Item indexes within the typed array; the resource must list title, artist and lyrics in this
     * order.
     */
    private static final Integer TITLE  = 0;
    private static final Integer ARTIST = 1;
    private static final Integer TEXT   = 2;

    private String mTitle;
    private String mArtist;
    private String mLyrics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        if (savedInstanceState == null) {
            TypedArray content = getResources().obtainTypedArray(args.getInt("content"));
            mTitle = content.getString(TITLE);
            mArtist = content.getString(ARTIST);
            mLyrics = content.getString(TEXT);
            // Returns the typed array to the resource system; it is not read again after this.
            content.recycle();

        } else {
            mTitle = savedInstanceState.getString("mTitle");
            mArtist = savedInstanceState.getString("mArtist");
            mLyrics = savedInstanceState.getString("mLyrics");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View fragment = inflater.inflate(R.layout._lyrics, container, false);

        final TextView song   = (TextView) fragment.findViewById(R.id.lyrics_title);
        TextView artist = (TextView) fragment.findViewById(R.id.lyrics_artist);
        final TextView lyrics = (TextView) fragment.findViewById(R.id.lyrics_text);

        song.setText(mTitle);
        artist.setText(mArtist);
        lyrics.setText(mLyrics);

        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mTitle", mTitle);
        outState.putString("mArtist", mArtist);
        outState.putString("mLyrics", mLyrics);
    }
}
