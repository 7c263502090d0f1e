/*
 * Shows a paged list of the user's recommended members, with three drop-down filters and a
 * tap-to-dial action on each phone number. Pages are requested through ApiClient and come back as
 * events from EventCenter, which this activity joins in onCreate and leaves in onDestroy. Every
 * request is built from the shared state offset, pageSize and the three filter fields, and
 * onNotify appends a reply only if it still matches that state. The list restarts from offset 0 on
 * every onResume and on every filter choice, while scrolling to the footer asks for the next page.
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
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorralia.R;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.model2.MemberInfo;
import com.dorralia.ui.widget.ActionItem;
import com.dorralia.ui.widget.ActionPopupMenu;
import com.dorralia.ui.widget.CustomDialog;
import com.dorralia.util.ApiClient;
import com.dorralia.util.UmengEvents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyRecommendActivity extends BaseActivity implements NotifyReceiver {

    private ListView listView;
    private MyRecommendAdapter adapter;
    /**
     * Backing data for the adapter, which reads it directly; it grows only in onNotify and is
     * emptied only in reloadList.
     */
    List<MemberInfo> recommendList = new ArrayList<MemberInfo>();

    // 分页请求参数
    private int offset = 0; // 列表起始数
    /**
     * Page size sent with each request; a reply shorter than this marks the end of the list.
     */
    private final int pageSize = 20; // 每页数量
    /**
     * Set by onNotify from the size of the last accepted page and read by the scroll listener to
     * choose between requesting more and showing the end text. reloadList does not reset it.
     */
    private boolean hasMore = true; // 是否还有更多

    /**
     * Footer row holding both the loading spinner and the text label; setFooterLoading switches
     * between the two.
     */
    private RelativeLayout footerView; // 底部加载更多View

    // 筛选项
    private ActionPopupMenu authPopup;
    private ActionPopupMenu orderPopup;
    private ActionPopupMenu teamPopup;
    /**
     * Each filter holds the index of the chosen menu item (0 no limit, 1 and 2 the two options, in
     * the order they are added in initFilters). It is sent with each request and matched against
     * the reply in onNotify.
     */
    private int authFilter = 0;
    private int orderFilter = 0;
    private int teamFilter = 0;

    /**
     * 初始化View
     */
    private void initViews() {
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(R.string.myrecommend_title);

        listView = (ListView) findViewById(R.id.myrecommend_listview);
        adapter = new MyRecommendAdapter(this);
        // 加载更多
        footerView = (RelativeLayout) getLayoutInflater()
                .inflate(
                        R.layout.common_listview_footer_auto_loading,
                        null);
        // The footer is added before setAdapter, which older platform versions require for
        // ListView footers.
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);

        // 列表滚动监听
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount includes the footer row, so the last visible position equals getCount()
                // - 1 exactly when the footer is on screen. Checking only when scrolling becomes
                // idle avoids firing a request on every scroll frame.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    // 加载更多
                    if (hasMore) {
                        // Each stop at the footer sends a request while hasMore is true, even if
                        // one is already pending; the offset check in onNotify drops any repeat
                        // reply.
                        setFooterLoading(true);
                    } else {
                        setFooterLoading(false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });

        //back 点击事件
        ImageButton backBtn=(ImageButton)findViewById(R.id.btn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyRecommendActivity.this.finish();
                overridePendingTransition(R.anim.common_activity_finish_slide_in, R.anim.common_activity_finish_slide_out);
            }
        });
        //search 点击事件
        TextView operatorBtn=(TextView)findViewById(R.id.tv_search);
        operatorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(MyRecommendActivity.this, UmengEvents.M);
                Intent mIntent=new Intent(MyRecommendActivity.this,SearchRecommendRecordActivity.class);
                MyRecommendActivity.this.startActivity(mIntent);
                overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
            }
        });

        initFilters();
    }

    /**
     * 设置底部加载单元
     *
     * @param loadStatus 是否显示加载中并请求数据
     */
    private void setFooterLoading(boolean loadStatus) {
        // Passing true both shows the spinner and sends the request for the page at the current
        // offset with the current filters. Passing false only shows the text label and sends
        // nothing.
        LinearLayout loading = (LinearLayout) footerView
                .findViewById(R.id.common_listview_footer_loading);
        TextView tv = (TextView) footerView
                .findViewById(R.id.common_listview_footer_textview);
        if (loadStatus) {
            loading.setVisibility(View.VISIBLE);
            tv.setVisibility(View.GONE);

            // 请求数据
            ApiClient.getInstance().getFilterRecommendList(offset, pageSize, authFilter, orderFilter, teamFilter);
        } else {
            loading.setVisibility(View.GONE);
            tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 接收事件通知
     *
     * @param msgType 事件类型
     * @param param   事件参数
     */
    @Override
    public void onNotify(EventType msgType, List<Object> param) {
        // For a successful reply, param holds the page list at index 0, the offset it was
        // requested for at index 1, and the three filter values from index 2 onward. A reply with
        // a null list is ignored and the footer is left unchanged.
        switch (msgType) {
            case GET_RECOMMEND_DETAILS_SUCCESS:
                List<MemberInfo> rec = (List<MemberInfo>) param.get(0);
                int mark = (Integer) param.get(1);
                // A reply counts only if its mark equals the current offset and it was asked for
                // with the current filters. This drops stale pages: after a filter change resets
                // offset from 40 to 0, a late reply marked 40 is ignored, and so is a late first
                // page of the old filters. It also drops the reply to a repeated request for a
                // page already appended, since offset has moved on.
                if (rec != null && mark == offset
                        && param.subList(2, param.size()).equals(Arrays.asList(authFilter, orderFilter, teamFilter))) {
                    for (MemberInfo rd : rec) {
                        recommendList.add(rd);
                    }
                    // The offset advances by the number of rows actually received. For example, at
                    // offset 20 a page of 7 moves it to 27 and ends the list, while a full page of
                    // 20 moves it to 40.
                    offset += rec.size();
                    // When the total is an exact multiple of pageSize, the last full page still
                    // leaves hasMore true. The next request then returns 0 rows, which ends the
                    // list.
                    if (rec.size() < pageSize) {
                        // 无更多
                        hasMore = false;
                        setFooterLoading(false);
                    } else {
                        // 有更多
                        hasMore = true;
                    }
                    // For a full page the footer keeps showing the spinner, and the next page is
                    // fetched only when scrolling stops at the footer again.
                    adapter.notifyDataSetChanged();
                }
                break;
            // Failure only swaps the footer to its text and leaves hasMore and offset as they
            // were, so the next stop at the footer asks for the same page again.
            case GET_RECOMMEND_DETAILS_FAILED:
            case NO_RESPONSE:
                setFooterLoading(false);
                break;
            default:
                break;
        }
    }

    /**
     * Adapter over recommendList, whose rows show name, phone and two status icons.
     */
    private class MyRecommendAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;

        public MyRecommendAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        /**
         * 元素数量
         */
        @Override
        public int getCount() {
            return recommendList.size();
        }

        /**
         * 根据标号获取元素内容
         */
        @Override
        public Object getItem(int position) {
            return recommendList.get(position);
        }

        /**
         * 根据标号获取元素ID
         */
        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they are not stable across reloads or filter changes.
            return position;
        }

        /**
         * 获取元素View
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Recycled rows reuse the ViewHolder stored as the tag, so the findViewById lookups
            // run only when a row view is first inflated.
            if (convertView != null && convertView.getTag() != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.recommend_detail_item,null);
                holder.nameView = (TextView) convertView.findViewById(R.id.recommenditem_tv_name);
                holder.mobileView = (TextView) convertView.findViewById(R.id.recommenditem_tv_mobile);
                holder.orderIcon = (ImageView) convertView.findViewById(R.id.recommenditem_iv_order);
                holder.teamIcon = (ImageView) convertView.findViewById(R.id.recommenditem_iv_team);
                convertView.setTag(holder);
            }

            final MemberInfo data = recommendList.get(position);
            holder.nameView.setText(data.getName());
            // An empty phone number shows a placeholder string instead.
            holder.mobileView.setText(data.getMobile().isEmpty() ? getResources().getString(R.string.common_not_yet) : data.getMobile());
            holder.orderIcon.setVisibility(data.isOrdered() ? ImageView.VISIBLE : ImageView.GONE);
            holder.teamIcon.setVisibility(data.isJoinTeam() ? ImageView.VISIBLE : ImageView.GONE);

            if (data.getMobile().isEmpty()) {
                holder.mobileView.setTextColor(getResources().getColor(R.color.common_gray_text));
                // The listener is cleared because a recycled row may still carry the dial listener
                // from a row that had a number.
                holder.mobileView.setOnClickListener(null);
            } else {
                holder.mobileView.setTextColor(Color.parseColor("#1b6eea"));

                // 拨号
                holder.mobileView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(MyRecommendActivity.this, UmengEvents.L);
                        CustomDialog.AlertDialogBuilder builder =
                                new CustomDialog.AlertDialogBuilder(
                                        MyRecommendActivity.this);
                        // The number is trimmed for both the message and the dial URI, so the
                        // dialog shows exactly what will be dialed.
                        final String mobile = data.getMobile().trim();
                        builder.setMessage(
                                getResources().getString(
                                        R.string.pricedetail_alert_phone)
                                        + mobile);
                        builder.setPositiveButton(
                                R.string.pricedetail_alert_ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // ACTION_DIAL opens the dialer with the number filled in
                                        // and places no call. Uri.encode escapes characters such
                                        // as '#' that would otherwise break the tel: URI.
                                        Intent intent = new Intent(
                                                Intent.ACTION_DIAL);
                                        intent.setData(Uri.parse("tel:"
                                                + Uri.encode(mobile)));
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                        dialog.dismiss();
                                    }
                                });
                        builder.setNegativeButton(
                                R.string.pricedetail_alert_cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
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
            public TextView nameView;
            public TextView mobileView;
            public ImageView orderIcon;
            public ImageView teamIcon;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The receiver is registered before initViews, whose filter setup triggers no request. The
        // first request is sent from onResume, which runs after onCreate.
        super.onCreate(savedInstanceState);

        EventCenter.instance().addReceiver(this); // 注册事件接收者
        setContentView(R.layout.activity_myrecommend);

        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here keeps EventCenter from delivering events to a destroyed activity.
        EventCenter.instance().removeReceiver(this); // 销毁时反注册
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The list is rebuilt from the first page each time the activity comes to the foreground,
        // for example on return from the search screen, so the filters in effect are applied from
        // the start.
        this.reloadList();
    }

    private void reloadList() {
        // Resetting offset to 0 makes any reply still in flight for a later page fail the mark
        // check in onNotify. notifyDataSetChanged runs before the request so the old rows
        // disappear right away.
        offset = 0;
        recommendList.clear();
        adapter.notifyDataSetChanged();
        setFooterLoading(true);
    }

    private void initFilters() {
        final TextView authView = (TextView) findViewById(R.id.tv_filter_auth);
        final TextView orderView = (TextView) findViewById(R.id.tv_filter_order);
        final TextView teamView = (TextView) findViewById(R.id.tv_filter_team);

        // The three menus are built the same way. The order of addAction calls fixes the position
        // each item reports, and that position is stored unchanged as the filter value.
        authPopup = new ActionPopupMenu(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        authPopup.addAction(new ActionItem(this, R.string.common_no_limit));
        authPopup.addAction(new ActionItem(this, R.string.myrecommend_already_auth));
        authPopup.addAction(new ActionItem(this, R.string.myrecommend_not_auth));
        authPopup.setItemOnClickListener(new ActionPopupMenu.OnItemClickListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
                // The filter is stored before reloadList so the new request carries the new value.
                // Reversed, the request would go out with the old filter and its reply would be
                // rejected by the filter match in onNotify.
                authFilter = position;
                reloadList();

                // Only positions 1 and 2 log an analytics event. Each case puts the chosen label
                // into the filter bar.
                switch (position) {
                    case 0:
                        authView.setText(R.string.common_no_limit);
                        break;
                    case 1:
                        MobclickAgent.onEvent(MyRecommendActivity.this, UmengEvents.N);
                        authView.setText(R.string.myrecommend_already_auth);
                        break;
                    case 2:
                        MobclickAgent.onEvent(MyRecommendActivity.this, UmengEvents.O);
                        authView.setText(R.string.myrecommend_not_auth);
                        break;
                    default:
                        break;
                }
            }
        });
        // 点击下拉
        LinearLayout authItem = (LinearLayout) findViewById(R.id.filter_item_auth);
        authItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                authPopup.show(view);
            }
        });

        orderPopup = new ActionPopupMenu(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        orderPopup.addAction(new ActionItem(this, R.string.common_no_limit));
        orderPopup.addAction(new ActionItem(this, R.string.myrecommend_already_ordered));
        orderPopup.addAction(new ActionItem(this, R.string.myrecommend_not_ordered));
        orderPopup.setItemOnClickListener(new ActionPopupMenu.OnItemClickListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
                orderFilter = position;
                reloadList();

                switch (position) {
                    case 0:
                        orderView.setText(R.string.common_no_limit);
                        break;
                    case 1:
                        MobclickAgent.onEvent(MyRecommendActivity.this, UmengEvents.P);
                        orderView.setText(R.string.myrecommend_already_ordered);
                        break;
                    case 2:
                        MobclickAgent.onEvent(MyRecommendActivity.this, UmengEvents.Q);
                        orderView.setText(R.string.myrecommend_not_ordered);
                        break;
                    default:
                        break;
                }
            }
        });
        // 点击下拉
        LinearLayout orderItem = (LinearLayout) findViewById(R.id.filter_item_order);
        orderItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderPopup.show(view);
            }
        });

        teamPopup = new ActionPopupMenu(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        teamPopup.addAction(new ActionItem(this, R.string.common_no_limit));
        teamPopup.addAction(new ActionItem(this, R.string.myrecommend_already_join_team));
        teamPopup.addAction(new ActionItem(this, R.string.myrecommend_not_join_team));
        teamPopup.setItemOnClickListener(new ActionPopupMenu.OnItemClickListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
                teamFilter = position;
                reloadList();

                switch (position) {
                    case 0:
                        teamView.setText(R.string.common_no_limit);
                        break;
                    case 1:
                        MobclickAgent.onEvent(MyRecommendActivity.this, UmengEvents.R);
                        teamView.setText(R.string.myrecommend_already_join_team);
                        break;
                    case 2:
                        MobclickAgent.onEvent(MyRecommendActivity.this, UmengEvents.S);
                        teamView.setText(R.string.myrecommend_not_join_team);
                        break;
                    default:
                        break;
                }
            }
        });
        // 点击下拉
        LinearLayout teamItem = (LinearLayout) findViewById(R.id.filter_item_team);
        teamItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                teamPopup.show(view);
            }
        });
    }
}
