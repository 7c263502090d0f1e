/*
 * Lets the user choose which insurance quotes to share, starting with every quoted company
 * selected. onCreate reads the quote list and chosen solution from intent extras, and the list
 * adapter shows each quote with a checkbox that edits the shared selectedCompanies set. The OK
 * button asks ApiClient to generate a share URL, shows a mask and builds the statistics shareUrl.
 * The generated URL comes back through onNotify, which filters the quotes by the set, opens
 * ShareActivity and finishes. EventCenter registration in onCreate and removal in onDestroy bound
 * when that notification can arrive.
 */
package com.dorralia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorralia.R;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.model2.CompanyRegistry;
import com.dorralia.model2.InsuranceQuote;
import com.dorralia.model2.InsuranceSolution;
import com.dorralia.model2.VehicleInfo;
import com.dorralia.util.ApiClient;
import com.dorralia.util.ClickUtil;
import com.dorralia.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Share price select activity
 *
 */
public class SharePriceSelectActivity extends BaseActivity implements NotifyReceiver {
    private ListView listView;
    private PriceAdapter adapter;
    private LinearLayout maskView;
    private View footerView;
    /**
     * Replaced in onCreate by the intent extra; the adapter reads this field directly, so it must
     * be set before initViews attaches the adapter.
     */
    private List<InsuranceQuote> priceList = new ArrayList<InsuranceQuote>();
    /**
     * Company ids currently checked, shared by the row listeners, the OK button and onNotify;
     * being a set, two quotes from one company map to a single entry.
     */
    private Set<String> selectedCompanies = new HashSet<String>();
    private InsuranceSolution selectedSolution;
    /**
     * Placeholders are the plate number, the first quote's timestamp and the dot-joined company
     * ids; the frame template differs only in its first parameter.
     */
    private final String licenseUrlTemplate = "inshistory.html?license_no=%1$s&post_time_stamp=%2$s&just_share=1&insurance_company_list=%3$s";
    private final String frameUrlTemplate = "inshistory.html?frame_no=%1$s&post_time_stamp=%2$s&just_share=1&insurance_company_list=%3$s";
    /**
     * Stays empty if the car has neither a plate nor a frame number, and is then passed to
     * ShareActivity as is.
     */
    private String shareUrl = "";

    /**
     * set mask view visibility
     *
     * @param visible
     */
    private void setMaskVisible(boolean visible) {
        maskView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * init views
     */
    private void initViews() {
        // title
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.price_select_title);

        maskView = (LinearLayout) findViewById(R.id.priceselect_mask);

        // view to select companies
        listView = (ListView) findViewById(R.id.priceselect_listview);
        adapter = new PriceAdapter(this);
        // The footer is added before setAdapter, an order that older ListView versions require.
        footerView = (RelativeLayout) getLayoutInflater().inflate(R.layout.price_select_footer, null);
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);

