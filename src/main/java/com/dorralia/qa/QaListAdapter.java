/*
 * Binds a list of CommunityPost items to question-and-answer rows, each showing the poster's
 * avatar, name, points, time, location, content, tags, counts, solved state, up to three poster
 * images and a grid of up to three reply images. The constructor works out image cell sizes from
 * the screen width and builds two image-loader option sets that every getView call reuses. getView
 * recycles rows through ViewHolder and resets each view's visibility on every bind. Tapping a
 * poster image or a grid cell starts ImagePagerActivity with the post's full URL list and the
 * tapped index. notifyDataSetChanged(List) swaps the backing list before the list redraws.
 */
package com.dorralia.qa;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dorralia.R;
import com.dorralia.model.CommunityPost;
import com.dorralia.ui.ImagePagerActivity;
import com.dorralia.ui.widget.EmotionTextView;
import com.dorralia.ui.widget.ZhbRoundImageView;
import com.dorralia.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class QaListAdapter extends BaseAdapter {
	private Context context;
	private List<CommunityPost> posts=new ArrayList<CommunityPost>();
	private ImageLoader imageLoader;
	private DisplayImageOptions headerOptions;
	private DisplayImageOptions defaultOptions;
	/**
	 * Names loaded from the municipalities string-array resource, used by isMunicipality to decide
	 * how the location line is built.
	 */
	private String[] municipalities;
	/**
	 * Height in pixels of each of the three poster images, fixed at construction from the screen
	 * width.
	 */
	private int imageSize;
	/**
	 * Height in pixels of each reply image cell in the grid, a little smaller than imageSize
	 * because 76 dp rather than 66 dp is taken off the width.
	 */
	private int gridImageSize; 

	public QaListAdapter(Context context, List<CommunityPost> posts) {
		this.context = context;
		this.posts = posts;
		this.imageLoader = ImageLoader.getInstance();
		municipalities = context.getResources().getStringArray(
				R.array.municipalities);
		// Avatar options: the same header drawable is shown while loading, for an empty URI and on
		// failure, and bitmaps are cached in memory only.
		headerOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_header)
				.showImageForEmptyUri(R.drawable.icon_header)
				.showImageOnFail(R.drawable.icon_header)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Content-image options differ from headerOptions in their placeholder drawable and in
		// also caching on disk.
		defaultOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.qa_default)
				.showImageForEmptyUri(R.drawable.qa_default)
				.showImageOnFail(R.drawable.qa_default)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dMetrics = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(dMetrics);
		// One third of the width left after taking off a fixed margin; for example, with a
		// 1080-pixel screen and dip2px(context,66) returning 198, this gives (1080-198)/3 = 294.
		imageSize = (dMetrics.widthPixels - DensityUtil.dip2px(context,66)) / 3;
		gridImageSize = (dMetrics.widthPixels - DensityUtil.dip2px(context,76)) / 3;
	}

	/**
	 * Builds one styled TextView chip per comma-separated tag; the third LayoutParams argument is
	 * a layout weight of 17 for each chip.
	 */
	private void addTags(LinearLayout layout, String tagsString) {
		// Recycled rows still hold the previous post's chips, so they must be cleared or tags
		// would pile up across binds.
		layout.removeAllViews();
		// split drops trailing empty strings, so "a,b," gives two chips, while "a,,b" gives three,
		// the middle one empty.
		String[] tags = tagsString.split(",");
		for (int i = 0; i < tags.length; i++) {
			TextView textView = new TextView(context);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 17);
			layoutParams.rightMargin = DensityUtil.dip2px(context, 10);
			textView.setPadding(DensityUtil.dip2px(context, 5),
					DensityUtil.dip2px(context, 3),
					DensityUtil.dip2px(context, 5),
					DensityUtil.dip2px(context, 3));
			textView.setLayoutParams(layoutParams);
			textView.setText(tags[i]);
			textView.setTextColor(context.getResources().getColor(
					R.color.blue_color));
			textView.setTextSize(14);
			textView.setBackgroundResource(R.drawable.qa_tags_bg);
			layout.addView(textView);
		}
	}

	private void openImagePager(List<String> imageUrls, int position) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		// The cast requires the list to be an ArrayList at runtime.
		intent.putStringArrayListExtra("IMAGE_URLS",
				(ArrayList<String>) imageUrls);
		intent.putExtra("PAGER_NUM", position);
		context.startActivity(intent);
	}

	/**
	 * Linear scan over the resource names using exact equals; a null province matches nothing and
	 * returns false.
	 */
	private boolean isMunicipality(String provinceName) {
		boolean isMunicipality = false;
		for (String municipality : municipalities) {
			if (municipality.equals(provinceName)) {
				isMunicipality = true;
				break;
			}
		}
		return isMunicipality;
	}

	@Override
	public int getCount() {
		return posts.size();
	}

	@Override
	public Object getItem(int position) {
		return posts.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Ids are positions, so they do not follow a post when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Read before the inflate branch so the same post data drives both new and recycled rows.
		final CommunityPost item = posts.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listview_qa_item, parent, false);
			holder = new ViewHolder();
			holder.avatar = (ZhbRoundImageView) convertView
					.findViewById(R.id.qa_iv_header);
			holder.nameText = (TextView) convertView.findViewById(R.id.qa_tv_name);
			holder.integralText = (TextView) convertView
					.findViewById(R.id.qa_tv_integral);
			holder.timeText = (TextView) convertView.findViewById(R.id.qa_tv_time);
			holder.locateText = (TextView) convertView
					.findViewById(R.id.qa_tv_locate);
			holder.contentText = (EmotionTextView) convertView
					.findViewById(R.id.qa_tv_content);
			holder.isSolveText = (TextView) convertView
					.findViewById(R.id.qa_tv_is_solve);
			holder.commentNumText = (TextView) convertView
					.findViewById(R.id.qa_tv_comment_num);
			holder.viewNumText = (TextView) convertView
					.findViewById(R.id.qa_tv_view_num);
			holder.bestReplyText = (EmotionTextView) convertView
					.findViewById(R.id.qa_tv_best_reply); 
			holder.imgLayout = (LinearLayout) convertView
					.findViewById(R.id.qa_img_layout);
			holder.img0 = (ImageView) convertView.findViewById(R.id.qa_iv_img0);
			holder.img1 = (ImageView) convertView.findViewById(R.id.qa_iv_img1);
			holder.img2 = (ImageView) convertView.findViewById(R.id.qa_iv_img2);
			holder.isSolveIcon = (ImageView) convertView
					.findViewById(R.id.qa_iv_is_solve);
			holder.tagsLayout = (LinearLayout) convertView
					.findViewById(R.id.qa_layout_tags);
			holder.replyLayout = (FrameLayout) convertView
					.findViewById(R.id.qa_layout_reply);
			holder.integralLayout = (LinearLayout) convertView
					.findViewById(R.id.qa_layout_integral);
			holder.bestReplyGrid = (GridView) convertView
					.findViewById(R.id.qa_gv_best_reply);
			// One LayoutParams instance, with its height set to imageSize, is given to all three
			// poster images so they share the same size; this runs only when a row is first
			// inflated, because imageSize never changes.
			ViewGroup.LayoutParams layoutParams1 = holder.img0.getLayoutParams();
			layoutParams1.height = imageSize;
			holder.img0.setLayoutParams(layoutParams1);
			holder.img1.setLayoutParams(layoutParams1);
			holder.img2.setLayoutParams(layoutParams1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		imageLoader.displayImage(item.getPoster_head_image(), holder.avatar,
				headerOptions);
		String realName=item.getRealname();
		holder.nameText.setText(realName);
		// A value of exactly "0" hides the points block with INVISIBLE, which keeps its space in
		// the row; any other value is shown followed by the points suffix string.
		if (item.getIntegration().equals("0")) {
			holder.integralLayout.setVisibility(View.INVISIBLE);
		} else {
			holder.integralLayout.setVisibility(View.VISIBLE);
			holder.integralText.setText(item.getIntegration()
					+ context.getString(R.string.qa_integral));
		}
		holder.timeText.setText(item.getPost_time());
		// Municipalities show only the province name, others add the city
		holder.locateText.setText(item.getProvince()
				+ (isMunicipality(item.getProvince()) ? "" : " "
						+ item.getCity()));
		// Each newline becomes a <br /> tag before the text is passed to setEmotionText.
		holder.contentText.setEmotionText(item.getContent().replace("\n",
				"<br />"));
		holder.viewNumText.setText(item.getView_num() + "");
		holder.commentNumText.setText(item.getComment_num() + "");
		// A post counts as solved only when it has a non-empty best comment; otherwise the reply
		// block is hidden and the not-resolved label and icon are shown.
		if (TextUtils.isEmpty(item.getBest_comment())) {
			holder.replyLayout.setVisibility(View.GONE);
			holder.isSolveText.setText(context
					.getString(R.string.qa_not_resolved));
			holder.isSolveIcon.setImageResource(R.drawable.no);
		} else {
			holder.replyLayout.setVisibility(View.VISIBLE);
			// The reply text gets a fixed prefix and a tab in front of it, and its newlines are
			// turned into <br /> the same way as the content.
			holder.bestReplyText.setEmotionText("[em_101]\t"+item.getBest_comment().replace("\n", "<br />"));
			holder.isSolveText.setText(context
					.getString(R.string.qa_has_resolved));
			holder.isSolveIcon.setImageResource(R.drawable.yes);
		}
		if (!TextUtils.isEmpty(item.getPost_tags())) {
			holder.tagsLayout.setVisibility(View.VISIBLE);
			addTags(holder.tagsLayout, item.getPost_tags());
		} else {
			holder.tagsLayout.setVisibility(View.GONE);
		}
		// Declared final so the click listener below can capture it; the pager receives the whole
		// list even though the grid shows at most three cells.
		final List<String> commentImageUrls = item.getComment_image_urls();
		if (commentImageUrls != null && commentImageUrls.size() > 0) {
			holder.bestReplyGrid.setVisibility(View.VISIBLE);
			// A new adapter is made on every bind so a recycled grid always shows the current
			// post's images.
			CommentImageAdapter adapter = new CommentImageAdapter(
					commentImageUrls);
			holder.bestReplyGrid.setAdapter(adapter);
			holder.bestReplyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) { 
					openImagePager(commentImageUrls, position);
				}
			});
		} else {
			holder.bestReplyGrid.setVisibility(View.GONE);
		}
		List<String> posterImageUrls = item
				.getPoster_image_urls();
		// A null list counts as zero images, so the image row is hidden.
		int imgSize = posterImageUrls == null ? 0 : posterImageUrls.size();
		PosterClickListener posterClickListener = new PosterClickListener(
				posterImageUrls);
		if (posterImageUrls == null || imgSize <= 0) {
			holder.imgLayout.setVisibility(View.GONE);
		} else {
			holder.imgLayout.setVisibility(View.VISIBLE);
			// Each branch sets the visibility of all three views because a recycled row may still
			// show images from an earlier post; unused slots are INVISIBLE rather than GONE so the
			// images that are shown keep their width.
			if (imgSize == 1) {
				holder.img0.setVisibility(View.VISIBLE);
				holder.img1.setVisibility(View.INVISIBLE);
				holder.img2.setVisibility(View.INVISIBLE);
				imageLoader.displayImage(posterImageUrls.get(0), holder.img0,
						defaultOptions);
			} else if (imgSize == 2) {
				holder.img0.setVisibility(View.VISIBLE);
				imageLoader.displayImage(posterImageUrls.get(0), holder.img0,
						defaultOptions);
				holder.img1.setVisibility(View.VISIBLE);
				imageLoader.displayImage(posterImageUrls.get(1), holder.img1,
						defaultOptions);
				holder.img2.setVisibility(View.INVISIBLE);
			} else {
				holder.img0.setVisibility(View.VISIBLE);
				imageLoader.displayImage(posterImageUrls.get(0), holder.img0,
						defaultOptions);
				holder.img1.setVisibility(View.VISIBLE);
				imageLoader.displayImage(posterImageUrls.get(1), holder.img1,
						defaultOptions);
				holder.img2.setVisibility(View.VISIBLE);
				imageLoader.displayImage(posterImageUrls.get(2), holder.img2,
						defaultOptions);
			}
			// One listener serves all three views and tells them apart by view id in onClick.
			holder.img0.setOnClickListener(posterClickListener);
			holder.img1.setOnClickListener(posterClickListener);
			holder.img2.setOnClickListener(posterClickListener);
		}
		return convertView;
	}
 
	/**
	 * Grid adapter for the best reply's images, capped at three cells and sized by gridImageSize.
	 */
	private class CommentImageAdapter extends BaseAdapter {
		private List<String> urls;

		public CommentImageAdapter(List<String> imageUrls) {
			urls = imageUrls;
		}

		@Override
		public int getCount() {
			// For example, five URLs give three cells and two URLs give two; getView is then asked
			// only for positions inside that cap.
			if(urls.size()<=3){
				return urls.size();
			}else{
			   return 3;
			}
		}

		@Override
		public Object getItem(int position) {

			return urls.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.qa_image_view_item, parent, false);
				holder = new ImageHolder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.qa_iv_image_item);
				// The height is set once at inflation; recycled cells keep it and only get a new
				// image.
				ViewGroup.LayoutParams layoutParams = holder.imageView.getLayoutParams();
				layoutParams.height = gridImageSize;
				holder.imageView.setLayoutParams(layoutParams);
				convertView.setTag(holder);
			} else {
				holder = (ImageHolder) convertView.getTag();
			}
			imageLoader.displayImage(urls.get(position), holder.imageView,
					defaultOptions);
			return convertView;
		}

		private class ImageHolder {
			private ImageView imageView;
		}
	}

	/**
	 * Click handler for the poster images that opens the pager at the tapped image.
	 */
	private class PosterClickListener implements View.OnClickListener {
		private List<String> urls = new ArrayList<String>();
		private int index;

		public PosterClickListener(List<String> imageurls) {
			urls = imageurls;
		}

		public int getIndex() {
			return index;
		}

		@Override
		public void onClick(View v) {
			// This local shadows the index field, so the pager start page depends only on the
			// clicked view's id; an unknown id falls back to 0.
			int index = 0;
			switch (v.getId()) {
			case R.id.qa_iv_img0:
				index = 0;
				break;
			case R.id.qa_iv_img1:
				index = 1;
				break;
			case R.id.qa_iv_img2:
				index = 2;
				break;
			}
			Intent intent = new Intent(context, ImagePagerActivity.class);
			intent.putStringArrayListExtra("IMAGE_URLS",
					(ArrayList<String>) urls);
			intent.putExtra("PAGER_NUM", index);
			context.startActivity(intent);
		}

		public void setIndex(int index) {
			this.index = index;
		}
	}

	/**
	 * Caches the row's child views after the first findViewById lookups so that recycled rows skip
	 * them.
	 */
	private class ViewHolder {
		private ZhbRoundImageView avatar;
		private TextView nameText;
		private TextView integralText;
		private TextView timeText;
		private TextView locateText;
		private EmotionTextView contentText;
		private TextView isSolveText;
		private TextView commentNumText;
		private TextView viewNumText;
		private EmotionTextView bestReplyText;
		private LinearLayout imgLayout;
		private ImageView img0;
		private ImageView img1;
		private ImageView img2;
		private ImageView isSolveIcon;
		private LinearLayout tagsLayout;
		private FrameLayout replyLayout;
		private LinearLayout integralLayout;
		private GridView bestReplyGrid;
	}

	/**
	 * Replaces the list reference rather than copying into it, so the caller's list is used
	 * directly by getCount, getItem and getView from then on.
	 */
	public void notifyDataSetChanged(List<CommunityPost> posts) {
		this.posts = posts;
		super.notifyDataSetChanged();
	}
}
