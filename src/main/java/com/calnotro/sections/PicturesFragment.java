/*
 * Shows a column of remote images. The image URLs come from the string-array resource named by the
 * "content" argument, or from the saved state after recreation. onCreateView only inflates the
 * layout and keeps its picture container; onViewCreated then builds one ImageView per URL, adds it
 * to that container at full width and a fixed height, and hands the URL to the shared Universal
 * Image Loader instance.
 */
package com.calnotro.sections;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.calnotro.R;
import com.calnotro.main.DetailsFragment;

public class PicturesFragment extends DetailsFragment.SectionFragment {
    private static final String TAG = PicturesFragment.class.getName();

    private String[] mPictures;
    private LinearLayout mPictureContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        if (savedInstanceState == null) {
            mPictures = getResources().getStringArray(args.getInt("content"));
        } else {
            mPictures = savedInstanceState.getStringArray("mPictures");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View fragment = inflater.inflate(R.layout._pictures, container, false);

        mPictureContainer = (LinearLayout) fragment.findViewById(R.id.picture_container);

        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs each time a view is created, filling the freshly inflated container, so images are
        // not added twice to one container.
        generateImage();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArray("mPictures", mPictures);
    }

    private void generateImage() {
        // Views are cleared before loading, images are cached in memory and on disk and scaled
        // exactly to the view, and a default drawable shows while loading, for an empty URL and on
        // failure.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.default_image)
                .showImageForEmptyUri(R.drawable.default_image)
                .showImageOnFail(R.drawable.default_image)
                .build();

        // getInstance returns the library's singleton, which must already be configured with init
        // before displayImage is called.
        ImageLoader imageLoader = ImageLoader.getInstance();

        for (String url: mPictures) {
            ImageView image = new ImageView(getActivity());
            image.setScaleType(ImageView.ScaleType.FIT_XY);

            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.image_height));

            mPictureContainer.addView(image, imageParams);
            imageLoader.displayImage(url, image, options);
        }
    }
}
