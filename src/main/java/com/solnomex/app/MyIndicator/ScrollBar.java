package com.solnomex.app.MyIndicator;

import android.view.View;

/**
 * Contract for the sliding indicator; sizes are asked with the selected tab's size, so they may follow it.
 */
public interface ScrollBar
{

     enum Gravity {
         TOP,TOP_FLOAT,BOTTOM,BOTTOM_FLOAT,CENTENT,CENTENT_BACKGROUND
    }
    Gravity getGravity();
    View getSlideView();
    int getHeight(int tabHeight);
    int getWidth(int tabWidth);
    void onPageScrolled(int position, float ratio, int positionOffsetPixels);
}
