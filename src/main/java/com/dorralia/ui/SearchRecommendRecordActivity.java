/*
 * Searches member records by keyword and shows them in a paged list that loads more as the user
 * scrolls to its footer. A search click clears the list, resets the offset, shows the footer and
 * asks ApiClient for the first page. Replies arrive asynchronously through onNotify, which this
 * activity gets because it adds itself to EventCenter in onCreate and removes itself in onDestroy.
 * onNotify appends a page only when its offset matches the current one, then advances the offset
 * and decides whether more pages exist. The adapter reads the same records list, and tapping a
 * mobile number asks for confirmation before opening the dialer.
 */
package com.dorralia.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorralia.R;
import com.dorralia.model2.MemberInfo;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.ui.widget.CustomDialog;
import com.dorralia.util.ApiClient;
import com.dorralia.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchRecommendRecordActivity extends BaseActivity implements NotifyReceiver{
	private Button searchButton;
	private EditText searchInput;
	private LinearLayout notFoundArea;
	
	/**
	 * Shared state: onNotify appends to this list and the adapter reads it directly, so every
	 * change must be followed by notifyDataSetChanged.
	 */
	List<MemberInfo> records = new ArrayList<MemberInfo>();
	
	private ListView listView;
	private RecommendAdapter adapter;
	
	/* 加载一页信息 **/
	private RelativeLayout footerView;
	/**
	 * Count of records appended for the current keyword; it is sent as the request offset and also
	 * compared with each reply's offset to drop replies that no longer match.
	 */
	private int offset = 0;	
	/**
	 * 页容量
	 */
	private final int pageSize = 20;
	
	/**
	 * 是否还有更多数据
	 */
	private boolean hasMore = true;
	
	/**
	 * Stored at search time so scroll-triggered pages reuse the same keyword even if the input is
	 * edited afterwards.
	 */
	private String keyword;
	
	/**
	 * With true, shows the spinner and requests the page starting at offset; with false, only
	 * swaps the spinner for the footer text. No data returns here, since the reply comes later as
	 * an event.
	 */
	private void loadPage( boolean isLoading ){
		LinearLayout loadingLayout = (LinearLayout) footerView.findViewById(R.id.common_listview_footer_loading);
		TextView textView = (TextView) footerView.findViewById(R.id.common_listview_footer_textview);
        
        if (isLoading) {
			loadingLayout.setVisibility(View.VISIBLE);
			textView.setVisibility(View.GONE);
			
			ApiClient.getInstance().searchRecommendRecord(keyword, offset,pageSize);
		}
        else{
        	loadingLayout.setVisibility(View.GONE);
        	textView.setVisibility(View.VISIBLE);
        }
	}
	
	private void initViews(){
		((TextView)findViewById(R.id.tv_title)).setText(R.string.search_recommend_title);
		
		searchInput = (EditText) findViewById(R.id.et_search);
		searchButton = (Button) findViewById(R.id.btn_search);
		
		notFoundArea = (LinearLayout) findViewById(R.id.not_found_area);
		
		/* init listView **/
        listView = (ListView) findViewById(R.id.listview);
        
        adapter = new RecommendAdapter(this);
        
        // The footer is added before setAdapter, which older ListView versions require for header
        // and footer views.
        footerView = (RelativeLayout) getLayoutInflater().inflate(R.layout.common_listview_footer_auto_loading, null);
        /* 将FooterView加到ListView最下面 */
        listView.addFooterView(footerView);
        /* 将FooterView隐藏，等到搜索时，再显示 */
        footerView.setVisibility(View.INVISIBLE);
        listView.setAdapter(adapter);
        
        /* 事件处理 **/
        searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Old results are cleared before the keyword check, so an empty search still
				// empties the list.
				records.clear();
				adapter.notifyDataSetChanged();
				
				keyword = searchInput.getText().toString();
				// trim is used only for this check; the keyword is sent untrimmed, so "  ann "
				// goes out with its spaces.
				if( keyword.trim().isEmpty()){
					ToastUtil.showMessage(R.string.error_search_team_keyword_empty);
				}
				else{
					offset = 0;
					notFoundArea.setVisibility(View.GONE);
					
					/* 将FooterView显示，并且先加载第一页 */
					footerView.setVisibility(View.VISIBLE);
					loadPage(true);
					// Stays disabled until onNotify handles a result, a server message or a
					// no-response event, each of which re-enables it.
					searchButton.setEnabled(false);
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				
			}
		});
        
        /* 顶部的返回按钮 */
        ImageButton imgBack = (ImageButton) findViewById(R.id.btn_back);
		imgBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SearchRecommendRecordActivity.this.finish();
				overridePendingTransition(R.anim.common_activity_finish_slide_in, R.anim.common_activity_finish_slide_out);

			}
		});
		
		 /* 添加ListView滚动监听 */
        listView.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes the footer, so with 20 records the count is 21 and the check
				// passes when position 20, the footer, is visible once scrolling stops.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && 
    					view.getLastVisiblePosition() == view.getCount() - 1 ){
					
					if( hasMore ){
						/* 加载下一页 */
		        		loadPage(true);
					}
					else{
						loadPage(false);
					}
				}
			}
        });
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_recommend);

		// Added here and removed in onDestroy, so events stop reaching a destroyed screen.
		EventCenter.instance().addReceiver(this);
		initViews();
	    
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        EventCenter.instance().removeReceiver(this);
    }
	
	 @Override
	 public void onNotify(EventType event, List<Object> arguments) {
		 switch (event) {
	         case SEARCH_RECOMMEND_RECORD:
	        	 // Arguments are the page list at index 0 and the offset that page was requested
	        	 // with at index 1.
	        	 List<MemberInfo> l = (List<MemberInfo>) arguments.get(0);
	        	 int _offset = (Integer) arguments.get(1);
	        	 
	        	 // This tests the field offset, not the reply's: an empty first page shows the
	        	 // not-found area and hides the list until a later non-empty page shows it again.
	        	 if( offset==0 && ( l==null || l.size()==0 ) ){
	        		 notFoundArea.setVisibility(View.VISIBLE);
	        		 listView.setVisibility(View.GONE);
	        	 }
	        	 else if( l != null && _offset==offset){
	        		 notFoundArea.setVisibility(View.GONE);
	        		 listView.setVisibility(View.VISIBLE);
	        		 for( MemberInfo m : l ){
	        			 records.add(m);
	        		 }
	        		 // Pages of 20, 20 and 7 records give offsets 20, 40 and 47.
	        		 offset+=l.size();
	        		 
	        		 // A short page ends paging: 7 < 20 clears hasMore, so later scrolls only show
	        		 // the footer text. An empty page at a nonzero offset also counts as short.
	        		 if( l.size()<pageSize ){
	        			 hasMore = false;
	        			 loadPage(false);
	        		 }
	        		 else{
	        			 hasMore = true;
	        		 }
	        		 
	        		 adapter.notifyDataSetChanged();
	        	 }
	        	 
	        	 // Runs for every reply of this event, including dropped ones.
	        	 searchButton.setEnabled(true);
                 
                 break;
	         // Errors only stop the spinner and leave hasMore unchanged, so the next scroll to the
	         // bottom requests the same offset again.
	         case SHOW_SERVER_MESSAGE:
	        	 ToastUtil.showMessage((String) arguments.get(0));
	        	 loadPage(false);
	        	 searchButton.setEnabled(true);
	        	 break;
	         case NO_RESPONSE:
	        	 loadPage(false);
	        	 searchButton.setEnabled(true);
	        	 break;
	         default:
	        	 break;
		 }
	  }

	@Override
	public void onResume() {
		super.onResume();
	}
	
	
	/**
	 * Row count and items come straight from the outer records list, and each row's id is its
	 * position.
	 */
	private class RecommendAdapter extends BaseAdapter {
		private Context context;
        private LayoutInflater inflater;
        
		public RecommendAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
		}


		@Override
		public int getCount() {
			// 返回要显示的行数
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			// 获取此position的行
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			// 获取指定行的ID
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 获取每一行的视图
			ViewHolder holder = null;
			// A reused row carries its ViewHolder as a tag; otherwise the row is inflated and its
			// child views cached, avoiding repeated findViewById calls.
			if (convertView != null && convertView.getTag() != null) {
				holder = (ViewHolder)convertView.getTag();
			}	
			else {
				holder = new ViewHolder();
				
				convertView = this.inflater.inflate(R.layout.recommend_detail_item, null);   
				holder.nameText = (TextView) convertView.findViewById(R.id.recommenditem_tv_name);
				holder.mobileText = (TextView) convertView.findViewById(R.id.recommenditem_tv_mobile);
				holder.orderIcon = (ImageView) convertView.findViewById(R.id.recommenditem_iv_order);
				holder.teamIcon = (ImageView) convertView.findViewById(R.id.recommenditem_iv_team);
				convertView.setTag(holder);
			}
			final MemberInfo member = records.get(position);
			holder.nameText.setText(member.getName());
			holder.mobileText.setText(member.getMobile().isEmpty() ? getResources().getString(R.string.common_not_yet):member.getMobile());
			holder.orderIcon.setVisibility(member.isOrdered() ? View.VISIBLE:View.GONE);
			holder.teamIcon.setVisibility(member.isJoinTeam() ? View.VISIBLE:View.GONE);
			
			// Colour and click listener are set on both branches because a reused row may still
			// hold the previous member's state.
			if( member.getMobile().isEmpty() ){	
				holder.mobileText.setTextColor(getResources().getColor(R.color.common_gray_text));
				holder.mobileText.setOnClickListener(null);
			}
			else{
				holder.mobileText.setTextColor(Color.parseColor("#1b6eea"));
				holder.mobileText.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// 拨打电话
						CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(SearchRecommendRecordActivity.this);
						// The number is trimmed for display and encoded before being put into the
						// tel URI, so characters with URI meaning stay part of the number.
						final String phoneNumber = member.getMobile().trim();
						
				        builder.setMessage(getResources().getString(R.string.pricedetail_alert_phone) + phoneNumber);      
				        builder.setPositiveButton(R.string.pricedetail_alert_ok,  
				                new DialogInterface.OnClickListener() {
				                    public void onClick(DialogInterface dialog, int which) {
				                    	//Intent.ACTION_DIAL--跳转到电话拨号页面
				            		  	Intent intent = new Intent(Intent.ACTION_DIAL);
				            		  	Uri hometel = Uri.parse("tel"+":"+Uri.encode(phoneNumber));
				            		  	intent.setData(hometel);
				            		  	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				            		  	startActivity(intent);
				            		  	
				                        dialog.dismiss();
				                    }
				                });      
				        builder.setNegativeButton(R.string.pricedetail_alert_cancel,  
				                new DialogInterface.OnClickListener() {  
				                    public void onClick(DialogInterface dialog, int which) {
				                        dialog.dismiss();  
				                    }  
				                });

				        builder.create().show();
					}
				});
			}
			
			return convertView;
		}
		
		public final class ViewHolder {  
	        public TextView nameText;  
	        public TextView mobileText;  
	        
	        
	        public ImageView orderIcon;
	        public ImageView teamIcon;
	    }  
	}

}
