/*
 * Turns the extra's map into list rows: each entry becomes a two-key map, with the name from
 * CompanyRegistry and the reason as given, shown through a SimpleAdapter on the platform's
 * two-line list item.
 */
package com.dorralia.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dorralia.R;
import com.dorralia.model2.CompanyRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the companies of a quote round that gave no price, each with its reason, from the
 * "EXTRA_KEY_FAILED_COMPANY" map of company code to reason.
 */
public class FailedCompanyListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_failed_company_list);

        ((TextView) findViewById(R.id.tv_title)).setText("报价失败的公司");
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called right after finish so the closing slide plays instead of the default
                // transition.
                overridePendingTransition(R.anim.common_activity_finish_slide_in, R.anim.common_activity_finish_slide_out);
            }
        });

        // Unchecked cast: the extra must have been put as a HashMap of String to String.
        HashMap<String, String> failedCompanies = (HashMap<String, String>) getIntent().getSerializableExtra("EXTRA_KEY_FAILED_COMPANY");
        List<Map<String, String>> rows = new ArrayList<>();
        // HashMap order is undefined, so the rows come out in no fixed order.
        for (Map.Entry<String, String> entry : failedCompanies.entrySet()) {
            Map<String, String> row = new HashMap<>();
            row.put("name", CompanyRegistry.getCompanyNameById(entry.getKey()));
            row.put("reason", entry.getValue());
            // The keys "name" and "reason" must match the from array below, which binds them to
            // text1 and text2.
            rows.add(row);
        }
        ((ListView) findViewById(R.id.failed_company_listview)).setAdapter(new SimpleAdapter(this, rows,
                android.R.layout.simple_list_item_2, new String[]{"name", "reason"},
                new int[]{android.R.id.text1, android.R.id.text2}));
    }
}
