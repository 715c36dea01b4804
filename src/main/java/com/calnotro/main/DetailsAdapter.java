/*
 * Feeds the details pager one fragment per visible section. Each page's fragment class is found by
 * name from its section, created by reflection and given the section's content resource id as an
 * argument; tab icons come from Sections by the same position. The constructor calls getSections,
 * which also fills the cache getIcon reads.
 */
package com.calnotro.main;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.util.Pair;

import com.astuetz.PagerSlidingTabStrip;
import com.calnotro.helpers.Sections;
import com.calnotro.helpers.Utils;

import java.util.ArrayList;

public class DetailsAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconTabProvider {

    /**
     * Argument key under which each section fragment receives its content resource id.
     */
    public static final String CONTENT = "content";

    private Context context;
    private ArrayList<Pair<String, Integer>> mSections;

    public DetailsAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
        this.mSections = Sections.getSections(context);
    }

    @Override
    public Fragment getItem(int position) {
        try {
            String section = mSections.get(position).first;
            // A section named "menu" maps to com.calnotro.sections.MenuFragment: first letter
            // upper-cased, the rest lower-cased.
            String fragmentName = Character.toUpperCase(section.charAt(0)) + section.substring(1).toLowerCase() + "Fragment";
            Class<?> fragmentClass = Class.forName("com.calnotro.sections." + fragmentName);
            // newInstance needs a public no-argument constructor on the named class.
            Fragment fragment = (Fragment) fragmentClass.newInstance();
            int content = Sections.getContent(context, section);
            // Sections only lists names whose content resource exists, so listed sections always
            // pass this check.
            if (content != 0) {
                Bundle extras = new Bundle();
                extras.putInt(CONTENT, content);
                fragment.setArguments(extras);
            }
            return fragment;
        } catch (ClassNotFoundException e) {
            Utils.log("ClassNotFoundException", e.getMessage());
            e.printStackTrace();
        } catch (InstantiationException e) {
            Utils.log("InstantiationException", e.getMessage());
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Utils.log("IllegalAccessException", e.getMessage());
            e.printStackTrace();
        }
        // Reached only after a reflection failure, which is logged; the pager then receives a null
        // fragment.
        return null;
    }

    @Override
    public int getCount() {
        return mSections.size();
    }

    @Override
    public int getPageIconResId(int position) {
        return Sections.getIcon(context, position);
    }
}
