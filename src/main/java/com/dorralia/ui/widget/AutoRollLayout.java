package com.dorralia.ui.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动轮播的图片横幅：左右滑动时暂停下拉刷新，点击回调条目位置
 */
public class AutoRollLayout extends FrameLayout {

	public interface RollItem {
		String getImageUrl();
		String getTitle();
	}

	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	private static final long ROLL_INTERVAL = 4000;

	private ViewPager pager;
	private List<? extends RollItem> items = new ArrayList<RollItem>();
	private OnItemClickListener listener;

	private Runnable rollTask = new Runnable() {
		@Override
		public void run() {
			if (items.size() > 1)
				pager.setCurrentItem((pager.getCurrentItem() + 1) % items.size());
			postDelayed(this, ROLL_INTERVAL);
		}
	};

	public AutoRollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * 没有条目时显示默认图；图片加载失败也显示默认图
	 */
	public void setItems(List<? extends RollItem> items, final SwipeRefreshLayout refreshLayout, final int defaultRes) {
		this.items = items;
		final DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(defaultRes)
				.showImageForEmptyUri(defaultRes).showImageOnFail(defaultRes).cacheInMemory(true).cacheOnDisk(true).build();
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return Math.max(1, AutoRollLayout.this.items.size());
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				ImageView image = new ImageView(getContext());
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				if (position < AutoRollLayout.this.items.size()) {
					RollItem item = AutoRollLayout.this.items.get(position);
					image.setContentDescription(item.getTitle());
					ImageLoader.getInstance().displayImage(item.getImageUrl(), image, options);
					image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (listener != null)
								listener.onItemClick(position);
						}
					});
				} else {
					image.setImageResource(defaultRes);
				}
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.clearOnPageChangeListeners();
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				if (refreshLayout != null)
					refreshLayout.setEnabled(state == ViewPager.SCROLL_STATE_IDLE);
			}
		});
	}

	public void setAllowAutoRoll(boolean allow) {
		removeCallbacks(rollTask);
		if (allow)
			postDelayed(rollTask, ROLL_INTERVAL);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}
}