        // back image button
        ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.common_activity_finish_slide_in,
                        R.anim.common_activity_finish_slide_out);
            }
        });

        //select ok button
        Button btn_selectOk = (Button) findViewById(R.id.priceselect_btn_ok);
        btn_selectOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap that ClickUtil reports as a fast double click is dropped, so the request
                // is not sent twice.
                if (ClickUtil.isFastDoubleClick()) {
                    return;
                }
                // An empty selection stops here with a toast, which also keeps substring(1) below
                // from running on an empty string.
                if (selectedCompanies.size() == 0) {
                    ToastUtil.showMessage(R.string.error_price_list_select_null);
                    return;
                }
                // Copied from a HashSet, so the order of ids sent to the API is not the order of
                // the quote list.
                List<String> selectedCompaniesList = new ArrayList<String>();
                selectedCompaniesList.addAll(selectedCompanies);
                // A non-empty selection can only come from a non-empty priceList, so get(0) has an
                // element; the first quote's timestamp stands for the whole list.
                ApiClient.getInstance().generateSharePriceUrl(priceList.get(0).getTimestamp(), selectedCompaniesList);
                setMaskVisible(true);
                VehicleInfo vehicleInfo = ApiClient.getInstance().getCurrentCar();

                // assemble the statistics url
                String companySelected = "";
                // Each id gets a leading dot, then substring(1) removes the first: ids a and b
                // give ".a.b", then "a.b".
                for (String company : selectedCompaniesList) {
                    companySelected += "." + company;
                }
                companySelected = companySelected.substring(1);
                // The plate number takes precedence; the frame number is used only when the plate
                // is empty.
                if (!vehicleInfo.getCarNum().isEmpty()) {
                    shareUrl = String.format(licenseUrlTemplate, vehicleInfo.getCarNum(),
                            priceList.get(0).getTimestamp(), companySelected);
                } else if (!vehicleInfo.getFrameNum().isEmpty()) {
                    shareUrl = String.format(frameUrlTemplate, vehicleInfo.getFrameNum(),
                            priceList.get(0).getTimestamp(), companySelected);
                }
            }
        });
    }

    // ========================================================================
    // activity method
    // ========================================================================
    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_price_select);
        EventCenter.instance().addReceiver(this);

        // get input data
        priceList = (List<InsuranceQuote>) getIntent().getSerializableExtra("extra_key_price_list");
        selectedSolution = (InsuranceSolution) getIntent().getSerializableExtra("extra_key_solution_selected");

        // all companies are selected at first
        for (InsuranceQuote priceEntry : priceList) {
            selectedCompanies.add(priceEntry.getCompany());
        }

        // init view
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops notifications reaching an activity that has been destroyed.
        EventCenter.instance().removeReceiver(this);
    }

    // ========================================================================
    // notify method
    // ========================================================================
    @Override
    public void onNotify(EventType type, List<Object> params) {
        switch (type) {
            case GENERATE_PRICE_SHARE_URL:
                // The first notification parameter is the WeChat share URL produced by
                // generateSharePriceUrl.
                String shareWechatUrl = (String) params.get(0);
                List<InsuranceQuote> selectedQuotes = new ArrayList<InsuranceQuote>();
                // Filtering walks priceList rather than the set, so selected quotes keep their
                // original list order.
                for (InsuranceQuote quote : priceList) {
                    if (selectedCompanies.contains(quote.getCompany())) {
                        selectedQuotes.add(quote);
                    }
                }

                Intent intent = new Intent(this, ShareActivity.class);
                intent.putExtra("EXTRA_KEY_STATISTICS_URL", shareUrl);
                intent.putExtra("extra_key_share_type", 3);
                intent.putExtra("extra_key_price_list", (Serializable) selectedQuotes);
                intent.putExtra("extra_key_solution_selected", selectedSolution);
                intent.putExtra("EXTRA_KEY_SHARE_WECHAT_URL", shareWechatUrl);
                startActivity(intent);
                // Finishing removes this screen from the back stack once ShareActivity starts.
                finish();
                break;
            default:
                break;
        }
    }

    // ========================================================================
    // custom classes
    // ========================================================================
    private class PriceAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;

        public PriceAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            // The count comes straight from the outer priceList, so the adapter holds no copy of
            // its own.
            return priceList.size();
        }

        @Override
        public Object getItem(int position) {
            return priceList.get(position);
        }

        @Override
        public long getItemId(int id) {
            // The position doubles as the row id.
            return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // A recycled view without a holder tag is inflated afresh rather than reused.
            if (convertView == null || convertView.getTag() == null) {
                holder = new ViewHolder();
                convertView = this.inflater.inflate(R.layout.price_select_item, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.priceselect_item_name);
                holder.priceView = (TextView) convertView.findViewById(R.id.priceselect_item_price);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.priceselect_item_cb_selected);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final InsuranceQuote quote = priceList.get(position);
            holder.nameView.setText(CompanyRegistry.getCompanyNameById(quote.getCompany()));
            holder.priceView.setText(quote.getCommercialTotal());
            // The old listener is cleared before setChecked so that restoring state on a recycled
            // row does not add or remove the previous quote's company.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(selectedCompanies.contains(quote.getCompany()));
            // keep the selected companies in sync with the checkbox
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        selectedCompanies.add(quote.getCompany());
                    } else {
                        selectedCompanies.remove(quote.getCompany());
                    }
                }
            });

            final ViewHolder tempHolder = holder;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap elsewhere on the row flips the checkbox; setChecked also fires the
                    // listener above, and the repeated add or remove has no further effect on the
                    // set.
                    boolean isChecked = !tempHolder.checkBox.isChecked();
                    tempHolder.checkBox.setChecked(isChecked);
                    if (isChecked) {
                        selectedCompanies.add(quote.getCompany());
                    } else {
                        selectedCompanies.remove(quote.getCompany());
                    }
                }
            });
            return convertView;
        }

        /**
         * Holds the row's looked-up views on the view tag so recycled rows skip findViewById.
         */
        public final class ViewHolder {
            public TextView nameView;
            public TextView priceView;
            public CheckBox checkBox;
        }
    }
}
