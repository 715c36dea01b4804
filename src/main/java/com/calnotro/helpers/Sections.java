/*
 * Lists the app's sections and maps a visible position to their resources. getSections reads the
 * names in R.array.items once, keeps only those with a "<name>_content" string or array resource,
 * and caches each kept name with its index in the items array. getIcon, getTitle and getColor use
 * that index into the icons, titles and colors arrays, so getSections must have run before them
 * and all four arrays must keep the same order.
 */
package com.calnotro.helpers;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.Pair;

import com.calnotro.R;

import java.util.ArrayList;

public class Sections {

    /**
     * Built on first use and never rebuilt; each pair holds a section name and its index in
     * R.array.items.
     */
    private static ArrayList<Pair<String, Integer>> sections;

    public static ArrayList<Pair<String, Integer>> getSections(Context context) {
        if (sections == null) {
            sections = new ArrayList<>();
            TypedArray items = context.getResources().obtainTypedArray(R.array.items);
            for (int i = 0; i < items.length(); i++) {
                String section = items.getString(i);
                if (Sections.getContent(context, section) != 0) {
                    // The original index i is kept, not the filtered position: if the second of
                    // three items has no content, position 1 maps to index 2.
                    sections.add(new Pair(section, i));
                }
            }
            items.recycle();
        }
        // A shallow copy, so callers can change the list without changing the cache.
        return (ArrayList<Pair<String, Integer>>) sections.clone();
    }

    public static int getIcon(Context context, int position) {
        int index = sections.get(position).second;
        return context.getResources().obtainTypedArray(R.array.icons).getResourceId(index, 0);
    }

    public static String getTitle(Context context, int position) {
        int index = sections.get(position).second;
        return context.getResources().obtainTypedArray(R.array.titles).getString(index);
    }

    public static int getColor(Context context, int position) {
        int index = sections.get(position).second;
        int defaultColor = ContextCompat.getColor(context, R.color.app_color);
        return context.getResources().obtainTypedArray(R.array.colors).getColor(index, defaultColor);
    }

    public static int getContent(Context context, String section) {
        // getIdentifier returns 0 when no resource exists, so OR-ing the string and array lookups
        // yields the id of whichever exists, or 0 when neither does.
        return context.getResources().getIdentifier(section + "_content", "string", context.getPackageName()) |
                context.getResources().getIdentifier(section + "_content", "array", context.getPackageName());
    }
}
