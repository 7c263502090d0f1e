/*
 * Binds a list of InsuredPerson records to rows showing a name, a sex icon and a plan-count label,
 * and opens LifeCustomerDetailActivity for the tapped customer. Each row's views are cached in a
 * ViewHolder stored as the row's tag, so recycled rows skip the findViewById lookups.
 */
package com.dorralia.ui.customer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorralia.R;
import com.dorralia.model2.Gender;
import com.dorralia.model2.InsuredPerson;

import java.util.List;

/**
 * 客户资料列表适配器
 */

public class CustomerListAdapter extends BaseAdapter {
    private List<InsuredPerson> customers;
    private LayoutInflater inflater;
    private Context context;

    public CustomerListAdapter(Context context, List<InsuredPerson> customers) {
        this.context = context;
        this.customers = customers;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return customers.size();
    }

    @Override
    public Object getItem(int i) {
        return customers.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so an id stays tied to a customer only while the
        // list order is unchanged.
        return i;
    }

    public final class ViewHolder {
        public TextView nameText;
        public ImageView sexImage;
        public TextView planNumberText;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A recycled view without a tag is handled like a fresh one, so the else branch can always
        // cast the tag to ViewHolder.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.life_customer_list_item, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.sexImage = (ImageView) convertView.findViewById(R.id.iv_sex);
            holder.planNumberText = (TextView) convertView.findViewById(R.id.tv_planNumber);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final InsuredPerson person = customers.get(i);
        if (person != null) {
            holder.nameText.setText(person.getName());
            // Any value other than Gender.MALE, including null, shows the female icon.
            holder.sexImage.setImageResource(person.getSex() == Gender.MALE ? R.drawable.sex_male : R.drawable.sex_female);
            holder.planNumberText.setText(person.getPlanNumber() + context.getResources().getString(R.string.customer_life_plan_number));
        }
        // The listener is replaced on every bind because the captured person changes when the row
        // is recycled for another position; the cast below requires the adapter's context to be an
        // Activity.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LifeCustomerDetailActivity.class);
                // This key and the Serializable payload must match what LifeCustomerDetailActivity
                // reads with getSerializableExtra.
                intent.putExtra("EXTRA_KEY_CUSTOMER", person);
                context.startActivity(intent);
                ((Activity) context)
                        .overridePendingTransition(R.anim.common_activity_start_slide_in,
                                R.anim.common_activity_start_slide_out);
            }
        });
        return convertView;
    }
}
