/*
 * Hosts a GridViewPager whose page set is chosen once in onCreate. When ServiceWearableListener
 * reports a connection there are two rows, find and location; otherwise only location. It tracks
 * the selected page's position in mCurrentItem. Through the adapter it cancels that page's pending
 * action when the user leaves the page, when a broadcast with the stop action arrives, and when
 * the activity is destroyed.
 */
package com.qualario.wear.watchfinder.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.support.wearable.view.GridViewPager;
import android.text.TextUtils;

import com.qualario.wear.watchfinder.R;
import com.qualario.wear.watchfinder.adapter.AdapterGridPager;
import com.qualario.wear.watchfinder.adapter.AdapterGridPager.Page;
import com.qualario.wear.watchfinder.fragment.FragFind;
import com.qualario.wear.watchfinder.fragment.FragLocation;
import com.qualario.wear.watchfinder.service.ServiceWearableListener;

public class ActMain extends Activity {

    private static final String TAG = ActMain.class.getSimpleName();

    /**
     * One page per row, so the user moves between find and location vertically; row 0 is the find
     * page.
     */
    private static final Page[][] PAGES_CONNECTED = {
            {new Page(new FragFind(), R.drawable.img_bg_find)},
            {new Page(new FragLocation(), R.drawable.img_bg_location)}
    };

    /**
     * A single-page grid, so only the location page can ever be selected.
     */
    private static final Page[][] PAGES_DISCONNECTED = {
            {new Page(new FragLocation(), R.drawable.img_bg_location)}
    };

    private AdapterGridPager mAdapter;
    /**
     * Holds the column in x and the row in y, as GridViewPager's Point does; cancelAction passes
     * them back in row, column order.
     */
    private Point mCurrentItem;

    private GridViewPager.OnPageChangeListener onPageChangeListener = new GridViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int row, int col, float rowOffset, float colOffset, int rowOffsetPx, int colOffsetPx) {
        }

        @Override
        public void onPageSelected(int row, int col) {
            // Runs before the position update, so it cancels the page being left, not the one just
            // selected.
            cancelAction(); // Cancel action
            // Point.set takes x then y, hence column before row.
            mCurrentItem.set(col, row);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);

        final GridViewPager pager = (GridViewPager) findViewById(R.id.pager);
        pager.setAdapter(mAdapter = new AdapterGridPager(getFragmentManager(), ServiceWearableListener.isConnected() ? PAGES_CONNECTED : PAGES_DISCONNECTED));
        pager.setOnPageChangeListener(onPageChangeListener);
        // The starting position, used until the first page change is reported.
        mCurrentItem = pager.getCurrentItem();

        IntentFilter bcIf = new IntentFilter();
        bcIf.addAction("com.kodegalm.wear.watchfinder.ACTION_FINDING_STOP_FROM_OTHER");
        // Registered for the activity's whole life, so stop actions that arrive while paused
        // (e.g. screen off) are seen too.
        registerReceiver(mBroadcastReceiver, bcIf);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; a receiver left registered past onDestroy leaks
        // the activity.
        unregisterReceiver(mBroadcastReceiver);
        cancelAction(); // Cancel action
        super.onDestroy();
    }

    private void cancelAction() {
        // mAdapter is assigned in onCreate, so this only skips calls made before that.
        if (mAdapter != null) {
            mAdapter.cancelAction(mCurrentItem.y, mCurrentItem.x);
        }
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // Matches the filter's single action; any other action is ignored.
                if (!TextUtils.isEmpty(action) && "com.kodegalm.wear.watchfinder.ACTION_FINDING_STOP_FROM_OTHER".equals(action)) {
                    cancelAction(); // Cancel action
                }
            }
        }
    };
}
