/*
 * Builds each pager page by inflating the layout resource the subclass returns, letting the
 * subclass fill it for its position, and adding it to the container. The inflated view itself is
 * the page key: destroyItem removes that same view, and isViewFromObject matches pages by
 * identity.
 */
package com.zalnorex.android.views.nestedviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter whose pages are plain views: each page is inflated from getPageViewResourceId
 * and filled by setupView.
 */
public abstract class NestedViewPagerAdapter extends PagerAdapter {

    private Context context;

    public NestedViewPagerAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    protected abstract int getPageViewResourceId();

    protected abstract void setupView(View pageView, int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflating with attachToRoot false gives the page the container's layout params without
        // attaching it, so the addView call below adds it exactly once.
        View pageView = LayoutInflater.from(context).inflate(getPageViewResourceId(), container, false);
        setupView(pageView, position);
        container.addView(pageView);
        return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
