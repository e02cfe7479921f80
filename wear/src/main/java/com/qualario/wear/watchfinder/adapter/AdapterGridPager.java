/*
 * Serves a fixed, possibly ragged two-dimensional array of Page entries to a GridViewPager. The
 * outer index is the row and the inner index the column. Each Page pairs a FragAbs with a
 * background drawable id. cancelAction lets the host reach the fragment at a position and ask it
 * to cancel its current work.
 */
package com.qualario.wear.watchfinder.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.wearable.view.FragmentGridPagerAdapter;
import android.support.wearable.view.ImageReference;

import com.qualario.wear.watchfinder.fragment.FragAbs;

public class AdapterGridPager extends FragmentGridPagerAdapter {

    private Page[][] mPages;

    public AdapterGridPager(FragmentManager fm, Page[][] pages) {
        super(fm);
        mPages = pages;
    }

    @Override
    public Fragment getFragment(int row, int col) {
        // Returns the same stored instance on every call rather than building a new one.
        return mPages[row][col].getFragment();
    }

    @Override
    public int getRowCount() {
        return mPages.length;
    }

    @Override
    public int getColumnCount(int rowNum) {
        // Rows may differ in length; for example, PAGES_CONNECTED has one column in each of its
        // two rows.
        return mPages[rowNum].length;
    }

    @Override
    public ImageReference getBackground(int row, int column) {
        return ImageReference.forDrawable(mPages[row][column].getBackgroundResId());
    }

    /**
     * Row and column must be inside the array, or this throws ArrayIndexOutOfBoundsException.
     */
    public void cancelAction(int row, int column) {
        mPages[row][column].getFragment().cancel();
    }

    public static class Page {

        private FragAbs fragment;

        private int backgroundResId;

        public Page(FragAbs fragment, int backgroundResId) {
            this.fragment = fragment;
            this.backgroundResId = backgroundResId;
        }

        public FragAbs getFragment() {
            return fragment;
        }

        public void setFragment(FragAbs fragment) {
            this.fragment = fragment;
        }

        public int getBackgroundResId() {
            return backgroundResId;
        }

        public void setBackgroundResId(int backgroundResId) {
            this.backgroundResId = backgroundResId;
        }
    }
}
