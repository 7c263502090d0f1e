/*
 * Shows a team's performance for one of the last three days as a paged list, which the user
 * switches between premium sales and recommended members with two checkboxes that behave like
 * radio buttons. onCreate binds the views and starts the first premium query. loadResults posts a
 * query built from the shared offset, page size, day offset and type, appends the parsed page to
 * premiumList or recommendList, and refreshes the matching adapter. The date buttons, checkbox
 * clicks, pull-to-refresh and scrolling to the footer each reset or advance offset before calling
 * loadResults again. A delayed HideLoadingTask hides the loading footer and clears the loading
 * flag if the footer is still showing three seconds after a request.
 */
package com.dorralia.ui.team;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.dorralia.R;
import com.dorralia.chat.HttpResultListener;
import com.dorralia.model.MemberDetail;
import com.dorralia.model.PerformanceDetail;
import com.dorralia.model.PerformanceTotal;
import com.dorralia.model.PremiumDetail;
import com.dorralia.model.RecommendPerformance;
import com.dorralia.ui.BaseActivity;
import com.dorralia.util.CookieUtil;
import com.dorralia.util.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/** 
* @Description : 经纪人最近成绩 
*/
public class TeamRecentResultsActivity extends BaseActivity implements 
	SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AbsListView.OnScrollListener, CompoundButton.OnCheckedChangeListener{
	/** 上一日层*/
	private RelativeLayout previousLayout;
	/** 下一日层*/
	private RelativeLayout nextLayout;
	/** 显示的日期文本*/
	private TextView dateText;
	/** 隐藏的日期文本*/
	private TextView nextDateText;
	/** 中间的日期文本*/
	private TextView dateCenterText;
	/** 负责销售的保费总额和人数总数的文本框*/
	private TextView resultsText;
	/** 负责销售保费的复选框*/
	private CheckBox premiumCheckBox;
	/** 推荐入会的复选框*/
	private CheckBox recommendCheckBox;
	/**
	 * Container shown while the premium checkbox is checked; onCheckedChanged keeps it and
	 * recommendLayout mutually exclusive.
	 */
	private View premiumLayout;
	private View recommendLayout;
	/** 不为-1表示已有复选框被选中 */
	private int checkedButtonId = -1;
	/**
	 * Carries a footer view added in bindViews, so getCount on the list is one more than the data
	 * rows.
	 */
	private ListView listView;
	/**
	 * Shared with premiumAdapter by reference, so clearing this list also empties what the adapter
	 * shows.
	 */
	private List<PremiumDetail> premiumList = new ArrayList<PremiumDetail>();
	/** 标志是否有更多的数据可供加载*/
	private boolean hasMore = true;
	/**
	 * Next row index to request, shared by both types; it is reset to 0 whenever the type, day or
	 * refresh changes, and it grows by pageSize per successful page.
	 */
	private int offset = 0;
	/**
	 * Page size sent as limit; a page shorter than this sets hasMore to false.
	 */
	private final int pageSize = 10;
	/** 前两日的偏移量*/
	private int dayOffset = 1;
	/** 查询的类型*/
	private String type = "premium";
	
	/**
	 * Shared with recommendAdapter by reference, the same way premiumList is shared with
	 * premiumAdapter.
	 */
	private List<MemberDetail> recommendList = new ArrayList<MemberDetail>();
	/** 加载更多保费明细的视图*/
	private RelativeLayout footerView;
	/**
	 * A new adapter is created after each clear, and listView is re-pointed at it.
	 */
	private PerformanceAdapter premiumAdapter;
	private PerformanceAdapter recommendAdapter;
	/**
	 * Only cleared on failure, on timeout or when the day changes, so after a tab has loaded,
	 * returning to it reuses the rows already held.
	 */
	private boolean premiumLoading = false;					//是否在加载保费明细
	private boolean recommendLoading = false;				//是否在加载推荐成员列表
	/**
	 * Runs HideLoadingTask on the main thread after a delay.
	 */
	private Handler handler = new Handler();
	/**
	 * Looked up again from footerView on every loadResults call, so it is null until the first
	 * call.
	 */
	private LinearLayout loadingFooter;
	private TextView footerText;
	/** 隐藏加载更多视图的任务*/
	private HideLoadingTask hideLoadingTask;
	
	/** 下拉刷新的控件*/
	private SwipeRefreshLayout refreshLayout;										


	/**
	 * Timeout guard: a visible loading footer means no response has hidden it yet.
	 */
	private class HideLoadingTask implements Runnable{
		@Override
		public void run() {
			if(loadingFooter.getVisibility() == View.VISIBLE){
				Toast.makeText(TeamRecentResultsActivity.this, getString(R.string.error_no_response), Toast.LENGTH_SHORT).show();
				loadingFooter.setVisibility(View.GONE);
				footerText.setVisibility(View.VISIBLE);
				// Re-enables both checkboxes, which onRefresh disabled while a pull-to-refresh was
				// in progress.
				if(refreshLayout.isRefreshing()){
					refreshLayout.setRefreshing(false);
					recommendCheckBox.setClickable(true);
					premiumCheckBox.setClickable(true);
				}
				// Uses the current field type, so it clears the flag of the tab now shown.
				if(type .equals("premium")){
					premiumLoading = false;
				}else{
					recommendLoading = false;
				}
			}
		}
	}
	
	/**
	 * The title bar goes first because bindViews starts the first network request.
	 */
	private void init(){
		setupTitleBar();	
		bindViews();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_recent_results);
		init();
	}
	
	/**
	 * Each box makes itself unclickable while checked, so it can't be unchecked by tapping it
	 * again; checking one box unchecks the other.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch(buttonView.getId()){
		case R.id.cb_sale_Premium:
			if(isChecked){
				if(checkedButtonId != -1){
					if(recommendCheckBox != null){
						recommendCheckBox.setChecked(false);
					}
				}
				premiumCheckBox.setClickable(false);
				// Any value other than -1 is enough; the next check only tests for -1 to decide
				// whether to uncheck the other box.
				checkedButtonId = recommendCheckBox.getId();
				recommendLayout.setVisibility(View.GONE);
				premiumLayout.setVisibility(View.VISIBLE);
			}else{
				checkedButtonId = -1;
				premiumCheckBox.setClickable(true);
			}
			break;
		case R.id.cb_rl_recommended_join_team:
			if(isChecked){
				if(checkedButtonId != -1){
					if(premiumCheckBox != null){
						premiumCheckBox.setChecked(false);
					}
				}
				recommendCheckBox.setClickable(false);
				checkedButtonId = premiumCheckBox.getId();
				premiumLayout.setVisibility(View.GONE);
				recommendLayout.setVisibility(View.VISIBLE);
			}else{
				checkedButtonId = -1;
				recommendCheckBox.setClickable(true);
			}
			break;
		}
	}
	
	/**
	 * 查询最近成绩
	 * @param dayOffset 日期偏移量，1表示昨天
	 */
	private void loadResults(boolean isShow,int index, int limit, final int dayOffset, final String type){
		// The isShow flag picks between starting a request and only hiding the spinner; with
		// false, the other arguments are ignored.
		loadingFooter = (LinearLayout) footerView.findViewById(R.id.common_listview_footer_loading);
		footerText = (TextView) footerView.findViewById(R.id.common_listview_footer_textview);
		if(isShow){
			loadingFooter.setVisibility(View.VISIBLE);
			footerText.setVisibility(View.GONE);
			RequestParams params = new RequestParams("https://www.insurance-app.example/php2/group/get_history_performance.php");
			String cookie = CookieUtil.getCookie();			
			
			// index and limit page through results; for example, the third page is index 20, limit
			// 10.
			params.addQueryStringParameter("index", index+"");
			params.addQueryStringParameter("limit", limit+"");
			params.addQueryStringParameter("day_offset", dayOffset+"");
			params.addQueryStringParameter("type", type);
			params.setHeader("cookie", cookie);
			// Inside the callback, type and dayOffset are the captured parameters, while offset,
			// hasMore and the lists are the activity's fields.
			HttpUtil.post(params, new HttpResultListener() {

				@Override
				public void onSendHttpSuccess(String response) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						// Any other return_code leaves the lists, footer and refresh indicator
						// untouched; only the timeout task hides the footer then.
						if(jsonObject.getString("return_code").equals("0")){
							String data = jsonObject.getString("data");
							if(type.trim().equals("premium")){
								PerformanceDetail performanceDetail = JSONArray.parseObject(data, PerformanceDetail.class);
								// offset is still at its pre-request value here, so the totals
								// line is written only for the first page.
								if(offset == 0){
									PerformanceTotal performanceTotal = performanceDetail.getPerformance_total();
									resultsText.setText("￥"+ performanceTotal.getTotal_premium() + 
											" / "+ performanceTotal.getNew_member_num() + " 人");
								}
								List<PremiumDetail> details = performanceDetail.getPerformance_details();
								// For example, 10 rows give hasMore true and offset 10; 7 rows
								// give hasMore false, so the next scroll only hides the footer.
								if(details.size() < pageSize){	//表明已经无更多数据
									hasMore = false;
								}else{
									hasMore = true;
								}
								offset += pageSize;
								if(details != null){
									for(PremiumDetail detail : details){
										premiumList.add(detail);
									}
								}
								premiumAdapter.notifyDataSetChanged();
								// Hides the loading spinner and shows the footer text once the
								// page is shown.
								loadResults(false, 0, 0, 0, null);
							}else if(type.trim().equals("recommend")){
								RecommendPerformance recommendPerformance = JSONArray.parseObject(data, RecommendPerformance.class);
								List<MemberDetail> details = recommendPerformance.getPerformance_details();
								if(offset == 0){
									resultsText.setText("￥"+ recommendPerformance.getPerformance_total().getTotal_premium() + 
											" / "+ recommendPerformance.getPerformance_total().getNew_member_num() + " 人");
								}
								if(details.size() < pageSize){
									hasMore = false;
								}else{
									hasMore = true;
								}
								offset += pageSize;
								if(details != null){
									for(MemberDetail detail : details){
										recommendList.add(detail);
									}
								}
								recommendAdapter.notifyDataSetChanged();
								System.out.println(offset+"---"+recommendList.size()+"---"+hasMore);
								loadResults(false, 0, 0, 0, null);
							}
							// This block ends a pull-to-refresh and re-enables both checkboxes.
							if(refreshLayout != null){
								refreshLayout.setRefreshing(false);
								recommendCheckBox.setClickable(true);
								premiumCheckBox.setClickable(true);
							}
						}
					} catch (Exception e) {
						// A parse error leaves offset and the loading flag unchanged and the
						// footer spinner visible until the timeout task runs.
						e.printStackTrace();
						if(refreshLayout != null){
							refreshLayout.setRefreshing(false);
							recommendCheckBox.setClickable(true);
							premiumCheckBox.setClickable(true);
						}
					}
				}

				@Override
				public void onSendHttpFail() {
					Toast.makeText(TeamRecentResultsActivity.this, getString(R.string.error_no_response), Toast.LENGTH_SHORT).show();
					// Hides the spinner; offset and hasMore reset so the next scroll retries from
					// the first page.
					loadResults(false, 0, 0, 0, null);
					offset = 0;
					hasMore = true;
					// The captured parameter type clears the flag of the request that failed, even
					// if the user has switched tabs since.
					if(type.equals("premium")){
						premiumLoading = false;
					}else{
						recommendLoading = false;
					}
					if(refreshLayout != null){
						refreshLayout.setRefreshing(false);
						recommendCheckBox.setClickable(true);
						premiumCheckBox.setClickable(true);
					}
				}
			});
			// Only one timeout is pending at a time; a newer request cancels the older one's
			// check.
			handler.removeCallbacks(hideLoadingTask);
			hideLoadingTask = new HideLoadingTask();
			handler.postDelayed(hideLoadingTask, 3 * 1000);
		}else{
			loadingFooter.setVisibility(View.GONE);
			footerText.setVisibility(View.VISIBLE);
		}	
	}
	
	/**
	 * Order matters: listeners are set before setChecked(true) so it fires onCheckedChanged, and
	 * footerView must exist before loadResults reads its children.
	 */
	private void bindViews(){
		dateCenterText = (TextView) findViewById(R.id.tv_result_date_center);
		dateText = (TextView) findViewById(R.id.tv_result_date);
		resultsText = (TextView) findViewById(R.id.tv_results);
		premiumCheckBox = (CheckBox) findViewById(R.id.cb_sale_Premium);
		recommendCheckBox = (CheckBox) findViewById(R.id.cb_rl_recommended_join_team);
		premiumLayout = findViewById(R.id.sale_Premium);
		recommendLayout = findViewById(R.id.recommended_join_team);
		listView = (ListView) findViewById(R.id.lv_team);
		nextDateText = (TextView) findViewById(R.id.tv_result_date_next);
		previousLayout = (RelativeLayout) findViewById(R.id.rl_previous);
		nextLayout = (RelativeLayout) findViewById(R.id.rl_next);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_recent_result);
		
		setupDateViews();
		premiumCheckBox.setOnCheckedChangeListener(this);
		recommendCheckBox.setOnCheckedChangeListener(this);
		recommendLayout.setVisibility(View.GONE);
		premiumCheckBox.setOnClickListener(this);
		recommendCheckBox.setOnClickListener(this);
		// Fires onCheckedChanged, which shows premiumLayout and locks the premium box.
		premiumCheckBox.setChecked(true);
		// Added as a footer before setAdapter is called on the list.
		footerView = (RelativeLayout) View.inflate(this, R.layout.common_listview_footer_auto_loading, null);
		//添加加载更多的footerView
		listView.addFooterView(footerView);
		premiumAdapter = new PerformanceAdapter(premiumList);
		listView.setAdapter(premiumAdapter);
		// Marks premium as loading so that clicking the premium box only rebinds the adapter
		// instead of starting a second query.
		premiumLoading = true;
		loadResults(true, offset, pageSize, dayOffset, type);
		// Set after the first load so the initial layout pass doesn't trigger a page request.
		listView.setOnScrollListener(this);
	}
	
	/**
	 * 设置日期视图
	 */
	private void setupDateViews(){
		refreshLayout.setOnRefreshListener(this);
		// With dayOffset 1 the centre label reads "昨天", and this left label shows the day before,
		// 48 hours back, as MM-dd.
		Date date = new Date(new Date().getTime() - 48 * 60 * 60 * 1000);	
		String dateStr = new SimpleDateFormat("MM-dd").format(date);
		dateText.setText(dateStr);
		// dayOffset starts at 1, its lowest value, so there is no later day to move to.
		nextLayout.setVisibility(View.INVISIBLE);
		previousLayout.setOnClickListener(this);
		nextLayout.setOnClickListener(this);
	}

	private void setupTitleBar(){
		TextView titleText = (TextView) findViewById(R.id.tv_title);
		ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
		titleText.setText("最近成绩");
		backBtn.setOnClickListener(this);
	}

	/**
	 * Handles the back button, both date arrows and checkbox clicks; checkbox clicks arrive after
	 * onCheckedChanged has already swapped the layouts.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			break;
		case R.id.rl_previous:
			// Clears both flags so the tab that is not shown reloads from scratch when the user
			// next selects it.
			premiumLoading = false;
			recommendLoading = false;
			// dayOffset stays within 1 to 3, because the previous button is hidden at 3 and the
			// next button at 1.
			dayOffset++;
			if(dayOffset == 3){
				previousLayout.setVisibility(View.INVISIBLE);
			}
			if(dayOffset != 1){
				nextLayout.setVisibility(View.VISIBLE);
			}
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");	//应该是MM-dd格式的日期，但在显示时因需要显示为“昨天”字样而需要另设日期
			// The left label shows the day before the centre; for example, at dayOffset 2 it shows
			// now minus 72 hours, the centre shows minus 48 hours, and the right label shows "昨天".
			dateText.setText(dayOffset == 1 ? sdf.format(new Date(new Date().getTime() - 48 * 60 * 60 * 1000)) : 
				dayOffset == 2 ? sdf.format(new Date().getTime() - 72 * 60 * 60 * 1000) : "");
			nextDateText.setText(dayOffset == 3 ? sdf.format(new Date().getTime() - 48 * 60 * 60 * 1000) :
				dayOffset == 2 ? "昨天" : "");
			dateCenterText.setText(dayOffset == 1 ? "昨天" : 
				dayOffset == 2 ? sdf.format(new Date().getTime() - 48 * 60 * 60 * 1000) : 
					sdf.format(new Date().getTime() - 72 * 60 * 60 * 1000));
			// Starts the new day at page one; the new adapter wraps the same cleared list.
			offset = 0;
			if(type.equals("premium")){
				premiumLoading = true;
				premiumList.clear();
				premiumAdapter = new PerformanceAdapter(premiumList);
			}else{
				recommendLoading = true;
				recommendList.clear();
				recommendAdapter = new PerformanceAdapter(recommendList);
			}
			listView.setAdapter(type.equals("premium") ? premiumAdapter : recommendAdapter);
			loadResults(true, offset,  pageSize, dayOffset , type);
			break;
		case R.id.rl_next:
			premiumLoading = false;
			recommendLoading = false;
			// Mirror of the previous-day branch, stepping one day later.
			dayOffset--;
			if(dayOffset == 1){
				nextLayout.setVisibility(View.INVISIBLE);				
			}
			if(dayOffset != 3){
				previousLayout.setVisibility(View.VISIBLE);
			}
			sdf = new SimpleDateFormat("MM-dd");	//应该是MM-dd格式的日期，但在显示时因需要显示为“昨天”字样而需要另设日期
			dateText.setText(dayOffset == 1 ? sdf.format(new Date(new Date().getTime() - 48 * 60 * 60 * 1000)) : 
				dayOffset == 2 ? sdf.format(new Date().getTime() - 72 * 60 * 60 * 1000) : "");
			nextDateText.setText(dayOffset == 3 ? sdf.format(new Date().getTime() - 48 * 60 * 60 * 1000) :
				dayOffset == 2 ? "昨天" : "");
			dateCenterText.setText(dayOffset == 1 ? "昨天" : 
				dayOffset == 2 ? sdf.format(new Date().getTime() - 48 * 60 * 60 * 1000) : 
					sdf.format(new Date().getTime() - 72 * 60 * 60 * 1000));
			offset = 0;
			
			offset = 0;
			if(type.equals("premium")){
				premiumLoading = true;
				premiumList.clear();
				premiumAdapter = new PerformanceAdapter(premiumList);
			}else{
				recommendLoading = true;
				recommendList.clear();
				recommendAdapter = new PerformanceAdapter(recommendList);
			}
			listView.setAdapter(type.equals("premium") ? premiumAdapter : recommendAdapter);
			loadResults(true, offset, pageSize, dayOffset, type);
			break;
		// If a premium load is already flagged, the existing adapter and its rows are only
		// rebound.
		case R.id.cb_sale_Premium:
			type = "premium";
			if(!premiumLoading){		//如果未有在加载保费的列表数据
				offset = 0;
				premiumList.clear();
				premiumAdapter = new PerformanceAdapter(premiumList);
				listView.setAdapter(premiumAdapter);
				premiumLoading = true;
				loadResults(true, offset, pageSize, dayOffset, type);
			}else{
				listView.setAdapter(premiumAdapter);
			}
			break;
		// Same pattern as the premium branch, for the recommended-members list.
		case R.id.cb_rl_recommended_join_team:
			type = "recommend";
			if(!recommendLoading){	//如果未有在加载推荐入会成员列表
				offset = 0;
				recommendList.clear();
				recommendAdapter = new PerformanceAdapter(recommendList);
				listView.setAdapter(recommendAdapter);
				recommendLoading = true;
				loadResults(true, offset, pageSize, dayOffset, type);
			}else{
				listView.setAdapter(recommendAdapter);
			}
			break;
		}
	}

	/**
	 * xUtils fills the annotated fields from itemView and stores the holder as its tag, where
	 * getView reads it back.
	 */
	private class ItemViewHolder{
		@ViewInject(R.id.tv_member_name)
		private TextView memberNameText;
		@ViewInject(R.id.tv_issue_time)
		private TextView issueTimeText;
		@ViewInject(R.id.tv_premium)
		private TextView premiumText;
		
		public ItemViewHolder(View itemView){
			x.view().inject(this, itemView);
			itemView.setTag(this);
		}
	}
	
	/**
	 * Serves both lists and picks the row binding by the runtime type of each element.
	 */
	private class PerformanceAdapter extends BaseAdapter{
		private List<? extends Object> items;

		public PerformanceAdapter(List<?  extends Object> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			// Counts only data rows; the footer is added by the ListView.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// position stays below getCount, because the ListView serves the footer itself.
			Object object = items.get(position);
			if(convertView == null){
				// Both row kinds share one item layout, so any recycled view fits either type.
				convertView = View.inflate(parent.getContext(), R.layout.listview_premiumdetail_item, null);
				new ItemViewHolder(convertView);
			}
			ItemViewHolder holder = (ItemViewHolder) convertView.getTag();
			if(object instanceof PremiumDetail){
				PremiumDetail premiumDetail = (PremiumDetail) object;
				holder.memberNameText.setText(premiumDetail.getMember_name());
				holder.issueTimeText.setText(premiumDetail.getIssue_time());
				holder.premiumText.setText(premiumDetail.getPremium());
			}else if(object instanceof MemberDetail){
				MemberDetail memberDetail = (MemberDetail) object;
				holder.memberNameText.setText(memberDetail.getMember_name());
				holder.issueTimeText.setText(memberDetail.getJoin_time());
				holder.premiumText.setText(memberDetail.getInvitor_name());
			}			
			return convertView;
		}
	}

	/**
	 * Reloads the current type's first page for the selected day.
	 */
	@Override
	public void onRefresh() {
		offset = 0;		//确保是第一页数据
		//重新加载数据
		if(type.equals("premium")){
			premiumList.clear();
			premiumAdapter = new PerformanceAdapter(premiumList);
			listView.setAdapter(premiumAdapter);
			premiumLoading = true;
		}else{
			recommendList.clear();
			recommendAdapter = new PerformanceAdapter(recommendList);
			listView.setAdapter(recommendAdapter);
			recommendLoading = true;
		}
		
		loadResults(true, offset, pageSize, dayOffset, type);
		// While the swipe indicator spins, the footer spinner is hidden and both checkboxes are
		// locked until a response or the timeout unlocks them.
		if(refreshLayout.isRefreshing()){
			if(loadingFooter != null){
				loadingFooter.setVisibility(View.GONE);		//有下拉刷新时隐藏加载中视图
			}
			recommendCheckBox.setClickable(false);
			premiumCheckBox.setClickable(false);
		}
	}

	/**
	 * Requests the next page when scrolling stops with the footer, the last position, on screen.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE 
				&& view.getLastVisiblePosition() == view.getCount() -1) {		//此处使用getCount()-1比较稳定，因为有footerView也算一条数据
			// Without more data, only the spinner is hidden.
			if(hasMore){
				loadResults(true, offset, pageSize, dayOffset, type);
			}else{
				loadResults(false, 0 ,0 ,0, null);	//如果已无更多数据，则隐藏加载更多的视图
			}
		}
	}						

	/**
	 * Not used; paging is triggered only when scrolling stops.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
}
