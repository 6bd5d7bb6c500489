/*
 * Builds a welcome pager of four full-page images, with a row of dot indicators beneath it.
 * onCreateView creates one dot and one image per drawable in mTipIDs and reuses the same image
 * views as pager pages. Page changes arrive through onPageSelected, which refocuses the matching
 * dot via setImageBackground.
 */
package com.obdaza.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obdaza.R;

public class WelcomeBriefFragment extends Fragment implements
		ViewPager.OnPageChangeListener {
	public static final String				TAG					= "WelcomeAndBriefFragment";

	/**
	 * Dot spacing in dp, converted to pixels from the screen density when the dots are laid out.
	 */
	private static final int				TIP_MARGIN_DP	= 3;

	private ViewPager								mViewPager;

	private ImageView[]							mTips;
	private int[]										mTipIDs;
	private ImageView[]							mTipImages;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_welcome_brief,
				container, false);

		ViewGroup viewGroup = (ViewGroup) view
				.findViewById(R.id.welcome_brief_fragment_viewgroup);
		mViewPager = (ViewPager) view
				.findViewById(R.id.welcome_brief_fragment_viewpager);

		mTipIDs = new int[] { R.drawable.welcome_brief_1,
				R.drawable.welcome_brief_2, R.drawable.welcome_brief_3,
				R.drawable.welcome_brief_4 };

		// There is one dot per page drawable, so the dots and pages always have the same count.
		mTips = new ImageView[mTipIDs.length];
		for (int i = 0; i < mTips.length; i++) {
			ImageView imageView = new ImageView(getActivity());
			imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
			mTips[i] = imageView;
			// Dot 0 starts focused to match the pager's first page, since no page-selected event
			// is needed to show it.
			if (i == 0) {
				mTips[i]
						.setBackgroundResource(R.drawable.welcome_brief_page_indicator_focused);
			} else {
				mTips[i]
						.setBackgroundResource(R.drawable.welcome_brief_page_indicator_unfocused);
			}

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			// Adding 0.5 before truncating rounds to the nearest pixel, for example 3 dp at
			// density 1.5 gives 4.5 + 0.5 = 5 px.
			layoutParams.leftMargin = (int) (TIP_MARGIN_DP * getResources().getDisplayMetrics().density + 0.5f);
			layoutParams.rightMargin = layoutParams.leftMargin;

			// Add tip to tip group.
			viewGroup.addView(imageView, layoutParams);
		}

		// The pages are created once and then added and removed from the pager as it scrolls,
		// rather than being rebuilt.
		mTipImages = new ImageView[mTipIDs.length];
		for (int i = 0; i < mTipIDs.length; i++) {
			ImageView iv = new ImageView(getActivity());
			iv.setBackgroundResource(mTipIDs[i]);
			mTipImages[i] = iv;
		}
		mViewPager.setAdapter(new PagerAdapter() {

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				// The view must leave the container here, because instantiateItem adds the same
				// instance again and a view can have only one parent.
				container.removeView(mTipImages[position]);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(mTipImages[position]);
				return mTipImages[position];
			}

			@Override
			public int getCount() {
				return mTipImages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is its view, so a plain identity check matches them.
				return view == object;
			}
		});
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setCurrentItem(0);

		return view;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// getCount equals mTipImages.length, so this modulo leaves a valid position unchanged, for
		// example 2 stays 2 with four pages.
		position = position % mTipImages.length;
		setImageBackground(position);
	}

	/**
	 * Exactly one dot is focused, the one at selectedItem. An index outside the range leaves all
	 * dots unfocused.
	 */
	private void setImageBackground(int selectedItem) {
		for (int i = 0; i < mTips.length; i++) {
			if (i == selectedItem) {
				mTips[i]
						.setBackgroundResource(R.drawable.welcome_brief_page_indicator_focused);
			} else {
				mTips[i]
						.setBackgroundResource(R.drawable.welcome_brief_page_indicator_unfocused);
			}
		}

	}
}
