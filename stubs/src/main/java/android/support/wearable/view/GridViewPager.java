package android.support.wearable.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Small working replacement for the Wear view library's GridViewPager (not served). It shows the
 * current page's fragment in itself, over that page's background. A swipe left or right moves to
 * the next or previous column, up or down to the next or previous row (at its first column); the
 * new page is shown and reported to onPageSelected. It needs an id, which the fragments go in.
 */
public class GridViewPager extends FrameLayout {

    public interface OnPageChangeListener {
        void onPageScrolled(int row, int column, float rowOffset, float columnOffset, int rowOffsetPixels, int columnOffsetPixels);

        void onPageSelected(int row, int column);

        void onPageScrollStateChanged(int state);
    }

    private final int mTouchSlop;
    private FragmentGridPagerAdapter mAdapter;
    private OnPageChangeListener mOnPageChangeListener;
    private int mRow;
    private int mColumn;
    private float mDownX;
    private float mDownY;

    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(FragmentGridPagerAdapter adapter) {
        mAdapter = adapter;
        mRow = 0;
        mColumn = 0;
        showPage();
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    /** x is the column, y the row. */
    public Point getCurrentItem() {
        return new Point(mColumn, mRow);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.hypot(event.getX() - mDownX, event.getY() - mDownY) > mTouchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && mAdapter != null) {
            float dx = event.getX() - mDownX;
            float dy = event.getY() - mDownY;
            if (Math.abs(dx) > mTouchSlop && Math.abs(dx) >= Math.abs(dy)) {
                int column = mColumn + (dx < 0 ? 1 : -1);
                if (column >= 0 && column < mAdapter.getColumnCount(mRow)) {
                    select(mRow, column);
                }
            } else if (Math.abs(dy) > mTouchSlop) {
                int row = mRow + (dy < 0 ? 1 : -1);
                if (row >= 0 && row < mAdapter.getRowCount()) {
                    select(row, 0);
                }
            }
        }
        return true;
    }

    private void select(int row, int column) {
        mRow = row;
        mColumn = column;
        showPage();
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageSelected(row, column);
        }
    }

    private void showPage() {
        if (mAdapter.getRowCount() == 0) {
            return;
        }
        mAdapter.mFragmentManager.beginTransaction()
                .replace(getId(), mAdapter.getFragment(mRow, mColumn))
                .commit();
        ImageReference background = mAdapter.getBackground(mRow, mColumn);
        setBackgroundResource(background == null ? 0 : background.mResId);
    }
}
