package android.support.wearable.view;

import android.app.Fragment;
import android.app.FragmentManager;

/**
 * Stand-in for the Wear view library's FragmentGridPagerAdapter (not served): the rows of pages,
 * each row with its own number of columns, shown by a GridViewPager as fragments.
 */
public abstract class FragmentGridPagerAdapter {

    final FragmentManager mFragmentManager;

    public FragmentGridPagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    public abstract Fragment getFragment(int row, int column);

    public abstract int getRowCount();

    public abstract int getColumnCount(int row);

    public abstract ImageReference getBackground(int row, int column);
}
