/*
 * Shows one customer's car details and their past price quotes, and lets the user start a new
 * quote, edit the car or open an old quote. onCreate reads a CarOrder from the intent, builds a
 * VehicleInfo copy of it in initViews, shows a loading mask and registers for EventCenter events.
 * Each onResume asks ApiClient for the customer detail, and onNotify handles the
 * GET_CUSTOMER_DETAIL_NOT_ORDER event: it fills the header, refreshes the list and hides the mask.
 * The inner adapter reads the activity's priceHistories field directly, so replacing that field
 * and calling notifyDataSetChanged is what refreshes the rows.
 */
package com.dorralia.ui.customer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.dorralia.model2.CarOrder;
import com.dorralia.model2.InsuranceQuote;
import com.dorralia.model2.PriceInfo;
import com.dorralia.model2.VehicleInfo;
import com.dorralia.ui.BaseActivity;
import com.dorralia.ui.CarInfoInputActivity;
import com.dorralia.ui.PriceListActivity;
import com.dorralia.ui.SolutionSelectActivity;
import com.dorralia.util.ApiClient;
import com.dorralia.util.UmengEvents;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as a NotifyReceiver from onCreate until onDestroy, so onNotify only gets events while
 * the screen exists.
 */
public class CustomerDetailActivity extends BaseActivity implements NotifyReceiver{
    
    /**
     * Customer record from the "EXTRA_KEY_CUSTOMER" extra. onNotify writes the id card number and
     * edited car fields back into it, and onResume reads its car and frame numbers for each
     * request.
     */
    private CarOrder customerInfo;
    /**
     * Car data sent as "extra_key_car" to every screen this one opens; built in initViews and
     * replaced whole by UPDATE_CAR_INFO_SUCCESS.
     */
    private VehicleInfo carInfo;
    private LinearLayout maskLayout;
    private ListView priceListView;
    private PriceHistoryAdapter adapter;
    private LinearLayout headerView;
    private RelativeLayout footerView;
    
    /**
     * Shared with PriceHistoryAdapter. onNotify swaps in a new list rather than changing this one,
     * and it may become null if the event carries none, which getCount allows for.
     */
    List<PriceInfo> priceHistories = new ArrayList<PriceInfo>();
    
    /**
     * GONE rather than INVISIBLE, so the hidden mask takes no layout space.
     */
    private void setMaskVisible(boolean visible) {
        maskLayout.setVisibility(visible ? View.VISIBLE:View.GONE);
    }
    
