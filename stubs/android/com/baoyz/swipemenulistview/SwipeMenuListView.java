// Stand-in for the SwipeMenuListView library's SwipeMenuListView: a ListView whose rows open a
// menu of buttons on the right when swiped left. No animation; the menu is simply shown or hidden.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /** Horizontal distance in px a touch must move to count as a swipe. */
    private static final int SWIPE_DISTANCE = 40;

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private MenuRow mOpenRow;

    private float mDownX;
    private float mDownY;
    private int mDownPosition = INVALID_POSITION;
    private boolean mTracking;
    private boolean mSwiping;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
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

    /** Closes the open menu, if any. */
    public void closeMenu() {
        if (mOpenRow != null) {
            mOpenRow.setMenuOpen(false);
            mOpenRow = null;
        }
    }

    private void openMenu(MenuRow row) {
        if (mOpenRow != null && mOpenRow != row) {
            mOpenRow.setMenuOpen(false);
        }
        row.setMenuOpen(true);
        mOpenRow = row;
    }

    // ---- swipe gesture ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Reached for every event only while a child took the ACTION_DOWN; otherwise the events
        // go straight to onTouchEvent.
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            startTracking(ev);
            return super.onInterceptTouchEvent(ev);
        }
        if (checkSwipe(ev)) {
            cancelListTouch(ev);
            endTrackingIfLast(ev);
            return true;
        }
        endTrackingIfLast(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            startTracking(ev);
            return super.onTouchEvent(ev);
        }
        if (mSwiping) {
            endTrackingIfLast(ev);
            return true;
        }
        if (checkSwipe(ev)) {
            // Cancel ListView's own handling so the swipe is not also taken as a tap.
            cancelListTouch(ev);
            endTrackingIfLast(ev);
            return true;
        }
        endTrackingIfLast(ev);
        return super.onTouchEvent(ev);
    }

    private void startTracking(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mDownPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
        mTracking = true;
        mSwiping = false;
    }

    private void endTrackingIfLast(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mTracking = false;
            mSwiping = false;
        }
    }

    /**
     * Returns true when this event makes (or continues) a horizontal swipe. A left swipe opens
     * the touched row's menu, a right swipe closes the open menu.
     */
    private boolean checkSwipe(MotionEvent ev) {
        if (mSwiping) {
            return true;
        }
        int action = ev.getActionMasked();
        if (!mTracking || (action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP)) {
            return false;
        }
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (Math.abs(dx) < SWIPE_DISTANCE || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        // Once the horizontal move reaches 40 px and outweighs the vertical, the menu is shown or
        // hidden at once, whereas in the library the row follows the finger and the menu slides in
        // with an animation.
        mSwiping = true;
        if (dx < 0) {
            View child = mDownPosition == INVALID_POSITION
                    ? null : getChildAt(mDownPosition - getFirstVisiblePosition());
            if (child instanceof MenuRow) {
                openMenu((MenuRow) child);
            }
        } else {
            closeMenu();
        }
        return true;
    }

    private void cancelListTouch(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    // ---- rows ----

    /**
     * A row: the app's own row view taking the free width, then the menu (GONE until opened).
     * Not clickable itself, so a tap on the app's view still reaches OnItemClickListener.
     */
    private class MenuRow extends LinearLayout {
        private View mContentView;
        private LinearLayout mMenuView;
        private SwipeMenu mMenu;
        private int mViewType;
        private int mPosition;

        MenuRow(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mMenuView = new LinearLayout(context);
            mMenuView.setOrientation(HORIZONTAL);
            mMenuView.setVisibility(GONE);
            addView(mMenuView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        void setContentView(View view) {
            if (view == mContentView) {
                return;
            }
            if (mContentView != null) {
                removeView(mContentView);
            }
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            int height = lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT;
            addView(view, 0, new LinearLayout.LayoutParams(0, height, 1f));
            mContentView = view;
        }

        void buildMenu(int viewType) {
            mViewType = viewType;
            mMenuView.removeAllViews();
            mMenu = new SwipeMenu(getContext());
            mMenu.setViewType(viewType);
            if (mMenuCreator != null) {
                mMenuCreator.create(mMenu);
            }
            List<SwipeMenuItem> items = mMenu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                mMenuView.addView(createItemView(items.get(i), i));
            }
        }

        private TextView createItemView(SwipeMenuItem item, final int index) {
            TextView tv = new TextView(getContext());
            int width = item.getWidth() > 0 ? item.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT;
            tv.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
            tv.setGravity(Gravity.CENTER);
            tv.setText(item.getTitle());
            if (item.getTitleSize() > 0) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            }
            tv.setTextColor(item.getTitleColor());
            if (item.getBackground() != 0) {
                tv.setBackgroundResource(item.getBackground());
            }
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClicked(index);
                }
            });
            return tv;
        }

        private void onItemClicked(int index) {
            boolean keepOpen = false;
            if (mOnMenuItemClickListener != null) {
                keepOpen = mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index);
            }
            if (!keepOpen) {
                setMenuOpen(false);
                if (mOpenRow == this) {
                    mOpenRow = null;
                }
            }
        }

        void setMenuOpen(boolean open) {
            // Showing the menu takes width from the content view, which has weight 1 and so
            // narrows, instead of sliding the content left over the menu as the library does.
            mMenuView.setVisibility(open ? VISIBLE : GONE);
        }
    }

    // ---- adapter ----

    /** Wraps the app's adapter; everything but getView passes straight through. */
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
            int viewType = mAdapter.getItemViewType(position);
            MenuRow row;
            View oldContent = null;
            if (convertView instanceof MenuRow) {
                row = (MenuRow) convertView;
                oldContent = row.mContentView;
            } else {
                row = new MenuRow(getContext());
            }
            View content = mAdapter.getView(position, oldContent, parent);
            row.setContentView(content);

            if (row.mMenu == null || row.mViewType != viewType) {
                row.buildMenu(viewType);
                if (mOpenRow == row) {
                    closeMenu();
                }
            } else if (mOpenRow == row && row.mPosition != position) {
                // The row now shows another item, so its menu no longer belongs to it.
                closeMenu();
            }
            row.mPosition = position;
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
