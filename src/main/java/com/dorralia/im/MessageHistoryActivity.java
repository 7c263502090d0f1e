/*
 * Shows the signed-in user's locally stored chat history as a scrolling list. loadHistory reads
 * ChatMessage rows from the message.db database where the stored user id is sender or target.
 * MessageAdapter renders each row as a sent or received bubble holding text, voice, a location
 * snapshot or an image. Taps on a bubble are routed back to the adapter, which plays voice, opens
 * the image viewer or opens the location screen, using the message stored in the tapped view's
 * tag.
 */
package com.dorralia.im;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorralia.R;
import com.dorralia.model.ChatMessage;
import com.dorralia.ui.BaseActivity;
import com.dorralia.ui.widget.RoundRectImageView;
import com.dorralia.util.PrefUtil;

import io.rong.message.LocationMessage;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MessageHistoryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener {

	private ListView historyList;
	/**
	 * Shared with MessageAdapter, whose getCount treats null as an empty list.
	 */
	private List<ChatMessage> messages;
	/**
	 * The stored user id; rows whose sender_id equals it are drawn as sent bubbles.
	 */
	private String userId;
	 
	private void initViews() {
		((TextView)findViewById(R.id.tv_title)).setText(getString(R.string.message_history));
		ImageButton backBtn = (ImageButton)findViewById(R.id.btn_back);
		backBtn.setOnClickListener(this);
		loadHistory();
	}

	private void loadHistory() {
		try {
			DbManager messageDb = x.getDb(new DbManager.DaoConfig().setDbName("message.db"));
			boolean haveData = PrefUtil.getBoolean(this, "have_data");
			// The have_data flag makes this wipe happen once: the first run clears every
			// ChatMessage row and sets the flag, so later runs keep stored history.
			if (!haveData) {
				messageDb.delete(ChatMessage.class);
				
				PrefUtil.putBoolean(this, "have_data", true);
			}
			userId = PrefUtil.getString(this, "user_id");
			// Selects rows where sender_id or target_id equals userId, whichever side the user was
			// on.
			messages = messageDb.selector(ChatMessage.class).where("sender_id", "=", userId).or("target_id", "=", userId).findAll();
			historyList = (ListView)findViewById(R.id.lv_msg_his);
			MessageAdapter adapter = new MessageAdapter();
			historyList.setAdapter(adapter);
			// Asking for position messages.size(), one past the last row, scrolls the list to its
			// end.
			historyList.setSelection(messages.size());
			historyList.setOnItemLongClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_history);
		initViews();
	}
	
	/**
	 * Binds the received-bubble views by annotation and stores itself in the row view's tag under
	 * tv_time_receive, the same key getView reads it back with.
	 */
	private class ReceiverViewHolder{
    	@ViewInject(R.id.tv_time_receive)
    	private TextView timeView;
    	
    	@ViewInject(R.id.iv_image_receive)
    	private RoundRectImageView avatarView;
    	
    	@ViewInject(R.id.tv_name_receive)
    	private TextView nameView;
    	
    	@ViewInject(R.id.tv_message_content_receive)
    	private TextView contentView;
    	
    	@ViewInject(R.id.iv_imgmessage_image_receive)
    	private ImageView imageView;
    	
    	@ViewInject(R.id.iv_voicemessage_image_receive)
    	private ImageView voiceView;
    	
    	@ViewInject(R.id.rl_message_receive)
		private RelativeLayout bubbleView;
    	
    	@ViewInject(R.id.iv_location_message_receive)
		private ImageView locationView;
    	
    	public ReceiverViewHolder(View convertView){
    		x.view().inject(this, convertView);
    		convertView.setTag(R.id.tv_time_receive, this);
    	}
    }
    
    /**
     * Sent-bubble counterpart of ReceiverViewHolder, tagged under tv_time_sent so the two holder
     * kinds use distinct keys.
     */
    private class SenderViewHolder{
    	@ViewInject(R.id.tv_time_sent)
    	private TextView timeView;
    	
    	@ViewInject(R.id.iv_image_sent)
    	private RoundRectImageView avatarView;
    	
    	@ViewInject(R.id.tv_name_sent)
    	private TextView nameView;
    	
    	@ViewInject(R.id.tv_message_content_sent)
    	private TextView contentView;
    	
    	@ViewInject(R.id.iv_imgmessage_image_sent)
    	private ImageView imageView;
    	
    	@ViewInject(R.id.iv_voicemessage_image_sent)
    	private ImageView voiceView;
    	
    	@ViewInject(R.id.rl_message_sent)
		private RelativeLayout bubbleView;
    	
    	@ViewInject(R.id.iv_location_message_sent)
		private ImageView locationView;
    	
    	public SenderViewHolder(View convertView){
    		x.view().inject(this, convertView);
    		convertView.setTag(R.id.tv_time_sent, this);
    	}
    }
    
    /**
     * Adapts the messages list into two row layouts and handles taps on the voice, image and
     * location views of both kinds.
     */
    private class MessageAdapter extends BaseAdapter implements View.OnClickListener{
    	
    	public final int sentType = 0;
        public final int receivedType = 1;
        /**
         * Shared across all rows and non-null only while a voice message is playing, so at most
         * one plays at a time.
         */
        private MediaPlayer mediaPlayer = null;
        /**
         * Reassigned on every getView call, so it only refers to the holder of the row bound last.
         */
        private SenderViewHolder senderHolder;
        private ReceiverViewHolder receiverHolder;
        
		@Override
		public int getCount() {
			return messages == null ? 0 : messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getItemViewType(int position) {
			ChatMessage msg = messages.get(position);
			// A row is sent when its sender_id equals userId; anything else, such as a row where
			// the user is only the target, is received.
			return msg.getSender_id().equals(userId) ? sentType : receivedType;
		}

		@Override
		public int getViewTypeCount() {
			// Two types let ListView recycle sent and received layouts separately, so a
			// convertView handed to getView matches the position's type.
			return 2;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChatMessage msg = messages.get(position);
			int type = getItemViewType(position);
			// Only a fresh row is inflated and gets a holder; a recycled row already carries its
			// holder in its tag.
			if(convertView == null){
				switch (type) {
				case sentType:
				{
					convertView = View.inflate(parent.getContext(), R.layout.listview_message_item, null);
					senderHolder = new SenderViewHolder(convertView);
				}
					break;
				case receivedType:
				{
					convertView = View.inflate(parent.getContext(), R.layout.listview_message_receiver_item, null);
					receiverHolder = new ReceiverViewHolder(convertView);
				}
					break;
				default:
					break;
				}
			}
			
			switch (type) {
			case sentType:
			{
				// Fetched from the tag on every call because a recycled row's holder may differ
				// from the one this field last held.
				senderHolder = (SenderViewHolder)convertView.getTag(R.id.tv_time_sent);
				senderHolder.timeView.setText(msg.getDate());
				senderHolder.nameView.setText(getString(R.string.mine));
				String url = PrefUtil.getString(MessageHistoryActivity.this, "avatar_url");
				x.image().bind(senderHolder.avatarView, url);
				// Cleared on each bind so a recycled bubble does not keep the voice click handler
				// of the row it showed before.
				senderHolder.bubbleView.setOnClickListener(null);
				// The payload is chosen in order: text content, then voice, then imgUri as a
				// location snapshot, then image URIs.
				if(msg.getContent() != null){
					senderHolder.imageView.setVisibility(View.GONE);
					senderHolder.locationView.setVisibility(View.GONE);
					senderHolder.voiceView.setVisibility(View.GONE);
					senderHolder.contentView.setVisibility(View.VISIBLE);
					senderHolder.contentView.setText(msg.getContent()); 
					// This break leaves the whole switch, skipping the contentView GONE step below
					// so the text stays visible; the other branches fall through to that step.
					break;
				} else if(msg.getVoiceUri() != null){
					senderHolder.imageView.setVisibility(View.GONE);
					senderHolder.locationView.setVisibility(View.GONE);
					senderHolder.voiceView.setVisibility(View.VISIBLE);
					senderHolder.voiceView.setBackgroundResource(R.drawable.rc_ic_voice_sent);
					senderHolder.bubbleView.setOnClickListener(this);
					// The message rides in the bubble's tag so onClick can find which voice file
					// to play.
					senderHolder.bubbleView.setTag(R.id.rl_message_sent, msg);
				} else if(msg.getImgUri() != null){
					String locationUri = msg.getImgUri();
					x.image().bind(senderHolder.locationView, locationUri);
					senderHolder.voiceView.setVisibility(View.GONE);
					senderHolder.imageView.setVisibility(View.GONE);
					senderHolder.locationView.setVisibility(View.VISIBLE);
					senderHolder.locationView.setOnClickListener(this);
					senderHolder.locationView.setTag(R.id.iv_location_message_sent, msg);
				} else{
					String localUri = msg.getLocalUri();
					String remoteUri = msg.getRemoteUri();
					String thumUri = msg.getThumUri();
					// Prefers the local file, then the remote URI, then the thumbnail: with local
					// null and remote set, remote is shown; with both null, the thumbnail is.
					x.image().bind(senderHolder.imageView, localUri == null ? (remoteUri == null ? thumUri : remoteUri) : localUri);
					senderHolder.imageView.setVisibility(View.VISIBLE);
					senderHolder.voiceView.setVisibility(View.GONE);
					senderHolder.locationView.setVisibility(View.GONE);
					senderHolder.imageView.setOnClickListener(this);
					senderHolder.imageView.setTag(R.id.iv_imgmessage_image_sent, msg);
				}
				// Reached by the voice, location and image branches, which all hide the text view.
				senderHolder.contentView.setVisibility(View.GONE);
			}
				break;
			case receivedType:
			{
				receiverHolder = (ReceiverViewHolder)convertView.getTag(R.id.tv_time_receive);
				receiverHolder.timeView.setText(msg.getDate());
				// Received rows show the raw sender id as the name and a fixed launcher avatar.
				receiverHolder.nameView.setText(msg.getSender_id());
				receiverHolder.avatarView.setBackgroundResource(R.drawable.ic_launcher);
				receiverHolder.bubbleView.setOnClickListener(null);
				if(msg.getContent() != null){
					receiverHolder.imageView.setVisibility(View.GONE);
					receiverHolder.locationView.setVisibility(View.GONE);
					receiverHolder.voiceView.setVisibility(View.GONE);
					receiverHolder.contentView.setVisibility(View.VISIBLE);
					receiverHolder.contentView.setText(msg.getContent());
					// As in the sent case, this break skips the contentView GONE step.
					break;
				} else if(msg.getVoiceUri() != null){
					receiverHolder.imageView.setVisibility(View.GONE);
					receiverHolder.locationView.setVisibility(View.GONE);
					receiverHolder.voiceView.setVisibility(View.VISIBLE);
					receiverHolder.voiceView.setBackgroundResource(R.drawable.rc_ic_voice_receive);
					receiverHolder.bubbleView.setOnClickListener(this);
					receiverHolder.bubbleView.setTag(R.id.rl_message_receive, msg);
				} else if(msg.getImgUri() != null){
					String locationUri = msg.getImgUri();
					x.image().bind(receiverHolder.locationView, locationUri);
					receiverHolder.voiceView.setVisibility(View.GONE);
					receiverHolder.imageView.setVisibility(View.GONE);
					receiverHolder.locationView.setVisibility(View.VISIBLE);
					receiverHolder.locationView.setOnClickListener(this);
					receiverHolder.locationView.setTag(R.id.iv_location_message_receive, msg);
				}  else{
					String localUri = msg.getLocalUri();
					String remoteUri = msg.getRemoteUri();
					String thumUri = msg.getThumUri();
					x.image().bind(receiverHolder.imageView, localUri == null ? (remoteUri == null ? thumUri : remoteUri) : localUri);
					receiverHolder.imageView.setVisibility(View.VISIBLE);
					receiverHolder.voiceView.setVisibility(View.GONE);
					receiverHolder.locationView.setVisibility(View.GONE);
					receiverHolder.imageView.setOnClickListener(this);
					receiverHolder.imageView.setTag(R.id.iv_imgmessage_image_receive, msg);
				}
				receiverHolder.contentView.setVisibility(View.GONE);
			}
				break;
			default:
				break;
			}
			return convertView;
		}
		
		@Override
		public void onClick(View v) {
			// Dispatches on the tapped view's id; each case reads its message back from the tag
			// key that getView set.
			switch (v.getId()) {
			case R.id.rl_message_sent:
			{
				// A voice tap while something is playing only stops and releases it, even if a
				// different bubble was tapped; another tap is needed to start new playback.
				if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                } else{
                	ChatMessage msg = (ChatMessage)v.getTag(R.id.rl_message_sent);
                	String voiceUri = msg.getVoiceUri();
                	// MediaPlayer.create returns null when it cannot create a player for the URI;
                	// the exception from start is then caught below and mediaPlayer stays null.
                	mediaPlayer = MediaPlayer.create(MessageHistoryActivity.this, Uri.parse(voiceUri));
                	try {
                		mediaPlayer.start();
                		// On completion the player is released and the field reset, so the next
                		// tap starts playback instead of stopping it.
                		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                			@Override
                			public void onCompletion(MediaPlayer mp) {
                				mediaPlayer.stop();
                				mediaPlayer.release();
                				mediaPlayer = null;
                			}
                		});
					} catch (Exception e) {
						e.printStackTrace();
					}
                }
			}
				break;
			case R.id.iv_imgmessage_image_sent:
			{
				ChatMessage msg = (ChatMessage)v.getTag(R.id.iv_imgmessage_image_sent);
				Uri localUri = msg.getLocalUri() == null ? null : Uri.parse(msg.getLocalUri());
				Uri remoteUri = msg.getRemoteUri() == null ? null : Uri.parse(msg.getRemoteUri());
				Uri thumUri = msg.getThumUri() == null ? null : Uri.parse(msg.getThumUri());
				Intent intent = new Intent(v.getContext(), ImageScaleAtivity.class);
				// The photo extra takes the local URI, else the remote one; the thumbnail extra is
				// added only when present.
				intent.putExtra("photo", localUri == null ? remoteUri : localUri);
				if(thumUri != null){
					intent.putExtra("thumbnail", thumUri);
				}
				startActivity(intent);
			}
				break;
			case R.id.iv_location_message_sent:
			{
				ChatMessage msg = (ChatMessage)v.getTag(R.id.iv_location_message_sent);
				// Rebuilds a LocationMessage from the stored lat, lng, poi and imgUri snapshot for
				// the location screen.
				LocationMessage location = LocationMessage.obtain(msg.getLat(), msg.getLng(), msg.getPoi(), Uri.parse(msg.getImgUri()));
				Intent intent = new Intent(MessageHistoryActivity.this, SOSOLocationActivity.class);
				intent.putExtra("location", location);
				startActivity(intent);
			}
				break;
			case R.id.rl_message_receive:
			{
				// Same shared-player toggle as for sent voice bubbles.
				if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                } else{
                	ChatMessage msg = (ChatMessage)v.getTag(R.id.rl_message_receive);
                	String voiceUri = msg.getVoiceUri();
                	mediaPlayer = MediaPlayer.create(MessageHistoryActivity.this, Uri.parse(voiceUri));
                	try {
                		mediaPlayer.start();
                		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                			@Override
                			public void onCompletion(MediaPlayer mp) {
                				mediaPlayer.stop();
                				mediaPlayer.release();
                				mediaPlayer = null;
                			}
                		});
					} catch (Exception e) {
						e.printStackTrace();
					}
                }
			}
				break;
			case R.id.iv_imgmessage_image_receive:
			{
				ChatMessage msg = (ChatMessage)v.getTag(R.id.iv_imgmessage_image_receive);
				Uri localUri = msg.getLocalUri() == null ? null : Uri.parse(msg.getLocalUri());
				Uri remoteUri = msg.getRemoteUri() == null ? null : Uri.parse(msg.getRemoteUri());
				Uri thumUri = msg.getThumUri() == null ? null : Uri.parse(msg.getThumUri());
				Intent intent = new Intent(v.getContext(), ImageScaleAtivity.class);
				intent.putExtra("photo", localUri == null ? remoteUri : localUri);
				if(thumUri != null){
					intent.putExtra("thumbnail", thumUri);
				}
				startActivity(intent);
			}
				break;
			case R.id.iv_location_message_receive:
			{
				ChatMessage msg = (ChatMessage)v.getTag(R.id.iv_location_message_receive);
				LocationMessage location = LocationMessage.obtain(msg.getLat(), msg.getLng(), msg.getPoi(), Uri.parse(msg.getImgUri()));
				Intent intent = new Intent(MessageHistoryActivity.this, SOSOLocationActivity.class);
				intent.putExtra("location", location);
				startActivity(intent);
			}
				break;
			default:
				break;
			}
		}
    }

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning false leaves the long press unconsumed, so nothing happens on it here.
		return false;
	}
}
