package com.dorralia.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorralia.R;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.im.chat.RongChatManager;
import com.dorralia.model2.Message2;
import com.dorralia.model2.MessageType;
import com.dorralia.util.ApiClient;
import com.dorralia.util.ClickUtil;
import com.dorralia.util.CookieUtil;
import com.dorralia.util.HttpUtil;
import com.dorralia.util.NoticeDataManager;
import com.dorralia.util.PrefUtil;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NoticeCenterActivity extends FragmentActivity implements
		NotifyReceiver {
	private RadioButton noticeRadio, messageRadio;
	private ListView noticeListView, messageListView;
	private NoticeAdapter noticeAdapter;
	private MessageAdapter messageAdapter;
	private List<Message2> noticeList = new ArrayList<Message2>();
	private List<Message2> messageList = new ArrayList<Message2>();
	private int noticeOffset;
	private final int pageSize = 10;
	private boolean hasMoreNotices = true;

	private RelativeLayout noticeFooter, messageFooter;

	private ImageView noticeRemindIcon, messageRemindIcon;

	private RadioButton messageHistoryRadio;
	private FrameLayout messageHistoryLayout;
	private ImageView messageHistoryIcon;

	private void setNoticeFooterLoading(boolean isLoading) {
		LinearLayout loadingPane = (LinearLayout) noticeFooter
				.findViewById(R.id.common_listview_footer_loading);
		TextView loadingText = (TextView) noticeFooter
				.findViewById(R.id.common_listview_footer_textview);
		if (isLoading) {
			loadingPane.setVisibility(View.VISIBLE);
			loadingText.setVisibility(View.GONE);
			// Showing the loading footer also sends the request. Every call with true fetches the
			// page at noticeOffset, and the result arrives later through onNotify.
			ApiClient.getInstance().getNoticeList(noticeOffset, pageSize);
		} else {
			loadingPane.setVisibility(View.GONE);
			loadingText.setVisibility(View.VISIBLE);
		}
	}

	private void setMessageFooterLoading(boolean isLoading) {
		LinearLayout loadingPane = (LinearLayout) messageFooter
				.findViewById(R.id.common_listview_footer_loading);
		TextView loadingText = (TextView) messageFooter
				.findViewById(R.id.common_listview_footer_textview);
		if (isLoading) {
			loadingPane.setVisibility(View.VISIBLE);
			loadingText.setVisibility(View.GONE);
			// This also fires the message request. Its result is only used while messageList is
			// empty.
			ApiClient.getInstance().getUserMessageList();
		} else {
			loadingPane.setVisibility(View.GONE);
			loadingText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns paging to its first page. The adapters must already exist.
	 */
	private void resetData() {
		noticeOffset = 0;
		noticeList.clear();
		messageList.clear();
		noticeAdapter.notifyDataSetChanged();
		messageAdapter.notifyDataSetChanged();
		hasMoreNotices = true;
	}

	/**
	 * The view is looked up lazily and cached on first use.
	 */
	private void setNoticeRemindVisible(boolean show) {
		if (noticeRemindIcon == null) {
			noticeRemindIcon = (ImageView) findViewById(R.id.iv_notice_remind);
		}
		noticeRemindIcon.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	private void initViews() {
		((TextView) findViewById(R.id.tv_title))
				.setText(R.string.noticecenter_title);

		((ImageButton) findViewById(R.id.btn_back))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
						overridePendingTransition(
								R.anim.common_activity_finish_slide_in,
								R.anim.common_activity_finish_slide_out);
					}
				});

		noticeRadio = (RadioButton) findViewById(R.id.rb_notice);
		messageRadio = (RadioButton) findViewById(R.id.rb_message);

		noticeListView = (ListView) findViewById(R.id.notice_listview);
		noticeAdapter = new NoticeAdapter(this);
		noticeFooter = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.common_listview_footer_auto_loading, null);
		noticeListView.addFooterView(noticeFooter);
		noticeListView.setAdapter(noticeAdapter);

		messageListView = (ListView) findViewById(R.id.message_listview);
		messageAdapter = new MessageAdapter(this);
		messageFooter = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.common_listview_footer_auto_loading, null);
		messageListView.addFooterView(messageFooter);
		messageListView.setAdapter(messageAdapter);

		noticeRadio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				messageHistoryLayout.setVisibility(View.GONE);
				noticeListView.setVisibility(View.VISIBLE);
				messageListView.setVisibility(View.GONE);
				// A fetch starts only for a list that is still empty and not exhausted. Otherwise
				// the footer just switches to its idle text.
				if (hasMoreNotices && noticeList.size() == 0) {
					setNoticeFooterLoading(true);
				} else {
					setNoticeFooterLoading(false);
				}
			}
		});
		messageRadio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				messageHistoryLayout.setVisibility(View.GONE);
				noticeListView.setVisibility(View.GONE);
				messageListView.setVisibility(View.VISIBLE);
				// The message list is refetched only when it is empty.
				if (messageList.size() == 0) {
					setMessageFooterLoading(true);
				} else {
					setMessageFooterLoading(false);
				}
			}
		});

		noticeListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes the footer row, so this fires when the list settles with the
				// footer visible at the bottom.
				if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
						&& (view.getLastVisiblePosition() == view.getCount() - 1)) {
					if (hasMoreNotices) {
						setNoticeFooterLoading(true);
					} else {
						setNoticeFooterLoading(false);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		// 点对点聊天
		messageHistoryIcon = (ImageView) findViewById(R.id.iv_message_history);
		messageHistoryLayout = (FrameLayout) findViewById(R.id.fl_message_history);
		messageHistoryRadio = (RadioButton) findViewById(R.id.rb_message_history);
		messageHistoryRadio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noticeListView.setVisibility(View.GONE);
				messageListView.setVisibility(View.GONE);
				messageHistoryLayout.setVisibility(View.VISIBLE);
				// Any exception from building the user info or connecting is dropped, so the tab
				// still switches to the chat history.
				try {
					RongIM.getInstance().refreshUserInfoCache(
							new UserInfo(PrefUtil.getString(v.getContext(),
									"user_id"), MainActivity
                                    .getPersonalInfo().getNickname(),Uri.parse(MainActivity
									.getPersonalInfo().getPortraitUrl())));
					RongChatManager.getInstance().connectRong(getApplicationContext());
				} catch (Exception e) {
				}
			}
		});
		RongIM.getInstance().setOnReceiveUnreadCountChangedListener(
				new RongIM.OnReceiveUnreadCountChangedListener() {
					@Override
					public void onMessageIncreased(int arg0) {
						// The unread indicator is hidden only when the private-conversation unread
						// count is zero.
						messageHistoryIcon
								.setVisibility(arg0 == 0 ? View.GONE
										: View.VISIBLE);
					}
				}, Conversation.ConversationType.PRIVATE);
	}

	private void setMessageRemindVisible(boolean show) {
		if (messageRemindIcon == null) {
			messageRemindIcon = (ImageView) findViewById(R.id.iv_message_remind);
		}
		messageRemindIcon.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	protected void initConversationList() {
		ConversationListFragment mConversationListFragment = (ConversationListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_list);
		Uri uri;
		uri = Uri
				.parse("rong://" + getApplicationInfo().packageName)
				.buildUpon()
				.appendPath("conversationlist")
				.appendQueryParameter(
						Conversation.ConversationType.PRIVATE.getName(), "false").build();
		mConversationListFragment.setUri(uri);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_center);
		// 点对点聊天
		initConversationList();
		// Registers for events before any request is sent below, so that the first replies are not
		// lost.
		EventCenter.instance().addReceiver(this);
		// Must run before resetData, which calls notifyDataSetChanged on the adapters created
		// here.
		initViews();
		resetData();
		noticeListView.setVisibility(View.VISIBLE);
		messageListView.setVisibility(View.GONE);
		// Both lists are requested at creation, even though only the notice list is visible.
		setNoticeFooterLoading(true);
		setMessageFooterLoading(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters so that replies arriving after destroy no longer touch this activity's
		// views.
		EventCenter.instance().removeReceiver(this);
		resetData();
	}

	@Override
	public void onNotify(EventType eventType, List<Object> datas) {
		switch (eventType) {
		case GET_USER_MESSAGE_LIST:
			List<Message2> messages = (List<Message2>) datas.get(0);
			// Messages are filled only into an empty list. A later reply leaves the shown list as
			// it is, but still updates the stored last time and the reminder.
			if (messages != null && messageList.size() == 0) {
				// When the stored last time equals the fake time, read status comes from
				// timestamps instead of stored flags. Messages strictly older than the fake time
				// count as read.
				if (CookieUtil.getMessageLastTime().equalsIgnoreCase(
						CookieUtil.getFakeLastMessageTime())) {
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
					try {
						Date lastTime = formatter.parse(CookieUtil
								.getFakeLastMessageTime());
						for (Message2 message : messages) {
							Date messTime = formatter
									.parse(message.getTime());
							if (messTime.before(lastTime)) {
								message.setRead(true);
							} else {
								message.setRead(false);
							}
							messageList.add(message);
						}
					} catch (Exception e) {
					}
				} else {
					for (Message2 message : messages) {
						message.setRead(NoticeDataManager.getInstance()
								.isMessageRead(message.getId(),
										MessageType.Message));
						messageList.add(message);
					}
				}
				setMessageFooterLoading(false);
				messageAdapter.notifyDataSetChanged();
			}
			// This is stored on every reply, whether or not the list was filled.
			CookieUtil.setMessageLastTime((String) datas.get(1));
			NoticeDataManager.getInstance().undateMessageReadStatus(messageList);
			setMessageRemindVisible(NoticeDataManager.getInstance()
					.hasUnreadMessage());
			break;
		// Both footers go idle, but hasMoreNotices is left unchanged. Scrolling to the bottom
		// again therefore retries the same offset.
		case NO_RESPONSE:
			setNoticeFooterLoading(false);
			setMessageFooterLoading(false);
			break;
		case GET_NOTICE_LIST:
			List<Message2> notices = (List<Message2>) datas.get(0);
			int offset = (Integer) datas.get(1);
			String lastTime = (String) datas.get(2);
			CookieUtil.setNoticeLastTime(lastTime);
			// A reply is appended only if its offset matches the current offset. A late or
			// repeated reply for a page already appended is dropped, because noticeOffset has
			// already moved past it.
			if (notices != null && offset == noticeOffset) {
				for (Message2 notice : notices) {
					notice.setRead(NoticeDataManager.getInstance()
							.isMessageRead(notice.getId(), MessageType.Notice));
					noticeList.add(notice);
				}
				// The offset grows by the rows actually received. For example, pages of 10 and
				// then 7 give offsets 10 and 17. The short page of 7 then ends paging.
				noticeOffset += notices.size();
				// A page shorter than pageSize means the server has no more notices. Read notices
				// are pruned from storage only once the full list has been loaded.
				if (notices.size() < pageSize) {
					hasMoreNotices = false;
					setNoticeFooterLoading(false);
					NoticeDataManager.getInstance().deleteReadNotice(
							noticeList);
				} else {
					hasMoreNotices = true;
				}
				noticeAdapter.notifyDataSetChanged();
			}
			// This runs on every reply, including a dropped stale one, so the reminder always
			// reflects noticeList.
			NoticeDataManager.getInstance().undateNoticeReadStatus(noticeList);
			NoticeDataManager.getInstance().hasUnreadNotice();
			setNoticeRemindVisible(NoticeDataManager.getInstance()
					.hasUnreadNotice());

			break;
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A detail screen opened from a row mutates that row's message read flag. Refreshing here
		// redraws the read icons on return.
		noticeAdapter.notifyDataSetChanged();
		messageAdapter.notifyDataSetChanged();
	}

	/**
	 * Lists notices in two layouts, with or without an image, and marks one read when it is
	 * opened.
	 */
	private class NoticeAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private final int viewTypeText = 0;
		private final int viewTypeImage = 1;

		public NoticeAdapter(Context context) {
			super();
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return noticeList.size();
		}

		@Override
		public Object getItem(int position) {
			return noticeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// This must match the number of values getItemViewType returns, so that ListView
			// recycles a row only into a row of the same type.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			Message2 message = noticeList.get(position);
			// A null or empty image URL falls back to the text layout.
			if (message != null && message.getImgUrl() != null) {
				if (message.getImgUrl().isEmpty()) {
					return viewTypeText;
				} else {
					return viewTypeImage;
				}
			}
			return viewTypeText;
		}

		DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.main_banner_default_bg)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int type = getItemViewType(position);
			if (convertView == null) {
				switch (type) {
				case viewTypeText:
					convertView = inflater.inflate(
							R.layout.notice_center_listview_item, null);
					TextNoticeViewHolder vtext = new TextNoticeViewHolder();
					vtext.readIcon = (ImageView) convertView
							.findViewById(R.id.iv_read_status);
					vtext.titleText = (TextView) convertView
							.findViewById(R.id.tv_title);
					vtext.contentText = (TextView) convertView
							.findViewById(R.id.tv_content);
					vtext.timeText = (TextView) convertView
							.findViewById(R.id.tv_time);
					vtext.topText = (TextView) convertView
							.findViewById(R.id.tv_top);
					convertView.setTag(vtext);
					break;
				case viewTypeImage:
					convertView = inflater.inflate(
							R.layout.notice_center_listview_img_item, null);
					ImageNoticeViewHolder vimg = new ImageNoticeViewHolder();
					vimg.readIcon = (ImageView) convertView
							.findViewById(R.id.iv_read_status);
					vimg.titleText = (TextView) convertView
							.findViewById(R.id.tv_title);
					vimg.contentText = (TextView) convertView
							.findViewById(R.id.tv_content);
					vimg.timeText = (TextView) convertView
							.findViewById(R.id.tv_time);
					vimg.topText = (TextView) convertView
							.findViewById(R.id.tv_top);
					vimg.imageView = (ImageView) convertView
							.findViewById(R.id.iv_img);
					convertView.setTag(vimg);
					break;
				default:
					break;
				}
			}
			final Message2 message = noticeList.get(position);
			if (message != null) {
				switch (type) {
				case viewTypeText:
					// ListView hands back only views of the same type, so the tag holds the
					// matching holder class.
					TextNoticeViewHolder vtext = (TextNoticeViewHolder) convertView
							.getTag();
					vtext.readIcon
							.setImageResource(message.isRead() ? R.drawable.notice_center_icon_read
									: R.drawable.notice_center_icon_unread);
					vtext.titleText.setText(message.getTitle());
					vtext.contentText.setText(message.getContent());
					vtext.timeText.setText(message.getTime());
					vtext.topText.setVisibility(message.isTop() ? View.VISIBLE
							: View.GONE);
					break;
				case viewTypeImage:
					ImageNoticeViewHolder vimg = (ImageNoticeViewHolder) convertView
							.getTag();
					vimg.readIcon
							.setImageResource(message.isRead() ? R.drawable.notice_center_icon_read
									: R.drawable.notice_center_icon_unread);
					vimg.titleText.setText(message.getTitle());
					vimg.contentText.setText(message.getContent());
					vimg.timeText.setText(message.getTime());
					vimg.topText.setVisibility(message.isTop() ? View.VISIBLE
							: View.GONE);
					ImageLoader.getInstance().displayImage(
							message.getImgUrl(), vimg.imageView,
							imageOptions);
					break;
				default:
					break;
				}
			}
			// The listener is rebound on every bind so that it captures the message currently
			// shown by this recycled row.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Rapid repeated taps are ignored, so that one tap opens a single detail
					// screen.
					if (!ClickUtil.isFastDoubleClick()) {
						PrefUtil.putString(context,
								"notice_detail_title",
								getString(R.string.noticecenter_notice));
						HttpUtil.statistics("notice", message.getId());
						// The in-memory flag is set before persisting, so the reminder check below
						// already sees this notice as read.
						message.setRead(true);

						Intent intent = new Intent();
						intent.setClass(NoticeCenterActivity.this,
								NoticeDetailActivity.class);
						intent.putExtra("EXTRA_KEY_USER_MESSAGE",
								message);
						startActivity(intent);
						overridePendingTransition(
								R.anim.common_activity_start_slide_in,
								R.anim.common_activity_start_slide_out);
						NoticeDataManager.getInstance()
								.noticeSaveOrUpdateReadStatus(message);
						setNoticeRemindVisible(NoticeDataManager.getInstance()
								.hasUnreadNotice());
					}
				}
			});

			return convertView;
		}

		public final class TextNoticeViewHolder {
			public ImageView readIcon;
			public TextView titleText;
			public TextView contentText;
			public TextView timeText;
			public TextView topText;
		}

		public final class ImageNoticeViewHolder {
			public ImageView readIcon;
			public TextView titleText;
			public TextView contentText;
			public TextView timeText;
			public TextView topText;
			public ImageView imageView;
		}
	}

	/**
	 * Lists user messages in the text layout and marks one read when it is opened.
	 */
	private class MessageAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;

		public MessageAdapter(Context context) {
			super();
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return messageList.size();
		}

		@Override
		public Object getItem(int position) {
			return messageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MessageViewHolder messageViewHolder = null;

			// A view without a holder tag is inflated anew rather than reused.
			if (convertView == null
					|| ((MessageViewHolder) convertView.getTag()) == null) {
				// 使用自定义的ViewHolder类
				messageViewHolder = new MessageViewHolder();

				convertView = inflater.inflate(
						R.layout.notice_center_listview_item, null);

				messageViewHolder.readIcon = (ImageView) convertView
						.findViewById(R.id.iv_read_status);
				messageViewHolder.titleText = (TextView) convertView
						.findViewById(R.id.tv_title);
				messageViewHolder.contentText = (TextView) convertView
						.findViewById(R.id.tv_content);
				messageViewHolder.timeText = (TextView) convertView
						.findViewById(R.id.tv_time);

				// 如果view的tag为空，那么将新的ViewHolder对象与其关联
				convertView.setTag(messageViewHolder);
			} else {
				// 如果可以获取，那么直接进行重用
				messageViewHolder = (MessageViewHolder) convertView.getTag();
			}

			final Message2 message = messageList.get(position);
			if (message != null) {
				messageViewHolder.readIcon
						.setImageResource(message.isRead() ? R.drawable.notice_center_icon_read
								: R.drawable.notice_center_icon_unread);
				messageViewHolder.titleText.setText(message.getTitle());
				messageViewHolder.contentText.setText(message.getContent());
				messageViewHolder.timeText.setText(message.getTime());
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The message is marked read in memory and then persisted. The reminder is
					// then recomputed from stored state.
					message.setRead(true);
					PrefUtil.putString(context,
							"notice_detail_title",
							getString(R.string.noticecenter_message));

					Intent intent = new Intent();
					intent.setClass(NoticeCenterActivity.this,
							NoticeDetailActivity.class);
					intent.putExtra("EXTRA_KEY_USER_MESSAGE",
							message);

					startActivity(intent);
					overridePendingTransition(
							R.anim.common_activity_start_slide_in,
							R.anim.common_activity_start_slide_out);

					NoticeDataManager.getInstance()
							.messageSaveOrUpdateReadStatus(message);
					setMessageRemindVisible(NoticeDataManager.getInstance()
							.hasUnreadMessage());
				}
			});

			return convertView;
		}

		public final class MessageViewHolder {
			public ImageView readIcon;
			public TextView titleText;
			public TextView contentText;
			public TextView timeText;
		}
	}
}
