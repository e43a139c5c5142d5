package com.solnomex.app.MyIndicator;

import android.view.View;

/**
 * Contract for the sliding indicator; sizes are asked per tab count, so they may scale with it.
 */
public interface ScrollBar
{

     enum Gravity {
         TOP,TOP_FLOAT,BOTTOM,BOTTOM_FLOAT,CENTENT,CENTENT_BACKGROUND
    }
    Gravity getGravity();
    View getSlideView();
    int getHeight(int tabCount);
    int getWidth(int tabCount);
    void onPageScrolled(int position, float ratio, int positionOffsetPixels);
}
