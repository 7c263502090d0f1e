/*
 * Shows a paged, pull-to-refresh list of the notices a team leader has sent, and opens the detail
 * screen to view one or to write a new one. loadNotices requests one page, using pageOffset as the
 * start index and pageSize as the count, and puts the results into the shared notices list that
 * the adapter displays. Pull-to-refresh and a RESULT_OK return from the detail screen reset
 * pageOffset to 0, so the list is replaced rather than extended. Each successful response also
 * refreshes todayNoticeCount, which gates the right title button and is passed on to the detail
 * screen.
 */
package com.dorralia.ui.team.notice;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorralia.R;
import com.dorralia.chat.HttpResultListener;
import com.dorralia.model.SystemNotice;
import com.dorralia.ui.widget.ZhbListView.ZhbLoadMoreListView;
import com.dorralia.ui.widget.ZhbSwipeRefreshLayout;
import com.dorralia.util.CookieUtil;
import com.dorralia.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * 给团队发公告内容列表页
 */
public class TeamNoticeActivity extends BaseNoticeActivity{

	/**
	 * 公告列表ListView
	 */
	private ZhbLoadMoreListView listView;
	/**
	 * 新建公告
	 */
	private void newNoticeClick(View v){
		// The right-button path refuses when no sends remain today, but the empty-view link in
		// initNewNoticeButton opens the detail screen without this check.
		if(todayNoticeCount > 0)
			openNoticeDetail();
		else
			showToast(getString(R.string.notice_has_all_used));
	}
	/**
	 * 公告列表适配器
	 */
	private NoticeAdapter adapter;
	private LinearLayout loadingLayout;
	/**
	 * 下拉刷新
	 */
	private ZhbSwipeRefreshLayout swipeRefresh;
	/**
	 * 今日可管理公告数
	 */
	private int todayNoticeCount = 0;
	/**
	 * 分页偏移量
	 */
	private int pageOffset = 0;
	/**
	 * 分页每页加载数量
	 */
	private int pageSize = 10;
	/**
	 * 公告列表数据
	 */
	private List<SystemNotice> notices = new ArrayList<SystemNotice>();
	
	/**
	 * 团队名称
	 */
	private String teamName = "";
	
	/**
	 * 初始化界面
	 */
	private void initViews(){
		//设置标题栏和右侧按钮文字
	    setupHeader(true, getString(R.string.notice_title), getString(R.string.notice_new));
		//初始化列表控件
		listView = (ZhbLoadMoreListView) findViewById(R.id.notice_list_view);
		// Load-more is enabled here and is later switched off through setPullLoadAll once a short
		// page arrives.
		listView.setPullLoadEnable(true);
		listView.setCountPerPage(pageSize);
		//初始化发公告按钮
		initNewNoticeButton();
		//初始化列表适配器
		adapter = new NoticeAdapter(this, notices);
		// The adapter holds the same notices list that loadNotices clears and fills, so
		// notifyDataSetChanged is enough to redraw it.
		listView.setAdapter(adapter);
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		swipeRefresh = (ZhbSwipeRefreshLayout) findViewById(R.id.swipe_layout);
	}
	
