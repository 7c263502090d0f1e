/*
 * Shows a preview of a share to Sina Weibo and posts it when the user confirms. initViews reads
 * the share_content and img_url extras from the starting intent, puts the text in summaryView and
 * loads the image through Universal Image Loader. When the share button is tapped, onClick reads a
 * stored access token through AccessTokenStore and calls StatusesAPI.uploadUrlText with the
 * summary text and image URL. Success shows a toast and finishes; failure shows the error message
 * and leaves the screen open. When no image URL is passed, a fixed fallback image is used for both
 * the preview and the post.
 */
package com.dorralia.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.dorralia.R;
import com.dorralia.model.AccessTokenStore;

public class SinaWeiboShareActivity extends BaseActivity implements OnClickListener {
	private TextView titleView;
	private ImageButton backButton;
	private TextView summaryView;
	private Button shareButton;
	private ImageLoader imageLoader;
	private ImageView shareImageView;
	/**
	 * Image URL from the img_url extra; it may be null or empty, in which case both the preview
	 * and the upload use the fallback image.
	 */
	private String imageUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sinaweibo_share);
		initViews();
	}

	private void initViews() {
		imageLoader = ImageLoader.getInstance();
		// The loader is configured here with defaults before displayImage is called below, which
		// needs an initialized instance.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		titleView = (TextView) findViewById(R.id.tv_title);
		backButton = (ImageButton) findViewById(R.id.btn_back);
		summaryView = (TextView) findViewById(R.id.tv_share_summary);
		shareButton = (Button) findViewById(R.id.btn_share_ok);
		shareImageView = (ImageView) findViewById(R.id.iv_share_img);

		backButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		Intent intent = getIntent();
		// A missing extra gives null, and setText with null leaves the summary empty.
		String shareContent = intent.getStringExtra("share_content");
		imageUrl = intent.getStringExtra("img_url");
		titleView.setText("新浪微博分享");
		summaryView.setText(shareContent);
		// 使用DisplayImageOptions.Builder()创建DisplayImageOptions
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(R.drawable.qa_default)
				// 设置图片Uri为空时显示的图片
				.showImageForEmptyUri(R.drawable.qa_default)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisk(true)
				// 设置图片以如何的编码方式显示
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		// A null or empty imageUrl falls back to the fixed image, the same URL that is uploaded on
		// share, so the preview matches what gets posted.
		imageLoader.displayImage(TextUtils.isEmpty(imageUrl)?"http://cdn.app-host.example/120.png":imageUrl,
				shareImageView, options);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_share_ok:
			Oauth2AccessToken accessToken = AccessTokenStore.readAccessToken(this);
			StatusesAPI api = new StatusesAPI(this, "YOUR_WEIBO_APP_KEY", accessToken);
			// 输入想要向新浪微博发表的内容
			api.uploadUrlText(summaryView.getText().toString(), TextUtils.isEmpty(imageUrl)?"http://cdn.app-host.example/120.png":imageUrl, "", "", "", new RequestListener() {

				@Override
				public void onWeiboException(WeiboException e) {
					e.getMessage();
					Toast.makeText(SinaWeiboShareActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onComplete(String response) {
					Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_SHORT).show();
					finish();
				}
			});
			break;
		}

	}
}
