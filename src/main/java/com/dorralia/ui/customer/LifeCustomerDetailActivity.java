/*
 * Shows one insured customer's name, sex and age, then fetches that customer's plan-book records
 * and insurance records from the server and lists each group in its own list view. onCreate runs
 * initViews, which reads the customer from the intent and wires adapters, footers and listeners,
 * and then loadData, whose HTTP callback fills plan_records and insure_records and calls
 * refreshLists. When a group has more than three records, only the first three are copied into a
 * preview list, and the footer toggles the adapter between that preview and the full records.
 * Tapping a record row opens its URL in WebViewActivity.
 */
package com.dorralia.ui.customer;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.dorralia.R;
import com.dorralia.chat.HttpResultListener;
import com.dorralia.model2.Gender;
import com.dorralia.model2.InsuredPerson;
import com.dorralia.model2.LifePlan;
import com.dorralia.ui.BaseActivity;
import com.dorralia.ui.MainActivity;
import com.dorralia.ui.WebViewActivity;
import com.dorralia.ui.widget.MyScrolllListView;
import com.dorralia.util.ClickUtil;
import com.dorralia.util.CookieUtil;
import com.dorralia.util.DensityUtil;
import com.dorralia.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class LifeCustomerDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private android.widget.TextView tv_title;
    private android.widget.ImageButton btn_back;
    private com.dorralia.ui.widget.MyScrolllListView msv_life_customer_plan;
    private com.dorralia.ui.widget.MyScrolllListView msv_life_customer_insure;
    private android.widget.TextView tv_customer_name;
    private android.widget.TextView tv_customer_sex;
    private android.widget.TextView tv_customer_age;
    private android.widget.ScrollView sv_life_customer_detail;
    private android.widget.ImageView iv_footer_img;
    private android.widget.LinearLayout ll_life_customer_lv_footer;
    private android.view.View ll_life_customer_plan_footer;
    private com.dorralia.ui.customer.LifeCustomerDetailActivity.RecordAdapter planAdapter;
    private com.dorralia.ui.customer.LifeCustomerDetailActivity.RecordAdapter insureAdapter;
    private android.view.View ll_life_customer_insure_footer;
    private android.widget.LinearLayout ll_life_customer_insure;
    private android.widget.ImageView iv_footer_img_insure;
    /**
     * plan_list and insure_list hold the three-record previews, while plan_records and
     * insure_records hold the full parsed server lists; loadData creates all four as empty lists.
     */
    private java.util.List<com.dorralia.model2.LifePlan> plan_list;
    private java.util.List<com.dorralia.model2.LifePlan> plan_records;
    private java.util.List<com.dorralia.model2.LifePlan> insure_list;
    private java.util.List<com.dorralia.model2.LifePlan> insure_records;
    private com.dorralia.model2.InsuredPerson customer;
    private android.view.View vw_mask;
    private android.widget.Button btn_life_customer;

    /**
     * True while the matching list shows its full records instead of the three-row preview; the
     * footer click handlers flip it.
     */
    private boolean isPlanLvChecked = false;
    private boolean isInsureLvChecked = false;

    private void initViews() {
        Intent intent = getIntent();
        // The extra must be present, because the lines below and loadData call methods on customer
        // directly.
        customer = (InsuredPerson) intent.getSerializableExtra("EXTRA_KEY_CUSTOMER");


        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_back = (ImageButton) findViewById(R.id.btn_back);


        tv_customer_name = (TextView) findViewById(R.id.tv_customer_name);
        tv_customer_sex = (TextView) findViewById(R.id.tv_customer_sex);
        tv_customer_age = (TextView) findViewById(R.id.tv_customer_age);
        tv_customer_name.setText(customer.getName());
        // Any sex other than Gender.MALE displays the female label.
        tv_customer_sex.setText(customer.getSex().equals(Gender.MALE) ? getString(R.string.life_customer_male) : getString(R.string.life_customer_female));
        tv_customer_age.setText(customer.getAge() + "");


        sv_life_customer_detail = (ScrollView) findViewById(R.id.sv_life_customer_detail);
        msv_life_customer_plan = (MyScrolllListView) findViewById(R.id.msv_life_customer_plan);
        msv_life_customer_insure = (MyScrolllListView) findViewById(R.id.msv_life_customer_insure);
        // Both footers are inflated from the same layout, so each inner view is looked up on its
        // own footer instance rather than through the activity.
        ll_life_customer_plan_footer = View.inflate(this, R.layout.life_customer_detail_footer, null);
        ll_life_customer_insure_footer = View.inflate(this, R.layout.life_customer_detail_footer, null);
        ll_life_customer_lv_footer = (LinearLayout) ll_life_customer_plan_footer.findViewById(R.id.ll_life_customer_lv_footer);
        iv_footer_img = (ImageView) ll_life_customer_plan_footer.findViewById(R.id.iv_footer_img);
        ll_life_customer_insure = (LinearLayout) ll_life_customer_insure_footer.findViewById(R.id.ll_life_customer_lv_footer);
        iv_footer_img_insure = (ImageView) ll_life_customer_insure_footer.findViewById(R.id.iv_footer_img);
        vw_mask = findViewById(R.id.life_customer_mask);
        btn_life_customer = (Button) findViewById(R.id.btn_life_customer);
        btn_life_customer.setOnClickListener(this);


        tv_title.setText(getString(R.string.customer_detail_title));
        btn_back.setOnClickListener(this);

        msv_life_customer_plan.setScrollView(sv_life_customer_detail);
        msv_life_customer_insure.setScrollView(sv_life_customer_detail);

        /**
         * 设置适配器
         */
        planAdapter = new RecordAdapter(plan_list, "0");
        // Type "0" marks the plan-book list and "1" the insurance list; RecordAdapter uses it to
        // pick the title, the category field and whether the buy label shows.
        insureAdapter = new RecordAdapter(insure_list, "1");
        msv_life_customer_plan.setAdapter(planAdapter);
        msv_life_customer_insure.setAdapter(insureAdapter);
        msv_life_customer_plan.addFooterView(ll_life_customer_plan_footer);
        msv_life_customer_insure.addFooterView(ll_life_customer_insure_footer);

        /**
         * 设置监听
         */
        msv_life_customer_plan.setOnItemClickListener(this);
        msv_life_customer_insure.setOnItemClickListener(this);


        /**
         *  初始化列表数据
         */
        int footerFlag = (plan_list == null || plan_list.size() <= 3) ? View.GONE : View.VISIBLE;
        // loadData has not run yet, so plan_list and insure_list are still null here; these checks
        // hide both footers and, below, both lists until refreshLists sets list visibility from
        // the fetched records.
        int footerFlag2 = (insure_list == null || insure_list.size() <= 3) ? View.GONE : View.VISIBLE;
        ll_life_customer_plan_footer.setVisibility(footerFlag);
        ll_life_customer_insure_footer.setVisibility(footerFlag2);
        int flag = (plan_list == null || plan_list.size() == 0) ? View.GONE : View.VISIBLE;
        msv_life_customer_plan.setVisibility(flag);
        int flag2 = (insure_list == null || insure_list.size() == 0) ? View.GONE : View.VISIBLE;
        msv_life_customer_insure.setVisibility(flag2);


        /**
         * 点击数据列表footer
         */
        ll_life_customer_lv_footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns early when ClickUtil.isFastDoubleClick reports a repeat tap, leaving the
                // expanded state unchanged.
                if (ClickUtil.isFastDoubleClick()) return;
                // When expanded, switch back to the three-row preview and the expand icon;
                // otherwise show all plan_records with the collapse icon. setDatas does not redraw
                // by itself, so notifyDataSetChanged follows each swap.
                if (isPlanLvChecked) {
                    iv_footer_img.setBackgroundResource(R.drawable.click_expand);
                    isPlanLvChecked = false;
                    planAdapter.setDatas(plan_list, "0");
                    planAdapter.notifyDataSetChanged();
                } else {
                    isPlanLvChecked = true;
                    iv_footer_img.setBackgroundResource(R.drawable.click_callapse);
                    planAdapter.setDatas(plan_records, "0");
                    planAdapter.notifyDataSetChanged();
                }
            }
        });
        ll_life_customer_insure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtil.isFastDoubleClick()) return;
                // Same toggle as the plan footer, applied to the insurance list with its own flag
                // and icon.
                if (isInsureLvChecked) {
                    iv_footer_img_insure.setBackgroundResource(R.drawable.click_expand);
                    isInsureLvChecked = false;
                    insureAdapter.setDatas(insure_list, "1");
                    insureAdapter.notifyDataSetChanged();

                } else {
                    isInsureLvChecked = true;
                    iv_footer_img_insure.setBackgroundResource(R.drawable.click_callapse);
                    insureAdapter.setDatas(insure_records, "1");
                    insureAdapter.notifyDataSetChanged();
                }
            }
        });
        // Posted to the view's message queue, so the scroll to the top runs after the current
        // layout work instead of during initViews.
        sv_life_customer_detail.post(new Runnable() {
            @Override
            public void run() {
                sv_life_customer_detail.smoothScrollTo(0, 0);
            }
        });

    }

    /**
     * 加载数据
     */
    private void loadData() {
        // The mask stays visible until refreshLists hides it, which happens on both the success
        // and failure paths.
        vw_mask.setVisibility(View.VISIBLE);
        // Fresh empty lists are needed because refreshLists appends previews into plan_list and
        // insure_list and reads the record lists' sizes even when the request fails.
        plan_list = new ArrayList<>();
        plan_records = new ArrayList<>();
        insure_list = new ArrayList<>();
        insure_records = new ArrayList<>();
        RequestParams params = new RequestParams("https://www.insurer.example/php2/life_ins_manage/query_users.php");
        params.setHeader("cookie", CookieUtil.getCookie());
        params.addQueryStringParameter("action", "getPlanbookAndIns");
        params.addQueryStringParameter("id", customer.getId());
        HttpUtil.post(params, new HttpResultListener() {
            @Override
            public void onSendHttpFail() {
                Toast.makeText(LifeCustomerDetailActivity.this, LifeCustomerDetailActivity.this.getString(R.string.error_no_response), Toast.LENGTH_SHORT).show();
                // When called straight from the request, the record lists are still the empty ones
                // created in loadData, so refreshLists hides both lists and removes the mask.
                btn_life_customer.setClickable(false);
                refreshLists();
            }

            @Override
            public void onSendHttpSuccess(String result) {
                try {
                    JSONObject ObjectData = new JSONObject(result);
                    // Only return_code "0" (compared case-insensitively) counts as success; any
                    // other code, or any exception while parsing, takes the failure path.
                    if (ObjectData.getString("return_code").equalsIgnoreCase("0")) {
                        // data is read as a string and parsed again; its plankbook_record and
                        // ins_record arrays are then mapped onto LifePlan objects by fastjson.
                        String data = ObjectData.getString("data");

                        JSONObject object = new JSONObject(data);
                        plan_records = JSONArray.parseArray(object.getString("plankbook_record"), LifePlan.class);
                        insure_records = JSONArray.parseArray(object.getString("ins_record"), LifePlan.class);
                        btn_life_customer.setClickable(true);
                        refreshLists();
                    } else {
                        onSendHttpFail();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onSendHttpFail();
                }
            }
        });
    }

    /**
     * 刷新列表
     */
    protected void refreshLists() {
        // With more than three records, the first three are copied into the preview list and the
        // inner footer layout is shown. For example, 5 plan records give a 3-row preview plus the
        // title row, and the footer then switches to all 5. With three or fewer, the full list is
        // shown directly and the footer is hidden.
        if (plan_records != null && plan_records.size() > 3) {
            for (int i = 0; i < 3; i++) {
                // The last two constructor arguments, which the insurance copies fill with order
                // id and category name, are left empty for plan previews.
                plan_list.add(new LifePlan(plan_records.get(i).getId(), plan_records.get(i).getCompany_name(), plan_records.get(i).getCatory_cnname(), plan_records.get(i).getIs_sale(), plan_records.get(i).getBase(), plan_records.get(i).getUrl(), plan_records.get(i).getUpdate_time(), "", ""));
            }
            planAdapter.setDatas(plan_list, "0");
            msv_life_customer_plan.setVisibility(View.VISIBLE);
            ll_life_customer_lv_footer.setVisibility(View.VISIBLE);
        } else {
            planAdapter.setDatas(plan_records, "0");
            // An empty list would still produce a lone title row, because getCount adds one, so
            // the list view is hidden when there are no records.
            msv_life_customer_plan.setVisibility((plan_records != null && plan_records.size() > 0) ? View.VISIBLE : View.GONE);
            ll_life_customer_lv_footer.setVisibility(View.GONE);
        }
        planAdapter.notifyDataSetChanged();
        if (insure_records != null && insure_records.size() > 3) {
            for (int i = 0; i < 3; i++) {
                // Insurance previews pass an empty sale flag but keep order id and getCatory_name,
                // since RecordAdapter reads getCatory_name for type "1" and shows no buy label.
                insure_list.add(new LifePlan(insure_records.get(i).getId(), insure_records.get(i).getCompany_name(), insure_records.get(i).getCatory_cnname(), "", insure_records.get(i).getBase(), insure_records.get(i).getUrl(), insure_records.get(i).getUpdate_time(), insure_records.get(i).getOrder_id(), insure_records.get(i).getCatory_name()));
            }
            insureAdapter.setDatas(insure_list, "1");
            msv_life_customer_insure.setVisibility(View.VISIBLE);
            ll_life_customer_insure.setVisibility(View.VISIBLE);
        } else {
            insureAdapter.setDatas(insure_records, "1");
            msv_life_customer_insure.setVisibility((insure_records != null && insure_records.size() > 0) ? View.VISIBLE : View.GONE);
            ll_life_customer_insure.setVisibility(View.GONE);

        }
        insureAdapter.notifyDataSetChanged();
        vw_mask.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // 点击返回按钮时,尝试退出activity
                finish();
                break;
            case R.id.btn_life_customer:
                Intent intent = new Intent(this, MainActivity.class);
                // If MainActivity is already in the task, CLEAR_TOP finishes the activities above
                // it, including this one, before delivering the intent.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initViews looks up views. initViews must run before
        // loadData, because loadData uses customer and refreshLists uses the adapters.
        setContentView(R.layout.activity_life_customer_detail);
        initViews();
        loadData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the adapter's title row, so a record's index is position - 1; tapping the
        // second record gives position 2 and reads item 1. A tap on the title only marks the list
        // unclickable.
        if (position == 0) {
            parent.setClickable(false);
        } else {
            LifePlan item = (LifePlan) (parent.getAdapter()).getItem(position - 1);
            // The record's url is a path appended to the fixed host and passed to WebViewActivity
            // under extra_key_webview_url.
            String url = "https://www.insurer.example" + item.getUrl();
            //打开url
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("extra_key_webview_url", url);
            startActivity(intent);
            this.overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
        }
    }

    /**
     * Renders one record list with an extra title row at position 0. For n records getCount is n +
     * 1 and data row p shows record p - 1, while a null list yields no rows at all. getItem takes
     * a record index, not a list position.
     */
    private class RecordAdapter extends BaseAdapter {
        private List<LifePlan> records;
        private String type;

        public RecordAdapter(List<LifePlan> records, String type) {
            this.records = records;
            this.type = type;
        }

        @Override
        public int getCount() {
            return records == null ? 0 : records.size() + 1;
        }

        @Override
        public LifePlan getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; onItemClick works from the position instead.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (position == 0) {
                TitleHolder holder;
                // The row kind is inferred from the recycled view's class: a LinearLayout is
                // reused as a title row and a RelativeLayout as a record row, and any other view
                // is inflated fresh.
                if (convertView == null || !(convertView instanceof android.widget.LinearLayout)) {
                    convertView = View.inflate(parent.getContext(), R.layout.life_customer_detail_lv_title, null);
                    holder = new TitleHolder(convertView);
                } else {
                    holder = (TitleHolder) convertView.getTag();
                }
                // Type "0" shows the plan-book title; any other type shows the insurance title.
                if ("0".equalsIgnoreCase(type.trim())) {
                    holder.titleText.setText(getString(R.string.life_customer_plan_record));
                } else {
                    holder.titleText.setText(getString(R.string.life_customer_insure_record));
                }

            } else {
                ItemHolder holder;
                if (convertView == null || !(convertView instanceof RelativeLayout)) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.life_customer_plan_detail, null);
                    holder = new ItemHolder(convertView);
                } else {
                    holder = (ItemHolder) convertView.getTag();
                }

                holder.companyText.setText(records.get(position - 1).getCompany_name());
                holder.timeText.setText(records.get(position - 1).getUpdate_time());
                // Plan rows show getCatory_cnname and insurance rows show getCatory_name in the
                // same text view.
                if (type.equals("0")) {
                    holder.insureFromText.setText(records.get(position - 1).getCatory_cnname());
                } else {
                    holder.insureFromText.setText(records.get(position - 1).getCatory_name());
                }
                holder.moneyText.setText("￥" + records.get(position - 1).getBase());
                // Only plan rows style the buy label. An is_sale of "0" shows the detail text in
                // rgb(66, 203, 223) on the detail background, and any other value shows the buy
                // text in white on the buy background.
                if (type.equals("0")) {
                    holder.buyText.setText(records.get(position - 1).getIs_sale().equals("0") ? getString(R.string.customer_detail_detail) : getString(R.string.customer_detail_buy));
                    holder.buyText.setTextColor(records.get(position - 1).getIs_sale().equals("0") ? Color.rgb(66, 203, 223) : Color.rgb(255, 255, 255));
                    holder.buyText.setBackgroundResource(records.get(position - 1).getIs_sale().equals("0") ? R.drawable.life_customer_detail_btn_buy : R.drawable.pricelist_btn_buy);
                }

                // The divider is hidden under the last record; with 3 records, positions 1 and 2
                // show it and position 3 does not.
                holder.lineView.setVisibility((position == records.size()) ? View.GONE : View.VISIBLE);
                int vi = ("0".equalsIgnoreCase(type)) ? View.VISIBLE : View.GONE;
                holder.buyText.setVisibility(vi);
                // Plan rows get an amount text size of 11 in a 90 by 18 box, and insurance rows a
                // size of 13 in a 90 by 40 box, with the box sizes taken from
                // DensityUtil.getPixelValue.
                int dp40 = DensityUtil.getPixelValue(40);
                int dp18 = DensityUtil.getPixelValue(18);
                int dp90 = DensityUtil.getPixelValue(90);
                holder.moneyText.setTextSize(("0".equalsIgnoreCase(type) ? 11 : 13));
                holder.moneyText.setLayoutParams(("0".equalsIgnoreCase(type)) ? new LinearLayout.LayoutParams(dp90, dp18) : new LinearLayout.LayoutParams(dp90, dp40));
            }

            return convertView;
        }

        public void setDatas(List<LifePlan> records, String type) {
            this.records = records;
            this.type = type;
        }

    }

    private class TitleHolder {
        public TitleHolder(View conv) {
            x.view().inject(this, conv);
            conv.setTag(this);
        }

        @ViewInject(R.id.tv_life_plan)
        private TextView titleText;
    }

    /**
     * Uses the same injection and tag pattern as TitleHolder, covering the six views of a record
     * row.
     */
    private class ItemHolder {
        public ItemHolder(View conv) {
            x.view().inject(this, conv);
            conv.setTag(this);
        }

        @ViewInject(R.id.tv_company_name)
        private TextView companyText;
        @ViewInject(R.id.tv_time)
        private TextView timeText;
        @ViewInject(R.id.tv_insure_from)
        private TextView insureFromText;
        @ViewInject(R.id.tv_buy)
        private TextView buyText;
        @ViewInject(R.id.tv_money)
        private TextView moneyText;
        @ViewInject(R.id.view_line)
        private View lineView;
    }
}
