// Stand-in for SwipeMenuListView (not served by any registry): only the members this app calls.
// Each row is wrapped so its menu (built by the SwipeMenuCreator) sits right of the content;
// swiping the row left shows the menu, tapping a menu button calls the OnMenuItemClickListener
// (the menu closes when it returns false), tapping elsewhere closes an open menu.
package com.baoyz.swipemenulistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * Tracks one gesture at a time in mTouchState. A touch that lands outside the open menu closes
 * that menu and swallows the rest of the gesture. A mostly horizontal move past the touch slop, on
 * a row that has a menu, becomes a swipe and cancels the list's own handling. On release, the row
 * opens if it has scrolled past half its menu width and closes otherwise. Only a leftward swipe
 * that reveals the menu on the right is offered, and there is no direction setting, unlike the
 * library, whose list has setSwipeDirection.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_SWIPE = 1;
    private static final int TOUCH_OTHER = 2;
    private static final int TOUCH_SWALLOW = 3;

    private final int mTouchSlop;
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private int mTouchState = TOUCH_NONE;
    private float mDownX;
    private float mDownY;
    private int mStartScroll;
    private SwipeMenuLayout mTouchRow;
    private SwipeMenuLayout mOpenRow;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    private SwipeMenuLayout rowAt(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) return null;
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                mDownX = ev.getX();
                mDownY = ev.getY();
                mTouchState = TOUCH_NONE;
                mTouchRow = rowAt(mDownX, mDownY);
                if (mOpenRow != null) {
                    boolean onOpenMenu = mTouchRow == mOpenRow && mOpenRow.isOnMenu(mDownX - mOpenRow.getLeft());
                    if (!onOpenMenu) {
                        mOpenRow.close(true);
                        mOpenRow = null;
                        mTouchState = TOUCH_SWALLOW;
                        return true;
                    }
                }
                mStartScroll = mTouchRow == null ? 0 : mTouchRow.getScrollX();
                return super.dispatchTouchEvent(ev);
            }
            case MotionEvent.ACTION_MOVE: {
                if (mTouchState == TOUCH_SWALLOW) return true;
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                if (mTouchState == TOUCH_NONE) {
                    if (Math.abs(dy) > mTouchSlop && Math.abs(dy) >= Math.abs(dx)) {
                        mTouchState = TOUCH_OTHER;
                    } else if (Math.abs(dx) > mTouchSlop && mTouchRow != null && mTouchRow.getMenuWidth() > 0) {
                        mTouchState = TOUCH_SWIPE;
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (mTouchState == TOUCH_SWIPE) {
                    mTouchRow.scrollMenu(mStartScroll - (int) dx);
                    return true;
                }
                return super.dispatchTouchEvent(ev);
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                int state = mTouchState;
                mTouchState = TOUCH_NONE;
                if (state == TOUCH_SWALLOW) return true;
                if (state == TOUCH_SWIPE) {
                    if (mTouchRow.getScrollX() > mTouchRow.getMenuWidth() / 2) {
                        mTouchRow.open();
                        mOpenRow = mTouchRow;
                    } else {
                        mTouchRow.close(true);
                        if (mOpenRow == mTouchRow) mOpenRow = null;
                    }
                    return true;
                }
                return super.dispatchTouchEvent(ev);
            }
            default:
                return mTouchState == TOUCH_SWALLOW || super.dispatchTouchEvent(ev);
        }
    }

    private void onMenuButtonClick(SwipeMenuLayout row, int index) {
        boolean keepOpen = mOnMenuItemClickListener != null
                && mOnMenuItemClickListener.onMenuItemClick(row.mPosition, row.mMenu, index);
        if (!keepOpen) {
            row.close(true);
            if (mOpenRow == row) mOpenRow = null;
        }
    }

    /** A list row: the adapter's view, and right of it the menu buttons, shown by scrolling. */
    private class SwipeMenuLayout extends ViewGroup {

        private View mContent;
        private LinearLayout mMenuView;
        private SwipeMenu mMenu;
        private int mPosition;
        private ValueAnimator mAnimator;

        SwipeMenuLayout(Context context, View content) {
            super(context);
            setContentView(content);
        }

        View getContentView() {
            return mContent;
        }

        void setContentView(View content) {
            if (mContent != null) removeView(mContent);
            mContent = content;
            addView(content, 0);
        }

        void bind(int position) {
            mPosition = position;
            if (mMenu == null && mMenuCreator != null) {
                buildMenu();
            }
            if (mAnimator != null) mAnimator.cancel();
            scrollTo(0, 0);
            if (mOpenRow == this) mOpenRow = null;
        }

        private void buildMenu() {
            mMenu = new SwipeMenu();
            mMenuCreator.create(mMenu);
            List<SwipeMenuItem> items = mMenu.getMenuItems();
            if (items.isEmpty()) {
                mMenu = null;
                return;
            }
            mMenuView = new LinearLayout(getContext());
            mMenuView.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                ImageView button = new ImageView(getContext());
                button.setScaleType(ImageView.ScaleType.CENTER);
                button.setBackground(item.getBackground());
                button.setImageDrawable(item.getIcon());
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuButtonClick(SwipeMenuLayout.this, index);
                    }
                });
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(item.getWidth(),
                        LinearLayout.LayoutParams.MATCH_PARENT);
                lp.gravity = Gravity.CENTER_VERTICAL;
                mMenuView.addView(button, lp);
            }
            addView(mMenuView);
        }

        int getMenuWidth() {
            if (mMenu == null) return 0;
            int width = 0;
            for (SwipeMenuItem item : mMenu.getMenuItems()) {
                width += item.getWidth();
            }
            return width;
        }

        boolean isOnMenu(float xInRow) {
            return getScrollX() > 0 && xInRow >= getWidth() - getScrollX();
        }

        void scrollMenu(int x) {
            if (mAnimator != null) mAnimator.cancel();
            scrollTo(Math.max(0, Math.min(getMenuWidth(), x)), 0);
        }

        void open() {
            animateTo(getMenuWidth());
        }

        void close(boolean animate) {
            if (animate) {
                animateTo(0);
            } else {
                scrollMenu(0);
            }
        }

        private void animateTo(int x) {
            if (mAnimator != null) mAnimator.cancel();
            mAnimator = ValueAnimator.ofInt(getScrollX(), x);
            mAnimator.setDuration(200);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scrollTo((Integer) animation.getAnimatedValue(), 0);
                }
            });
            mAnimator.start();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            LayoutParams lp = mContent.getLayoutParams();
            int childHeight = lp == null ? LayoutParams.WRAP_CONTENT : lp.height;
            mContent.measure(widthMeasureSpec, getChildMeasureSpec(heightMeasureSpec, 0, childHeight));
            int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                    ? mContent.getMeasuredWidth() : MeasureSpec.getSize(widthMeasureSpec);
            int height = mContent.getMeasuredHeight();
            if (mMenuView != null) {
                mMenuView.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            mContent.layout(0, 0, width, height);
            if (mMenuView != null) {
                mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(), height);
            }
        }
    }

    /** Wraps every row of the app's adapter in a SwipeMenuLayout. */
    private class MenuAdapter implements WrapperListAdapter {

        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout row;
            if (convertView instanceof SwipeMenuLayout) {
                row = (SwipeMenuLayout) convertView;
                View old = row.getContentView();
                View content = mAdapter.getView(position, old, parent);
                if (content != old) row.setContentView(content);
            } else {
                row = new SwipeMenuLayout(getContext(), mAdapter.getView(position, null, parent));
            }
            row.bind(position);
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