    private void initViews() {
        TextView titleTextView = (TextView) findViewById(R.id.tv_title);
        titleTextView.setText(R.string.customer_detail_title);
        
        maskLayout = (LinearLayout) findViewById(R.id.customer_detail_mask);
        priceListView = (ListView) findViewById(R.id.customer_detail_price_history_listview);
        adapter = new PriceHistoryAdapter(this);
        
        // Inflated with no parent because ListView sets the layout params when the view is added
        // as a header.
        headerView = (LinearLayout) getLayoutInflater().
                inflate(R.layout.customer_detail_listview_header, null);
        // Header and footer are added before setAdapter, which older ListView versions require.
        priceListView.addHeaderView(headerView);
        
        footerView = (RelativeLayout) getLayoutInflater().inflate(R.layout.customer_detail_listview_footer, null);
        priceListView.addFooterView(footerView);
        priceListView.setAdapter(adapter);
        
        ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.common_activity_finish_slide_in, R.anim.common_activity_finish_slide_out);
            }
        });
        // Without a customer, carInfo stays null, and the header and buttons are never bound
        // because bindCustomerHeader checks the same condition.
        if (null != customerInfo) {
            carInfo = new VehicleInfo(customerInfo.getCustomerID(), customerInfo.getCarNumber(), customerInfo.getCarFrameNumber());
            carInfo.setEngineNumber(customerInfo.getCarEngineNumber());
            carInfo.setRegisterDate(customerInfo.getRegisterDate());
            carInfo.setOwnerName(customerInfo.getCustomerName());
            carInfo.setModel(customerInfo.getCarModelNumber());
            carInfo.setIdCardNumber(customerInfo.getIdCardNumber());
        }
    }
    
    /**
     * Called only from onNotify once details arrive, because the id card number shown here comes
     * from that response.
     */
    private void bindCustomerHeader() {
        if (null != customerInfo) {
            TextView nameTextView = (TextView) headerView.findViewById(R.id.customer_detail_tv_name);
            nameTextView.setText(customerInfo.getCustomerName());
            
            TextView carNumTextView = (TextView) headerView.findViewById(R.id.customer_detail_tv_carnumber);
            carNumTextView.setText(customerInfo.getCarNumOrModelNum());
            
            // An empty mobile number hides the whole phone row instead of showing a blank value;
            // the id card row below follows the same rule.
            if (!customerInfo.getMobileNumber().isEmpty()) {
                TextView telephoneTextView = (TextView) headerView.findViewById(R.id.customer_detail_tv_telephone);
                telephoneTextView.setText(customerInfo.getMobileNumber());
            } else {
                ((LinearLayout) headerView.findViewById(R.id.customer_detail_item_telephone)).setVisibility(View.GONE);
            }
            
            if (!customerInfo.getIdCardNumber().isEmpty()) {
                TextView idcardTextView = (TextView) headerView.findViewById(R.id.customer_detail_tv_idcard);
                idcardTextView.setText(customerInfo.getIdCardNumber());
            } else {
                ((LinearLayout) headerView.findViewById(R.id.customer_detail_item_idcard)).setVisibility(View.GONE);
            }
            
            // The footer button opens the solution screen for a new quote. Its listener is set on
            // every bind, each time replacing the previous one.
            Button repriceBtn = (Button) footerView.findViewById(R.id.customer_detail_btn_reprice);
            repriceBtn.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CustomerDetailActivity.this,
                            SolutionSelectActivity.class);
                    intent.putExtra("extra_key_car", carInfo);
                    startActivity(intent);
                    overridePendingTransition(
                            R.anim.common_activity_start_slide_in,
                            R.anim.common_activity_start_slide_out);
                }
            });
            
            ImageView editImageView = (ImageView) headerView.findViewById(R.id.customer_detail_iv_edit);
            // The edit icon becomes visible only after the data has been bound, so it cannot open
            // the editor before carInfo has the server fields.
            editImageView.setVisibility(View.VISIBLE);
            editImageView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(CustomerDetailActivity.this, UmengEvents.CUSTOMER_DETAIL_EDIT_CAR);
                    Intent intent = new Intent(CustomerDetailActivity.this,
                            CarInfoInputActivity.class);
                    // An empty car number tells the input screen that this is a new car without a
                    // licence plate.
                    intent.putExtra("extra_key_newcar_no_license",
                            carInfo.getCarNum().isEmpty());
                    intent.putExtra("extra_key_car", carInfo);
                    intent.putExtra("extra_key_from_main", false);
                    startActivity(intent);
                    overridePendingTransition(
                            R.anim.common_activity_start_slide_in,
                            R.anim.common_activity_start_slide_out);
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_detail);
        EventCenter.instance().addReceiver(this);
        // Read before initViews, which needs it to build carInfo.
        customerInfo = (CarOrder) getIntent().getSerializableExtra("EXTRA_KEY_CUSTOMER");
        
        initViews();
        // The mask stays up until onNotify gets either the detail or NO_RESPONSE.
        setMaskVisible(true);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering keeps the event center from holding and notifying a destroyed activity.
        EventCenter.instance().removeReceiver(this);
    }

    @Override
    public void onNotify(EventType type, List<Object> params) {
        switch (type) {
        case GET_CUSTOMER_DETAIL_NOT_ORDER:
            // params: price history list, id card number, start date, force start date
            priceHistories = (List<PriceInfo>) params.get(0);
            if (null != customerInfo) {
                customerInfo.setIdCardNumber((String)params.get(1));
                priceListView.setVisibility(View.VISIBLE);
                bindCustomerHeader();
            }
            // Rows are refreshed before the car data below is updated, so row listeners read
            // carInfo when clicked, not when bound.
            adapter.notifyDataSetChanged();
            if (priceHistories != null && priceHistories.size() > 0) {
                // Province and city come from the first quote of the first history entry, and the
                // two start dates are stored only in that case. With an empty history, carInfo
                // keeps its values from initViews.
                if (priceHistories.get(0).getPriceList() != null && priceHistories.get(0).getPriceList().size() > 0) {
                    InsuranceQuote insuranceQuote = priceHistories.get(0).getPriceList().get(0);
                    carInfo.setProvince(insuranceQuote.getProvince());
                    carInfo.setCity(insuranceQuote.getCity());
                    carInfo.setStartDate((String)params.get(2));
                    carInfo.setForceStartDate((String)params.get(3));
                }
            }
            setMaskVisible(false);
            break;
         // Edits made in CarInfoInputActivity are copied back into customerInfo. The header is not
         // rebound here; the next onResume request, with the possibly new car and frame numbers,
         // refreshes it.
         case UPDATE_CAR_INFO_SUCCESS:
             if (null != params.get(0)) {
                 carInfo = (VehicleInfo) params.get(0);
                 customerInfo.setCustomerName(carInfo.getOwnerName());
                 customerInfo.setCarNumber(carInfo.getCarNum());
                 customerInfo.setCarFrameNumber(carInfo.getFrameNum());
                 customerInfo.setCarEngineNumber(carInfo.getEngineNumber());
                 customerInfo.setCarModelNumber(carInfo.getModel());
                 customerInfo.setRegisterDate(carInfo.getRegisterDate());
             }
             break;
         // On no response the mask is dropped and the current list and header are left as they
         // are.
         case NO_RESPONSE:
             setMaskVisible(false);
             break;
         default:
             break;
        }
    }
    

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including a return from the edit or quote screens, so the history
        // is fetched again each time.
        ApiClient.getInstance().getCustomerDetailNotOrder(customerInfo.getCarNumber(), customerInfo.getCarFrameNumber());
    }
    
    private class PriceHistoryAdapter extends BaseAdapter {
        
        private LayoutInflater inflater;
        private Context context;
        
        public PriceHistoryAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            // A null list reads as empty, so the ListView shows only header and footer.
            return priceHistories == null ? 0 : priceHistories.size();
        }

        @Override
        public Object getItem(int position) {
            return priceHistories.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row position doubles as the id; the adapter does not use stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PriceHistoryViewHolder holder;
            // A view without a tag has no holder yet, so it is built fresh, the same as when there
            // is no view to reuse.
            if (convertView == null || convertView.getTag() == null) {
                holder = new PriceHistoryViewHolder();
                convertView = inflater.inflate(R.layout.customer_detail_price_history_list_item,null);
                holder.timeView = (TextView) convertView.findViewById(R.id.customer_price_history_list_tv_time);
                holder.numberView = (TextView) convertView.findViewById(R.id.customer_price_history_list_tv_number);
                holder.minPriceView = (TextView) convertView.findViewById(R.id.customer_price_history_list_tv_min_price);
                convertView.setTag(holder);
            } else {
                holder = (PriceHistoryViewHolder) convertView.getTag();
            }

            final PriceInfo priceInfo = priceHistories.get(position);
            holder.timeView.setText(priceInfo.getTime());
            // The quote count plus a localized suffix, for example 3 becomes "3" followed by the
            // customer_detail_price_number text.
            holder.numberView.setText(priceInfo.getNumber() + getResources().getString(R.string.customer_detail_price_number));
            // Minimum price rounded to two decimals in the default locale, for example 1234.5
            // becomes "1234.50", followed by the common_start suffix.
            holder.minPriceView.setText(String.format("%.2f", priceInfo.getMinPrice()).toString() + getResources().getString(R.string.common_start));
            
            // The listener is attached on every bind, so a recycled view opens the quote of the
            // row it now shows through the captured priceInfo.
            convertView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CustomerDetailActivity.this,
                            PriceListActivity.class);
                    // The quote screen gets this row's quote list, the shared carInfo and whether
                    // the row is force-only.
                    intent.putExtra("extra_key_price_list", priceInfo.getPriceList());
                    intent.putExtra("extra_key_car", carInfo);
                    intent.putExtra("EXTRA_KEY_FORCE_ONLY", priceInfo.isForceOnly());
                    startActivity(intent);
                    overridePendingTransition(
                            R.anim.common_activity_start_slide_in,
                            R.anim.common_activity_start_slide_out);
                }
            });
            
            return convertView;
        }
        
        /**
         * Keeps the three text views so reused rows skip findViewById.
         */
        public final class PriceHistoryViewHolder {
            public TextView timeView;
            public TextView numberView;
            public TextView minPriceView;
        }
    }
}
