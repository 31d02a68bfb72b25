// Stand-in for the SwipeMenuListView library's SwipeMenuItem: one button of a swipe menu.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.Color;

public class SwipeMenuItem {

    private Context mContext;
    private String mTitle;
    private int mTitleSize;
    private int mTitleColor = Color.BLACK;
    private int mWidth;
    private int mBackground;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /** Title size in sp; 0 keeps the TextView default. */
    public int getTitleSize() {
        return mTitleSize;
    }

    public void setTitleSize(int titleSize) {
        mTitleSize = titleSize;
    }

    public int getTitleColor() {
        return mTitleColor;
    }

    public void setTitleColor(int titleColor) {
        mTitleColor = titleColor;
    }

    /** Width in px; 0 or less means wrap the title. */
    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    /** Background drawable resource id; 0 means none. */
    public int getBackground() {
        return mBackground;
    }

    public void setBackground(int resId) {
        mBackground = resId;
    }
}
