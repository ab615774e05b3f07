/*
 * Shows a titled bar chart whose bars and value labels are built from a sorted key-to-item map and
 * can grow in with an animation. Construction inflates the layout, reads the title, subtitle and
 * orientation attributes, and may switch to a horizontal arrangement by swapping layout sizes and
 * reversing children. setData builds or reuses one bar view and one label view per entry.
 * animateBars grows every bar and then fades in the labels. resetView hides them so the animation
 * can replay. While an animation runs, new data is held back by mIsAnimating and mNeedsUpdate,
 * then applied when the animation ends.
 */
package com.zalnorex.android.views.graphs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnorex.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BarGraph extends RelativeLayout {
	private LayoutInflater mInflater;
	private TextView mTitle;
	private TextView mSubtitle;
	private LinearLayout mDataContainer;
	private LinearLayout mLabelContainer;
	private LinearLayout mBarContainer;
	private View mSelectedChild;
	private View mDivider;
	/**
	 * Pixel length of a bar whose value equals the array's maximum. Every other bar scales
	 * linearly from it.
	 */
	private int mMaxBarLength;
	/**
	 * Thickness of each bar across its growth axis. It is also the minimum height of horizontal
	 * labels and the source of the title's bottom padding.
	 */
	private int mMinBarWidth;
	private int mTextColor;
	private int mTextColorEmpty;
	private BarGraphArray mItems;
	private long mAnimationDuration;
	private int mOrientation = LinearLayout.VERTICAL;
	/**
	 * Set and cleared only by the listener of the full animation set in animateBars.
	 */
	private boolean mIsAnimating = false;
	/**
	 * Cleared once an animation starts and set again by resetView, so each reset allows exactly
	 * one replay.
	 */
	private boolean mShouldAnimate = true;
	/**
	 * Records that setData arrived mid-animation. Only the latest mItems is applied afterwards.
	 */
	private boolean mNeedsUpdate;

	public BarGraph(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		// init must run before initAttrs, because initAttrs writes into the title and subtitle
		// views that init looks up.
		init(context);
		initAttrs(attrs);
		// An empty default array until setData supplies real items.
		mItems = new BarGraphArray(R.string.title_default_graph);
		mMaxBarLength = context.getResources().getDimensionPixelSize(R.dimen.default_graph_bar_height);
		mMinBarWidth = context.getResources().getDimensionPixelSize(R.dimen.default_graph_min_bar_width);
	}

	/**
	 * Initializes the layout
	 */
	private void init(final Context context) {
		mInflater = LayoutInflater.from(context);
		mInflater.inflate(R.layout.graph_layout, this, true);
		mDivider = this.findViewById(R.id.graph_bar_divider);
		mTitle = (TextView) findViewById(R.id.graph_title);
		mSubtitle = (TextView) findViewById(R.id.graph_subtitle);
		mBarContainer = (LinearLayout) findViewById(R.id.graph_bar_container);
		mDataContainer = (LinearLayout) findViewById(R.id.graph_data_container);
		mLabelContainer = (LinearLayout) findViewById(R.id.graph_label_container);
		mAnimationDuration = getResources().getInteger(android.R.integer.config_longAnimTime);
		mTextColor = getResources().getColor(R.color.graph_default_text_color);
		mTextColorEmpty = getResources().getColor(R.color.graph_metric_value_color_empty);
	}

	/**
	 * Initialize attributes
	 */
	private void initAttrs(final AttributeSet attrs) {
		String attrTitle = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "title");
		mTitle.setText(attrTitle);
		String attrSubtitle = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "subtitle");
		mSubtitle.setText(attrSubtitle);
		String attrOrientation = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "orientation");
		// LinearLayout.HORIZONTAL has the value 0, so only an explicit horizontal orientation
		// switches layouts. Any other or missing value keeps the vertical default.
		if (!TextUtils.isEmpty(attrOrientation) && attrOrientation.equalsIgnoreCase("0"))
			initHorizontal();
	}

	/**
	 * Initializes horizontal layout orientation
	 */
	public void initHorizontal() {
		mOrientation = LinearLayout.HORIZONTAL;
		mDataContainer.setOrientation(mOrientation);
		mDataContainer.setPadding(0, 0, 0, 0);
		mLabelContainer.setOrientation(LinearLayout.VERTICAL);
		mBarContainer.setOrientation(LinearLayout.VERTICAL);
		// The data container now lays out its children side by side, and reversing them swaps
		// which container comes first.
		reverseOrderOfChildren(mDataContainer);
		changeToHorizontalLayout(mDivider);
		mBarContainer.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		changeToHorizontalLayout(mBarContainer);
		// The label container's top padding is saved before changeToHorizontalLayout rewrites its
		// padding, then reused as right padding.
		int vPadding = mLabelContainer.getPaddingTop();
		mLabelContainer.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		changeToHorizontalLayout(mLabelContainer);
		mLabelContainer.setPadding(0, mLabelContainer.getPaddingTop(), vPadding, mLabelContainer.getPaddingBottom());
	}

	/**
	 * Reverse the order in which the children views are rendered
	 */
	private void reverseOrderOfChildren(final LinearLayout linearLayout) {
		ArrayList<View> views = new ArrayList<View>();
		for (int i = 0; i < linearLayout.getChildCount(); i++) {
			views.add(linearLayout.getChildAt(i));
		}
		linearLayout.removeAllViews();
		for (int i = views.size() - 1; i >= 0; i--) {
			// The same view objects are re-added, so each keeps its own layout params.
			linearLayout.addView(views.get(i));
		}
	}

	/**
	 * Swap the width and height of the layout parameters
	 */
	public void changeToHorizontalLayout(final View view) {
		if (view instanceof LinearLayout) {
			LinearLayout ll = (LinearLayout) view;
			ll.setDividerDrawable(getResources().getDrawable(R.drawable.divider_horizontal));
			ll.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
			// Left padding is copied to top and bottom, and left and right become 0, which moves
			// horizontal padding onto the vertical axis.
			view.setPadding(0, view.getPaddingLeft(), 0, view.getPaddingLeft());
		}
		// The view must sit in a LinearLayout, or the cast fails. For example, width MATCH_PARENT
		// with height WRAP_CONTENT becomes width WRAP_CONTENT with height MATCH_PARENT.
		LinearLayout.LayoutParams oldParams = (LinearLayout.LayoutParams) view.getLayoutParams();
		int height = oldParams.height;
		int width = oldParams.width;
		oldParams.width = height;
		oldParams.height = width;
		view.setLayoutParams(oldParams);
	}

	public boolean isVertical() {
		return mOrientation == LinearLayout.VERTICAL;
	}

	/**
	 * sets the data items to be displayed
	 */
	public void setData(final BarGraphArray items) {
		// Stored at once, so getData and the deferred replay after an animation both see the
		// newest items.
		mItems = items;
		if (!mIsAnimating) {
			post(new Runnable() {
				@Override
				public void run() {
					// A null or empty array leaves the existing bars and labels untouched.
					if (items != null && !items.isEmpty()) {
						// On the first run, or when the number of entries changed, new bar and
						// label views are built and appended in key order. Otherwise the existing
						// children are reused by index.
						boolean firstRun = mBarContainer.getChildCount() != items.size();
						if (firstRun) {
							mBarContainer.removeAllViews();
							mLabelContainer.removeAllViews();
						}
						for (Map.Entry<Integer, BarGraphItem> item : items.entrySet()) {
							// getIndex gives the key's position in sorted key order, which matches
							// the entry set's iteration order. That position selects the reused
							// child.
							int index = items.getIndex(item.getKey());
							BarGraphItem graphItem = item.getValue();
							LinearLayout barContainer;
							if (firstRun)
								barContainer = getBarView();
							else
								barContainer = (LinearLayout) mBarContainer.getChildAt(index);
							// The bar's size and text are set before it is attached, so its first
							// layout already uses them.
							setBarViewData(barContainer, graphItem.getValue());
							TextView labelContainer;
							if (firstRun)
								labelContainer = getLabelView();
							else
								labelContainer = (TextView) mLabelContainer.getChildAt(index);

							setLabelViewData(labelContainer, graphItem.getValue(), graphItem.getLabel());
							// Labels and bars are added in the same order, so index i in both
							// containers refers to the same entry.
							if (firstRun) {
								mLabelContainer.addView(labelContainer);
								mBarContainer.addView(barContainer);
							}
						}
					}
				}
			});
		} else {
			mNeedsUpdate = true;
		}
	}

	public BarGraphArray getData() {
		return mItems;
	}

	/**
	 * Create the view for the label
	 */
	private TextView getLabelView() {
		TextView v = (TextView) mInflater.inflate(R.layout.graph_label_view, null);
		v.setGravity(isVertical() ? Gravity.CENTER : Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		if (isVertical())
			v.setMinWidth(getResources().getDimensionPixelOffset(R.dimen.default_graph_label_min_width));
		else
			v.setMinHeight(mMinBarWidth);
		return v;
	}

	private void setLabelViewData(final TextView tv, final int value, final String label) {
		tv.setText(label);
		// Zero-valued entries use the empty text color.
		tv.setTextColor(value == 0 ? mTextColorEmpty : mTextColor);
	}

	/**
	 * create a view for the bar
	 */
	private LinearLayout getBarView() {
		LinearLayout ll = (LinearLayout) mInflater.inflate(R.layout.graph_bar_view, null);
		ll.setOrientation(isVertical() ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		ll.setGravity(isVertical() ? Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM : Gravity.LEFT);
		// Reversing puts the bar first and the value label second in horizontal mode. That is why
		// the label sits at index 1 here and at index 0 when vertical.
		if(!isVertical())
			reverseOrderOfChildren(ll);
		
		int index = isVertical() ? 0 : 1;
		TextView valueLabel = (TextView) ll.getChildAt(index);
		valueLabel.setGravity(Gravity.CENTER);
		return ll;
	}


	
	/**
	 * Sets items to the bar view
	 */
	private void setBarViewData(final LinearLayout view, final int value) {
		// animateBars reads this tag back to decide whether to fade the value label in.
		view.setTag(value);
		// The value is divided by the float maximum, so no integer truncation occurs. For example,
		// value 5 with maximum 10 and a max length of 200 px gives 100 px.
		float barLength = mMaxBarLength * (value / mItems.getMaxValue());
		final TextView childLabel = (TextView) view.getChildAt(isVertical() ? 0 : 1);
		childLabel.setText(String.valueOf(value));
		final View childBar = view.getChildAt(isVertical() ? 1 : 0);
		LinearLayout.LayoutParams childParams = (LinearLayout.LayoutParams) childBar.getLayoutParams();
		if (childParams == null)
			childParams = new LinearLayout.LayoutParams(isVertical() ? mMinBarWidth : (int) barLength, isVertical() ? (int) barLength : mMinBarWidth);
		else {
			childParams.width = isVertical() ? mMinBarWidth : (int) barLength;
			childParams.height = isVertical() ? (int) barLength : mMinBarWidth;
		}
		childBar.setLayoutParams(childParams);
		// The pivot is set once after layout, and the listener removes itself. Scaling then grows
		// vertical bars from mMaxBarLength down the bar's y axis and horizontal bars from their
		// left edge.
		childBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			public void onGlobalLayout() {
				// Jelly Bean renamed the removal method, so older devices use the earlier name.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					childBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				else
					childBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);

				if (isVertical())
					childBar.setPivotY(mMaxBarLength);
				else
					childBar.setPivotX(0f);
			}
		});
		// Bars stay hidden while awaiting an animation. The bar animator's start listener makes
		// them visible.
		childBar.setVisibility(mShouldAnimate ? View.INVISIBLE : View.VISIBLE);
		// Zero-valued labels stay hidden even without animation.
		childLabel.setVisibility((mShouldAnimate || value == 0) ? View.INVISIBLE : View.VISIBLE);
	}

	/**
	 * Starts Animation
	 */
	public void animateBars() {
		post(new Runnable() {
			@Override
			public void run() {
				if (!mIsAnimating && mShouldAnimate) {
					AnimatorSet completeSet = new AnimatorSet();
					// The delay equals the duration, so nothing moves until one long-animation
					// time has passed.
					completeSet.setStartDelay(mAnimationDuration);
					completeSet.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationStart(Animator animation) {
							super.onAnimationStart(animation);
							mIsAnimating = true;
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							mIsAnimating = false;
							if (mNeedsUpdate) {
								// setData posts its rebuild only when mIsAnimating is false, so
								// the flag must already be cleared here.
								setData(mItems);
								mNeedsUpdate = false;
							}
						}
					});
					List<Animator> labelAnimatorList = new ArrayList<Animator>();
					AnimatorSet labelAnimSet = new AnimatorSet();
					List<Animator> barAnimatorList = new ArrayList<Animator>();
					AnimatorSet barAnimSet = new AnimatorSet();
					barAnimSet.setInterpolator(new DecelerateInterpolator(1.5f));

					int size = mBarContainer.getChildCount();
					for (int i = 0; i < size; i++) {
						final LinearLayout childContainer = (LinearLayout) mBarContainer.getChildAt(i);
						// Each bar container needs the tag from setBarViewData, so this runs only
						// after setData has populated the bars.
						int value = (Integer) childContainer.getTag();
						boolean showLabel = value > 0;
						final View labels = childContainer.getChildAt(isVertical() ? 0 : 1);
						final View bars = childContainer.getChildAt(isVertical() ? 1 : 0);
						// Scaling from 0 to 1 around the pivot set earlier makes the bar appear to
						// grow.
						ObjectAnimator anim = ObjectAnimator.ofFloat(bars, isVertical() ? "scaleY" : "scaleX", 0f, 1f);
						anim.setDuration(mAnimationDuration);
						anim.addListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationStart(Animator animation) {
								super.onAnimationStart(animation);
								bars.setVisibility(View.VISIBLE);
							}
						});
						barAnimatorList.add(anim);
						if (showLabel) {
							ObjectAnimator labelAnim = ObjectAnimator.ofFloat(labels, "alpha", 0f, 1f);
							labelAnim.addListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationStart(Animator animation) {
									super.onAnimationStart(animation);
									labels.setVisibility(View.VISIBLE);
								}
							});
							labelAnimatorList.add(labelAnim);
						} else {
							// Zero-valued entries get no fade, and their label stays hidden.
							labels.setVisibility(View.INVISIBLE);
						}
					}
					barAnimSet.playTogether(barAnimatorList);
					labelAnimSet.playTogether(labelAnimatorList);
					// All bars grow together, and only after that do all eligible labels fade in
					// together.
					completeSet.play(barAnimSet).before(labelAnimSet);
					completeSet.start();
					// Cleared right after start, so further calls do nothing until resetView runs.
					mShouldAnimate = false;
				}
			}
		});
	}

	/**
	 * Resets view
	 */
	public void resetView() {
		post(new Runnable() {
			@Override
			public void run() {
				// The reset only happens after a completed play with no animation running.
				// Otherwise the call is ignored.
				if (!mShouldAnimate && !mIsAnimating) {
					mShouldAnimate = true;
					int size = mBarContainer.getChildCount();
					for (int i = 0; i < size; i++) {
						LinearLayout child = (LinearLayout) mBarContainer.getChildAt(i);
						int jsize = child.getChildCount();
						for (int j = 0; j < jsize; j++) {
							// Both the bar and its value label are hidden, ready for the next
							// grow-in.
							child.getChildAt(j).setVisibility(View.INVISIBLE);
						}
					}
				}
			}
		});
	}

	/**
	 * Moves the selection from the current selected child to the child at the given index
	 */
	public void setSelectedChild(final int index) {
		post(new Runnable() {
			@Override
			public void run() {
				// indexOfChild returns -1 while nothing is selected, so the first valid index
				// always differs from it.
				int oldIndex = mBarContainer.indexOfChild(mSelectedChild);
				// Only the upper bound is checked, so callers must pass a non-negative index. An
				// index past the last bar is ignored.
				if (index != oldIndex && index < mBarContainer.getChildCount()) {
					if (mSelectedChild != null)
						mSelectedChild.setSelected(false);
					View child = mBarContainer.getChildAt(index);
					child.setSelected(true);
					mSelectedChild = child;
				}
			}
		});
	}

	/**
	 * Set Title text
	 */
	public void setTitle(final int resId) {
		mTitle.setText(resId);
	}

	/**
	 * set the Subtitle Text
	 */
	public void setSubtitle(final int resId) {
		mSubtitle.setText(resId);
	}

	/**
	 * Set the Subtitle visibility
	 */
	public void setSubtitleVisible(final boolean visible) {
		mSubtitle.setVisibility(visible ? View.VISIBLE : View.GONE);
		// This is RelativeLayout.LayoutParams, inherited through this class's superclass.
		LayoutParams params = (LayoutParams) mDataContainer.getLayoutParams();
		// The data container is anchored below the subtitle while it shows, else below the title.
		params.addRule(RelativeLayout.BELOW, visible ? mSubtitle.getId() : mTitle.getId());
		// The title gets half the bar thickness as bottom padding whether or not the subtitle
		// shows. For example, a 20 px bar gives 10 px.
		mTitle.setPadding(0, 0, 0, mMinBarWidth / 2);
		mDataContainer.setLayoutParams(params);
	}

	/**
	 * change the orientation of the view to Horizontal
	 */
	public void setHorizontal() {
		// Each call swaps sizes and reverses children again, so two calls restore the original
		// sizes and child order.
		initHorizontal();
	}
}
