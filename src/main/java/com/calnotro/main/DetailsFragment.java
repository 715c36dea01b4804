/*
 * Hosts the section pager and keeps the action bar in step with the selected tab. onCreateView
 * wires the pager to its tab strip, tracks page selections and settling swipes, and replays the
 * current tab so the bar is coloured and titled before any swipe. The announcement banner is set
 * up only from the Server ready callback, after which the bar is refreshed on the UI thread so the
 * banner's action button also takes the section colour. mTab is saved across recreation and used
 * to find the current page for Back handling.
 */
package com.calnotro.main;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.astuetz.PagerSlidingTabStrip;
import com.calnotro.R;
import com.calnotro.helpers.Analytics;
import com.calnotro.helpers.Announcements;
import com.calnotro.helpers.Sections;
import com.calnotro.server.Server;

public class DetailsFragment extends Fragment {

    private LinearLayout mAnnouncementView;
    private ImageButton mAnnouncementAction;
    private PagerSlidingTabStrip mTabsView;
    /**
     * Index of the selected page; restored in onCreate from the "mTab" key of the saved state.
     */
    private int mTab = 0;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mTab = savedInstanceState.getInt("mTab", 0);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final Activity activity = getActivity();

        // Inflate layout
        View view = inflater.inflate(R.layout.details, container, false);

        // Tab pager view
        ViewPager pagerView = (ViewPager) view.findViewById(R.id.details_pager);
        // Uses getFragmentManager, the same manager backPressed searches for the current page.
        DetailsAdapter adapter = new DetailsAdapter(activity, getFragmentManager());
        pagerView.setAdapter(adapter);

        mTabsView = (PagerSlidingTabStrip) view.findViewById(R.id.details_tabs);
        mTabsView.setViewPager(pagerView);

        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mTab = position;

                updateActionBar(position);
                Analytics.trackScreen(activity, Sections.getSections(activity).get(position).first);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Counted when the pager starts settling toward a page, not on every scroll frame.
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    Analytics.trackEvent(activity, "section", "changed", true);
                }
            }
        };
        // Set on the tab strip, which is attached to the pager and passes its page events on to
        // this listener.
        mTabsView.setOnPageChangeListener(pageChangeListener);
        // Setting a listener does not report the current page, so this applies colour and title
        // for mTab (0, or the saved tab) and tracks its screen.
        pageChangeListener.onPageSelected(mTab);

        // Announcement view
        mAnnouncementView = (LinearLayout) view.findViewById(R.id.announcement);
        // The banner and its action button are set up only once Server signals it is ready; the
        // bar refresh that follows is posted to the UI thread because it changes views.
        Server.onReadyListener(new Runnable() {
            @Override
            public void run() {
                Announcements.init(activity, "main", mAnnouncementView, 2);
                // Until this lookup runs, mAnnouncementAction is null and updateActionBar leaves
                // the button alone.
                mAnnouncementAction = (ImageButton) mAnnouncementView.findViewById(R.id.announcement_action);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateActionBar(mTab);
                    }
                });
            }
        });

        return view;
    }

    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("mTab", mTab);
    }

    private void updateActionBar(int position) {
        Activity activity = getActivity();
        // Skips the update when the fragment is no longer attached, for example when the Server
        // callback arrives late.
        if (getActivity() != null) {
            ActionBar actionBar = activity.getActionBar();
            int color = Sections.getColor(activity, position);
            actionBar.setBackgroundDrawable(new ColorDrawable(color));
            // Tabs indicator
            mTabsView.setIndicatorColor(color);
            // Announcement action button
            if (mAnnouncementAction != null) {
                mAnnouncementAction.setBackgroundColor(color);
            }
            // Action bar title
            actionBar.setTitle(Sections.getTitle(activity, position));
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
        }
    }

    public boolean backPressed() {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this
        // finds the page for mTab; every page must extend SectionFragment for the cast to hold.
        SectionFragment fragment = (SectionFragment) getFragmentManager().findFragmentByTag("android:switcher:" + R.id.details_pager + ":" + mTab);
        return fragment.backPressed();
    }

    /**
     * Base class for section pages; the default backPressed returns false, meaning the page did
     * not handle Back.
     */
    public static class SectionFragment extends Fragment {

        public boolean backPressed() {
            return false;
        }
    }

}
