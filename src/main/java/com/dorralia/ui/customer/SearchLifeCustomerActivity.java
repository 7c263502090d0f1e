/*
 * Searches life-insurance customers by keyword and shows the results in a list, one page at a
 * time. A search click clears the list, resets the offset and asks ApiClient for the first page.
 * Results arrive later through onNotify via EventCenter, which appends them, advances the offset
 * and sets the list footer. The footer's load-more text asks for the next page using the same
 * keyword and the current offset. The search button stays disabled from each request until a
 * result or NO_RESPONSE event enables it again. The receiver is registered in onCreate and removed
 * in onDestroy.
 */
package com.dorralia.ui.customer;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.dorralia.model2.InsuredPerson;
import com.dorralia.ui.BaseActivity;
import com.dorralia.util.ApiClient;
import com.dorralia.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索寿险客户,分页加载搜索结果
 */
public class SearchLifeCustomerActivity extends BaseActivity implements NotifyReceiver {
    private EditText searchEditText;
    private Button searchButton;
    private ListView listView;
    private LinearLayout notFoundLayout;
    private RelativeLayout footerView;
    private CustomerListAdapter adapter;

    /**
     * Given to the adapter when it is created, then changed in place; every change is followed by
     * adapter.notifyDataSetChanged so the list redraws.
     */
    List<InsuredPerson> customers = new ArrayList<InsuredPerson>();
    /**
     * Count of results received for the current keyword, sent as the start of the next page
     * request; after two full pages it is 20.
     */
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
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventCenter.instance().removeReceiver(this);
    }

    @Override
    public void onNotify(EventType eventType, List<Object> objects) {
        switch (eventType) {
            // The footer goes back to load-more so the user can retry from the unchanged offset.
            case NO_RESPONSE:
                setFooterState(false, true);
                searchButton.setEnabled(true);
                break;
            case SEARCH_LIFE_CUSTOMER:
                List<InsuredPerson> list = (List<InsuredPerson>) objects.get(0);
                if (list == null) list = new ArrayList<InsuredPerson>();
                // Only an empty first page means nothing matched and shows the not-found view; an
                // empty later page takes the append branch and ends in the no-more footer.
                if (offset != 0 || list.size() != 0) {
                    for (InsuredPerson customer : list) {
                        customers.add(customer);
                    }
                    offset += list.size();
                    // A short page ends paging: 7 of 10 shows no-more. Exactly 10 still offers
                    // load-more, and if nothing is left the next reply is empty and shows no-more.
                    if (list.size() < pageSize) {
                        setFooterState(false, false);
                    } else {
                        setFooterState(false, true);
                    }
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
        searchEditText.setHint(R.string.search_life_customer_et_hint);
        searchButton = (Button) findViewById(R.id.search_customer_btn_search);
        notFoundLayout = (LinearLayout) findViewById(R.id.search_customer_not_found);
        listView = (ListView) findViewById(R.id.search_customer_listview);
        adapter = new CustomerListAdapter(this, customers);
        // Inflated with no parent and added as a footer before setAdapter, which older Android
        // versions require.
        footerView = (RelativeLayout) getLayoutInflater().inflate(R.layout.common_listview_footer, null);
        listView.addFooterView(footerView);
        // Kept hidden until the first search makes it visible.
        footerView.setVisibility(View.INVISIBLE);
        listView.setAdapter(adapter);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared before the keyword check, so a blank search also empties the shown
                // results.
                customers.clear();
                adapter.notifyDataSetChanged();
                keyword = searchEditText.getText().toString();
                if (keyword.trim().isEmpty()) {
                    ToastUtil.showMessage(R.string.error_search_team_keyword_empty);
                } else {
                    // Reset before the request because the reply for this keyword must be treated
                    // as its first page.
                    offset = 0;
                    ApiClient.getInstance().searchLifeCustomer(keyword,offset,pageSize);
                    notFoundLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    footerView.setVisibility(View.VISIBLE);
                    setFooterState(true, false);
                    // Blocks overlapping searches until onNotify handles the reply or NO_RESPONSE.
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
                SearchLifeCustomerActivity.this.finish();
                overridePendingTransition(R.anim.common_activity_finish_slide_in, R.anim.common_activity_finish_slide_out);
            }
        });
    }

    /**
     * With isLoading the spinner replaces the text and canLoadMore is ignored. Otherwise the text
     * shows either a clickable load-more or a no-more message.
     */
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
                        // Uses the stored keyword rather than the edit text, so text typed after a
                        // search does not change the pages being loaded.
                        searchButton.setEnabled(false);
                        ApiClient.getInstance().searchLifeCustomer(keyword,offset,pageSize);
                    }
                });
            } else {
                textView.setText(R.string.common_no_more);
                // Removes the earlier load-more listener so the no-more text cannot start another
                // request.
                textView.setOnClickListener(null);
            }
        }
    }
}