	/**
	 * 初始化「去发公告」按钮
	 */
	private void initNewNoticeButton(){
		TextView textView = (TextView) findViewById(R.id.tv_new_notice);
		//设置TextView「去发公告」文字加下划线
		textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		//设置LisView的空白提示
		final View emptyView = findViewById(R.id.empty_view);
		// The empty view appears while the list has no items and offers a link straight to the
		// composer.
		listView.setEmptyView(emptyView);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openNoticeDetail();
			}
		});
	}
	
	/**
	 * 打开公告发布页
	 */
	private void openNoticeDetail(){
		Intent intent = new Intent(this, TeamNoticeDetailActivity.class);
		// The team name and remaining daily count let the detail screen show the sender and the
		// tip. Its result comes back to onActivityResult, which reloads the list on RESULT_OK.
		intent.putExtra("Team_Name", teamName);
		intent.putExtra("TODAY_NOTICE_NUM", todayNoticeCount);
		startActivityForResult(intent, 1);
	}
	
	private void bindListeners(){
		findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newNoticeClick(v);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// Tapping a row passes the chosen SystemNotice as the NoticeTeam extra, so the
				// detail screen shows it according to its status instead of an empty composer.
				SystemNotice item = (SystemNotice) ((Adapter) parent.getAdapter()).getItem(index);
				Intent intent=new Intent(TeamNoticeActivity.this, TeamNoticeDetailActivity.class);
	            intent.putExtra("TODAY_NOTICE_NUM", todayNoticeCount);
	            intent.putExtra("NoticeTeam", item);
	            intent.putExtra("Team_Name", teamName);
	            startActivityForResult(intent, 1);
			}
		});
		//监听加载更多
		listView.setOnLoadMoreListener(new ZhbLoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadNotices();
			}
		});
		//监听下拉刷新
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting the offset makes the next success replace the list rather than append
				// to it.
				pageOffset = 0;
				loadNotices();
			}
		});
	}
	
	/**
	 * 加载公告列表
	 */
	private void loadNotices(){
		final RequestParams params = new RequestParams("https://www.team-notice.example/php2/group/query_leader_msg_list.php");
		params.setHeader("Cookie", CookieUtil.getCookie());
		// index is the count of items already loaded: after two full pages of 10 it is 20.
		params.addQueryStringParameter("index", pageOffset+"");
		params.addQueryStringParameter("limit", pageSize+"");//每页显示10条信息
		params.setConnectTimeout(5000);

		HttpUtil.postSetConnectTime(params, new HttpResultListener() {

			@Override
			public void onSendHttpSuccess(String result) {
				// The loading, load-more and refresh indicators are stopped first, so they end
				// even when parsing fails.
				loadingLayout.setVisibility(View.GONE);
				listView.stopLoadMore();
				swipeRefresh.setRefreshing(false);
				Log.d("onsuccess", result);
				try {
					JSONObject obj = new JSONObject(result);
					if(obj.has("return_code")){
						if(obj.optInt("return_code") == 0){
							//获取一个SystemNotice集合
							List<SystemNotice> listMore=new ArrayList<SystemNotice>();//临时集合
							JSONObject objData = obj.optJSONObject("data");
							
							//读取今日还可发布的请示数
							todayNoticeCount = objData.optInt("num");
							JSONArray list = objData.optJSONArray("msg");
							
							for(int i = 0;i<list.length();i++){
								JSONObject item=list.getJSONObject(i);
								SystemNotice tmp=new SystemNotice();
								// A missing id becomes -1, which the detail screen treats as a new
								// notice when submitting.
								tmp.setId(item.optInt("id", -1));
								tmp.setStatus(item.optInt("status"));
								tmp.setMessage(item.optString("message", ""));
								tmp.setContent(item.optString("content",""));
								tmp.setGroup_id(item.optInt("group_id"));
								tmp.setCreate_time(item.optString("create_time", ""));
								tmp.setUpdate_time(item.optString("update_time",""));

								listMore.add(tmp);
							}
							
							if(pageOffset==0)//如果是第一次刷新，要清空
								notices.clear();
							notices.addAll(listMore);
							adapter.notifyDataSetChanged();
							// The next offset is the total now held: 10 existing plus 7 new gives
							// 17. A page shorter than pageSize, like those 7, marks everything
							// loaded and turns off load-more.
							pageOffset = notices.size();
							
							//判断集合的大小，如果小于pageSize，设置不滚动加载
							if(listMore.size()<pageSize)
								listView.setPullLoadAll(true);
							else
								listView.setPullLoadAll(false);
						}else if(obj.optInt("return_code") == -1000){
							// Any nonzero return_code, whether -1000 or another value, shows the
							// server's return_message.
							showToast(obj.optString("return_message"));
						}else{
							showToast(obj.optString("return_message"));
						}
					}else{
						showToast(getString(R.string.notice_net_error));
						//网络连接异常请稍后重试
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast(getString(R.string.notice_net_error));
					//网络连接异常请稍后重试
				}
				// Runs after every success, even one with an error code. Fewer than pageSize items
				// in total, for example 4, also turns off load-more.
				if(notices.size()<pageSize)
					listView.setPullLoadAll(true);
			}

			@Override
			public void onSendHttpFail() {
				Log.d("onError", "onError");
				loadingLayout.setVisibility(View.GONE);
				swipeRefresh.setRefreshing(false);
				showToast(getString(R.string.notice_net_error));
				listView.stopLoadMore();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//刷新消息列表
		if(resultCode == RESULT_OK){
			// Any RESULT_OK from the detail screen, whatever the request code, reloads the list
			// from the first page.
			pageOffset = 0;
			loadNotices();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_notice);
		//获取团队名称
		teamName = this.getIntent().getStringExtra("Team_Name");
		
		initViews();
		bindListeners();
		// The full-screen loading layout is shown only for this first load; later loads rely on
		// the list and refresh indicators.
		loadingLayout.setVisibility(View.VISIBLE);
		loadNotices();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
