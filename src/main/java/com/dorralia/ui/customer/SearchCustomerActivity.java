package com.dorralia.ui.customer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorralia.R;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.model2.CarOrder;
import com.dorralia.ui.BaseActivity;
import com.dorralia.util.ApiClient;
import com.dorralia.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索车险客户,分页加载搜索结果. Same screen as SearchLifeCustomerActivity; a row opens the
 * ordered or the not-ordered customer detail.
 */
public class SearchCustomerActivity extends BaseActivity implements NotifyReceiver {
    private EditText searchEditText;
    private Button searchButton;
    private ListView listView;
    private LinearLayout notFoundLayout;
    private RelativeLayout footerView;
    private CarCustomerAdapter adapter;

    List<CarOrder> customers = new ArrayList<CarOrder>();
    private int offset = 0;
    private final int pageSize = 10;
    private String keyword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_customer);
        EventCenter.instance().addReceiver(this);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventCenter.instance().removeReceiver(this);
    }

    @Override
    public void onNotify(EventType eventType, List<Object> objects) {
        switch (eventType) {
            case NO_RESPONSE:
                setFooterState(false, true);
                searchButton.setEnabled(true);
                break;
            case SEARCH_CUSTOMER_RESULT:
                List<CarOrder> list = (List<CarOrder>) objects.get(0);
                if (offset != 0 || list != null && list.size() != 0) {
                    customers.addAll(list);
                    offset += list.size();
                    setFooterState(false, list.size() >= pageSize);
                    adapter.notifyDataSetChanged();
                } else {
                    notFoundLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
                searchButton.setEnabled(true);
                break;
        }
    }

    private void initViews() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(R.string.search_customer_tv_title);

        searchEditText = (EditText) findViewById(R.id.search_customer_et_search);
        searchButton = (Button) findViewById(R.id.search_customer_btn_search);
        notFoundLayout = (LinearLayout) findViewById(R.id.search_customer_not_found);
        listView = (ListView) findViewById(R.id.search_customer_listview);
        adapter = new CarCustomerAdapter(this);
        footerView = (RelativeLayout) getLayoutInflater().inflate(R.layout.common_listview_footer, null);
        listView.addFooterView(footerView);
        footerView.setVisibility(View.INVISIBLE);
        listView.setAdapter(adapter);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customers.clear();
                adapter.notifyDataSetChanged();
                keyword = searchEditText.getText().toString();
                if (keyword.trim().isEmpty()) {
                    ToastUtil.showMessage(R.string.error_search_team_keyword_empty);
                } else {
                    offset = 0;
                    ApiClient.getInstance().searchCustomer(keyword, offset, pageSize);
                    notFoundLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    footerView.setVisibility(View.VISIBLE);
                    setFooterState(true, false);
                    searchButton.setEnabled(false);
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });

        ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchCustomerActivity.this.finish();
                overridePendingTransition(R.anim.common_activity_finish_slide_in, R.anim.common_activity_finish_slide_out);
            }
        });
    }

    private void setFooterState(boolean isLoading, boolean canLoadMore) {
        final ProgressBar progressBar = (ProgressBar) footerView.findViewById(R.id.common_listview_footer_progressbar);
        final TextView textView = (TextView) footerView.findViewById(R.id.common_listview_footer_textview);
        if (isLoading) {
            progressBar.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            if (canLoadMore) {
                textView.setText(R.string.common_load_more);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        progressBar.setVisibility(View.VISIBLE);
                        textView.setVisibility(View.GONE);
                        searchButton.setEnabled(false);
                        ApiClient.getInstance().searchCustomer(keyword, offset, pageSize);
                    }
                });
            } else {
                textView.setText(R.string.common_no_more);
                textView.setOnClickListener(null);
            }
        }
    }

    private class CarCustomerAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public CarCustomerAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return customers.size();
        }

        @Override
        public Object getItem(int position) {
            return customers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.customer_list_item, null);
            }
            final CarOrder customer = customers.get(position);
            ((TextView) convertView.findViewById(R.id.customer_item_name)).setText(customer.getCustomerName().isEmpty()
                    ? getResources().getString(R.string.common_anonymous) : customer.getCustomerName());
            ((TextView) convertView.findViewById(R.id.customer_item_carnumber)).setText(customer.getCarNumOrModelNum());
            ((TextView) convertView.findViewById(R.id.customer_item_date)).setText(customer.getDateDisplay());
            ((TextView) convertView.findViewById(R.id.customer_item_price_or_company)).setText(customer.isStatusOrdered()
                    ? customer.getCompanyName() : customer.getMinPrice().isEmpty() ? "" : getResources().getString(R.string.symbol_rmb)
                    + customer.getMinPrice() + getResources().getString(R.string.common_start));
            convertView.findViewById(R.id.customer_item_telephone).setVisibility(View.GONE);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SearchCustomerActivity.this, customer.isStatusOrdered()
                            ? CustomerDetailAlreadyOrderActivity.class : CustomerDetailActivity.class);
                    intent.putExtra("EXTRA_KEY_CUSTOMER", customer);
                    startActivity(intent);
                    overridePendingTransition(R.anim.common_activity_start_slide_in, R.anim.common_activity_start_slide_out);
                }
            });
            return convertView;
        }
    }
}
