/*
 * A page indicator is a ViewPager page-change listener adding no methods.
 */
package com.zalnorex.android.views.indicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {}
