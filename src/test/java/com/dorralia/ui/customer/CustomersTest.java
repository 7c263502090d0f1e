/*
 * Exercises the customer screens under Robolectric against the in-process backend. They cover the
 * not-ordered and ordered car customer lists with their ranking and filter popups, phone calls,
 * quote history, the policy view, search, the life-insurance tab and a failed refresh. Each test
 * starts the backend and signs in first. It then stores rows for that user through the car, quote,
 * order and lifeCustomer helpers and opens MyCustomerActivity through loaded, which waits for the
 * first page. order stores a 4000 quote before the order that points at it, so ordered cars carry
 * a quote too. Row texts come from App helpers and texts, where row -1 is the list header.
 */
package com.dorralia.ui.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.dorralia.App;
import com.dorralia.R;
import com.dorralia.server.Backend;
import com.dorralia.ui.PriceListActivity;
import com.dorralia.ui.SolutionSelectActivity;
import com.dorralia.ui.CarInfoInputActivity;
import com.dorralia.model2.VehicleInfo;

import java.time.LocalDate;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The customer screens, from the mine tab, over the cars, quotes and orders the price endpoints store. */
@RunWith(RobolectricTestRunner.class)
public class CustomersTest {
    /**
     * user_id of the signed-in user. It is written into every stored car, quote, order and life
     * customer so that they belong to the screen's user.
     */
    private String user;

    @Before
    public void signIn() {
        App.startBackend();
        user = App.signIn("13800000011").getString("user_id");
    }

    @After
    public void stopBackend() {
        App.stopBackend();
    }

    /**
     * Fifteen cars are stored. Each of twelve quoted cars gets one quote on day 10 + i of a month
     * and i % 3 older quotes; three cars get orders. The unpaid order's car still counts as not
     * ordered, so that list holds 13 customers, of which the first page shows 10.
     */
    @Test
    public void browseNotOrderedAndOrderedCustomers() {
        for (int i = 0; i < 12; i++) {
            JSONObject car = car("粤B1000" + (char) ('A' + i), "车主" + i, "");
            // Totals of 3000 + i make each row's price identify its car. The extra quotes raise
            // cars with i % 3 == 2 to three quotes and cars with i % 3 == 1 to two.
            quote(car, "pingan", "2024-03-" + (10 + i) + " 10:00:00", 3000 + i);
            for (int n = 0; n < i % 3; n++) {
                quote(car, "renbao", "2024-02-0" + (n + 1) + " 10:00:00", 2500);
            }
        }
        order(car("粤B2000A", "王五", "13900000001"), "pingan", "2024-04-01 10:00:00", 1);
        order(car("粤B2000B", "赵六", ""), "renbao", "2024-04-02 10:00:00", 1);
        order(car("粤B2000C", "孙七", ""), "dadi", "2024-04-03 10:00:00", 0); // unpaid: not ordered yet
        MyCustomerActivity screen = openCustomersFromMain();
        ListView notOrdered = screen.findViewById(R.id.customer_not_order_listview);
        // The latest quote first, the price of its round "from".
        assertEquals(10, App.rows(notOrdered));
        // Renewal in 20 days follows from car(), which sets ins_start_date to today plus 20. The
        // unpaid order's car leads because its quote is the latest, priced at the 4000 every
        // order's quote has.
        assertEquals(List.of("孙七", "距续保20天", "粤B2000C", "2024-04-03 10:00:00", "¥4000.00起"), texts(notOrdered, 0));
        assertEquals(List.of("车主11", "距续保20天", "粤B1000L", "2024-03-21 10:00:00", "¥3011.00起"), texts(notOrdered, 1));
        scrollToEnd(notOrdered);
        App.until(() -> App.rows(notOrdered) > 10);
        // 13 = 12 quoted cars plus the unpaid order's car, and the car quoted earliest comes last.
        assertEquals(13, App.rows(notOrdered));
        assertEquals("车主0", name(notOrdered, 12));
        // At its end the list says so.
        assertEquals(List.of("没有更多了"), App.rowTexts(notOrdered, 13));

        // Rank by the number of quotes: cars quoted three times first.
        App.pick(screen.findViewById(R.id.layout_rank_item), 1);
        App.until(() -> App.rows(notOrdered) > 0);
        // Cars 11, 8, 5 and 2 (i % 3 == 2) have three quotes each and follow in latest-quote
        // order; car 10 leads the two-quote cars.
        assertEquals(List.of("车主11", "车主8", "车主5", "车主2", "车主10"), List.of(name(notOrdered, 0),
                name(notOrdered, 1), name(notOrdered, 2), name(notOrdered, 3), name(notOrdered, 4)));
        // Back to the quote time while a refresh is still unread: the latest quote first again.
        App.click(screen.findViewById(R.id.layout_rank_item));
        // onRefresh is called on the screen directly, as the swipe layout's listener would be.
        // App.popup() then yields the rank popup's content, whose child 0 is the quote-time order.
        screen.onRefresh();
        App.answerWaiting();
        ((ViewGroup) App.popup()).getChildAt(0).performClick();
        App.until(() -> App.rows(notOrdered) > 0);
        assertEquals("孙七", name(notOrdered, 0));

        // The ordered customers: the insurer in the price slot.
        App.pick(screen.findViewById(R.id.layout_filter_item), 1);
        ListView ordered = screen.findViewById(R.id.customer_already_order_listview);
        App.until(() -> App.rows(ordered) > 0);
        // Only the two paid orders count, newest first; the unpaid one stays on the other list.
        // The rank control is disabled on this tab.
        assertEquals(2, App.rows(ordered));
        assertEquals(List.of("赵六", "粤B2000B", "2024-04-02 10:00:00"), texts(ordered, 0).subList(0, 3));
        assertFalse(screen.findViewById(R.id.layout_rank_item).isEnabled());

        // Refresh after a new order: the list is asked again from the start.
        order(car("粤B2000D", "周八", ""), "pingan", "2024-04-05 10:00:00", 1);
        // Three paid orders now, and the one just stored sorts first.
        screen.onRefresh();
        App.until(() -> App.rows(ordered) > 0);
        assertEquals(3, App.rows(ordered));
        assertEquals("周八", name(ordered, 0));
    }

    /**
     * The later-quoted car has no mobile, so it is row 0 and shows no phone icon; the car with a
     * mobile is row 1. The dialog's negative button dismisses without starting anything. The
     * positive one starts ACTION_DIAL with a tel: URI, which opens the dialer without placing a
     * call.
     */
    @Test
    public void phoneACustomer() {
        quote(car("粤B3000A", "李四", "13912345678"), "pingan", "2024-03-01 10:00:00", 3000);
        quote(car("粤B3000B", "钱二", ""), "pingan", "2024-03-02 10:00:00", 3000);
        MyCustomerActivity screen = openCustomers();
        ListView list = screen.findViewById(R.id.customer_not_order_listview);
        // No number, no phone icon.
        assertEquals(View.GONE, App.row(list, 0).findViewById(R.id.customer_item_telephone).getVisibility());
        View phone = App.row(list, 1).findViewById(R.id.customer_item_telephone);
        App.click(phone);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("拨打电话：13912345678", shadowOf(dialog).getMessage().toString());
        App.click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(dialog.isShowing());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        App.click(phone);
        App.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13912345678", dial.getDataString());
    }

    /**
     * Three quotes form two rounds: two share one post time and the third is later. Each round row
     * shows its time, its quote count and its lowest total, so the earlier round shows 2 quotes
     * from 3100.50.
     */
    @Test
    public void quoteHistoryReopenRequoteAndEdit() {
        JSONObject car = car("粤B4000A", "张三", "");
        car.put("owner_id_no", "440301199001011234");
        quote(car, "pingan", "2024-03-01 10:00:00", 3200);
        quote(car, "renbao", "2024-03-01 10:00:00", 3100.5);
        quote(car, "pingan", "2024-03-05 09:00:00", 3300);
        MyCustomerActivity screen = openCustomers();
        App.click(App.row(screen.findViewById(R.id.customer_not_order_listview), 0));
        CustomerDetailActivity detail = (CustomerDetailActivity) App.next();
        ActivityController<? extends Activity> opened = App.controller(detail); // kept to resume it after the edit
        App.until(() -> detail.findViewById(R.id.customer_detail_mask).getVisibility() == View.GONE);
        assertEquals(View.GONE, detail.findViewById(R.id.customer_detail_mask).getVisibility());
        ListView history = detail.findViewById(R.id.customer_detail_price_history_listview);
        // The header, read as row -1, shows owner name, plate, id type and the id number set
        // before quoting. It has no phone icon because owner_mobile is empty.
        assertEquals(List.of("张三", "粤B4000A", "身份证", "440301199001011234"), texts(history, -1));
        assertEquals(View.GONE, header(history).findViewById(R.id.customer_detail_item_telephone).getVisibility());
        // The latest round first: its time, how many quotes, the lowest price.
        assertEquals(2, App.rows(history));
        assertEquals(List.of("2024-03-05 09:00:00", "1次报价", "3300.00起"), texts(history, 0));
        assertEquals(List.of("2024-03-01 10:00:00", "2次报价", "3100.50起"), texts(history, 1));

        App.click(App.row(history, 1));
        Intent reopen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PriceListActivity.class.getName(), reopen.getComponent().getClassName());
        // Reopening the earlier round hands its two quotes and the car, with province and city, to
        // PriceListActivity. The prices shown there are biz_total_premium, the total minus 950:
        // 3200 → 2250.00 and 3100.5 → 2150.50.
        assertEquals(2, ((List<?>) reopen.getSerializableExtra("extra_key_price_list")).size());
        VehicleInfo quoted = (VehicleInfo) reopen.getSerializableExtra("extra_key_car");
        assertEquals(List.of("粤B4000A", "广东", "深圳"), List.of(quoted.getCarNum(), quoted.getProvince(), quoted.getCity()));
        assertTrue(App.texts(App.launch(PriceListActivity.class, reopen)).containsAll(List.of("平安保险", "¥2250.00",
                "人保财险", "¥2150.50")));

        // Requote sends the same car, matched by its id, to SolutionSelectActivity.
        App.click(detail.findViewById(R.id.customer_detail_btn_reprice));
        Intent requote = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SolutionSelectActivity.class.getName(), requote.getComponent().getClassName());
        assertEquals(car.getString("id"), ((VehicleInfo) requote.getSerializableExtra("extra_key_car")).getID());

        App.click(header(history).findViewById(R.id.customer_detail_iv_edit));
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CarInfoInputActivity.class.getName(), edit.getComponent().getClassName());
        // getBooleanExtra defaults to true here, so false shows that the edit intent set each flag
        // to false rather than leaving it absent.
        assertFalse(edit.getBooleanExtra("extra_key_newcar_no_license", true));
        assertFalse(edit.getBooleanExtra("extra_key_from_main", true));
        // The detail screen is paused while the form runs and resumed after it. It then reloads
        // and shows the new owner name in its header, still with two rounds.
        opened.pause();
        Activity form = App.launch(CarInfoInputActivity.class, edit);
        ((EditText) form.findViewById(R.id.carinfo_et_ownername)).setText("张三丰");
        App.click(form.findViewById(R.id.carinfo_btn_ok));
        assertEquals("张三丰", car.getString("owner_name"));
        opened.resume();
        App.settle();
        assertEquals("张三丰", texts(history, -1).get(0));
        assertEquals(2, App.rows(history));
    }

    /**
     * The policy screen lists the business policy number (B plus order_id), the start date, the
     * purchase time and the 4000 total. It also shows force and tax as 950/300 and the commercial
     * part as 4000 − 950 = 3050.
     */
    @Test
    public void orderedCustomersPolicy() {
        JSONObject car = car("粤B5000A", "王五", "13900000001");
        order(car, "pingan", "2024-04-01 10:00:00", 1);
        MyCustomerActivity screen = openCustomers();
        App.pick(screen.findViewById(R.id.layout_filter_item), 1);
        ListView ordered = screen.findViewById(R.id.customer_already_order_listview);
        App.until(() -> App.rows(ordered) > 0);
        App.click(App.row(ordered, 0));
        Activity policy = App.next();
        assertTrue(policy instanceof CustomerDetailAlreadyOrderActivity);
        App.until(() -> policy.findViewById(R.id.mask).getVisibility() == View.GONE);
        assertEquals(View.GONE, policy.findViewById(R.id.mask).getVisibility());
        List<String> shown = App.texts(policy);
        assertTrue(shown.toString(), shown.containsAll(List.of("王五", "粤B5000A", "13900000001",
                "B" + Backend.store.find("orders", "car_id", car.getString("id")).getString("order_id"),
                car.getString("ins_start_date"), "2024-04-01 10:00:00购买", "¥4000.00", "¥950.00/¥300.00", "¥3050.00")));
        // The commercial covers unfold under their header.
        App.click(policy.findViewById(R.id.item_commercial_insurance));
        // The third-party cover shows its 500000 limit in its name, as 50万.
        assertTrue(App.texts(policy).containsAll(List.of("车辆损失险", "¥1200.00", "第三者责任险（50万）", "全车盗抢险",
                "不计免赔（车损）", "¥180.00")));
    }

    /**
     * The lowercase keyword b6000 finds both B6000 plates, so the plate match ignores case. The
     * second result is the ordered customer and opens CustomerDetailAlreadyOrderActivity. A
     * keyword that no plate contains shows the not-found area.
     */
    @Test
    public void searchCarCustomers() {
        quote(car("粤B6000A", "陈一", ""), "pingan", "2024-03-01 10:00:00", 3000);
        order(car("粤B6000B", "陈二", ""), "renbao", "2024-04-01 10:00:00", 1);
        quote(car("粤C7000C", "林三", ""), "pingan", "2024-03-02 10:00:00", 3000);
        MyCustomerActivity screen = openCustomers();
        App.click(screen.findViewById(R.id.customer_tv_search));
        Activity search = App.next();
        assertTrue(search instanceof SearchCustomerActivity);
        App.click(search.findViewById(R.id.search_customer_btn_search));
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());

        ((EditText) search.findViewById(R.id.search_customer_et_search)).setText("b6000");
        search(search);
        ListView found = search.findViewById(R.id.search_customer_listview);
        assertEquals(2, App.rows(found));
        assertEquals(List.of("陈一", "粤B6000A", "2024-03-01 10:00:00", "¥3000.00起"), texts(found, 0));
        assertEquals("陈二", name(found, 1));
        App.click(App.row(found, 1));
        assertEquals(CustomerDetailAlreadyOrderActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        ((EditText) search.findViewById(R.id.search_customer_et_search)).setText("粤A");
        search(search);
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_customer_not_found).getVisibility());
    }

    /**
     * Plan and policy counts per customer are 5 and 2, 1 and 0, then 0 and 0. The newest update
     * time puts the first customer first, and sex 2 gives the female icon.
     */
    @Test
    public void lifeCustomersListSearchAndPlans() {
        lifeCustomer("张丽", 2, 35, "13700000001", 5, 2, "2024-05-03");
        lifeCustomer("张强", 1, 42, "13700000002", 1, 0, "2024-05-02");
        lifeCustomer("刘洋", 1, 28, "13700000003", 0, 0, "2024-05-01");
        MyCustomerActivity screen = openCustomers();
        // Title pick 1 switches the screen to its life customer list and retitles it.
        App.pick(screen.findViewById(R.id.tv_title), 1);
        assertEquals("寿险客户", ((android.widget.TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        ListView list = screen.findViewById(R.id.life_customer_listview);
        App.until(() -> App.rows(list) > 0);
        assertEquals(3, App.rows(list));
        assertEquals(List.of("张丽", "5份计划书"), texts(list, 0));
        assertEquals(R.drawable.sex_female, shadowOf(((android.widget.ImageView) App.row(list, 0)
                .findViewById(R.id.iv_sex)).getDrawable()).getCreatedFromResId());

        App.click(App.row(list, 0));
        Activity detail = App.next();
        assertTrue(detail instanceof LifeCustomerDetailActivity);
        App.until(() -> detail.findViewById(R.id.life_customer_mask).getVisibility() == View.GONE);
        assertTrue(App.texts(detail).containsAll(List.of("张丽", "女", "35")));
        ListView plans = detail.findViewById(R.id.msv_life_customer_plan);
        ListView policies = detail.findViewById(R.id.msv_life_customer_insure);
        // Three of five plan books, then all of them from the footer.
        assertEquals(4, App.rows(plans));
        assertEquals(List.of("计划书记录"), texts(plans, 0));
        assertEquals(List.of("公司4", "2024-04-05", "计划4", "￥100000", "购买"), texts(plans, 1));
        App.click(detail.findViewById(R.id.ll_life_customer_lv_footer));
        assertEquals(6, App.rows(plans));
        // Two policies plus the heading. Policy index 1 takes its company and date from i % plans
        // = 6 % 5 = 1.
        assertEquals(3, App.rows(policies));
        assertEquals(List.of("公司1", "2024-04-02", "险种1", "￥100000"), texts(policies, 1));

        // The search, on the life tab.
        App.click(screen.findViewById(R.id.customer_tv_search));
        Activity search = App.next();
        assertTrue(search instanceof SearchLifeCustomerActivity);
        App.click(search.findViewById(R.id.search_customer_btn_search));
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.search_customer_et_search)).setText("张");
        search(search);
        ListView found = search.findViewById(R.id.search_customer_listview);
        // The keyword matches two names, and the one with the older update time comes second. A
        // mobile number also finds its customer, who has no plan books.
        assertEquals(2, App.rows(found));
        assertEquals("张强", name(found, 1));
        ((EditText) search.findViewById(R.id.search_customer_et_search)).setText("13700000003");
        search(search);
        assertEquals(List.of("刘洋", "0份计划书"), texts(found, 0));
        ((EditText) search.findViewById(R.id.search_customer_et_search)).setText("王");
        search(search);
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_customer_not_found).getVisibility());
    }

    /**
     * Stopping the backend makes the refresh fail. The screen shows a no-response toast, stops the
     * swipe spinner and empties the list instead of keeping the old row.
     */
    @Test
    public void listWithoutServerSaysNoResponse() {
        quote(car("粤B8000A", "甲", ""), "pingan", "2024-03-01 10:00:00", 3000);
        MyCustomerActivity screen = openCustomers();
        ListView list = screen.findViewById(R.id.customer_not_order_listview);
        assertEquals(1, App.rows(list));
        Backend.stop();
        screen.onRefresh();
        App.settle();
        assertEquals("网络无响应，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertFalse(((SwipeRefreshLayout) screen.findViewById(R.id.customer_not_order_swipe)).isRefreshing());
        assertEquals(0, App.rows(list));
    }

    // --- helpers: rows as the price endpoints and the life-insurance pages store them, and the
    // screens as a user works them

    private void lifeCustomer(String name, int sex, int age, String mobile, int plans, int policies, String time) {
        // Records 0 to plans − 1 become plan books and the rest policies. Company and date cycle
        // through i % plans, so plans must be positive whenever policies is, or the modulo divides
        // by zero. Dates run from day 1 to day plans, making the last plan book the newest.
        JSONObject customer = new JSONObject();
        customer.put("id", Backend.store.nextId());
        customer.put("user_id", user);
        customer.put("user_name", name);
        customer.put("sex", sex);
        customer.put("age", age);
        customer.put("mobile", mobile);
        customer.put("update_time", time);
        Backend.store.table("life_customers").add(customer);
        for (int i = 0; i < plans + policies; i++) {
            JSONObject record = new JSONObject();
            record.put("id", Backend.store.nextId());
            record.put("customer_id", customer.getString("id"));
            record.put("company_name", "公司" + i % plans);
            record.put("base", "100000");
            record.put("url", "/life_ins/planbook.html?id=" + record.getString("id"));
            record.put("update_time", "2024-04-0" + (i % plans + 1));
            if (i < plans) {
                record.put("catory_cnname", "计划" + i);
                record.put("is_sale", "1");
                Backend.store.table("planbooks").add(record);
            } else {
                record.put("catory_name", "险种" + (i - plans));
                record.put("order_id", "L" + i);
                Backend.store.table("life_policies").add(record);
            }
        }
    }

    /**
     * frame_no and engine_no come from the plate's hashCode, so the same plate always gets the
     * same numbers. ins_start_date is today plus 20 days, which the lists show as days to renewal.
     */
    private JSONObject car(String plate, String owner, String mobile) {
        JSONObject car = new JSONObject();
        car.put("id", Backend.store.nextId());
        car.put("user_id", user);
        car.put("license_no", plate);
        car.put("owner_name", owner);
        car.put("owner_mobile", mobile);
        car.put("frame_no", String.format("LSVAB2BM%09d", Math.abs(plate.hashCode()) % 1000000000));
        car.put("engine_no", "E" + Math.abs(plate.hashCode()) % 1000000);
        car.put("car_model_no", "大众FV7160");
        car.put("reg_date", "2020-05-01");
        car.put("owner_id_no", "");
        car.put("ins_start_date", LocalDate.now().plusDays(20).toString());
        Backend.store.table("cars").add(car);
        return car;
    }

    /**
     * Premiums are stored as two-decimal strings. biz_total_premium is the total minus the 950
     * force premium, so business plus force gives the total, for example 3200 → 2250.00 + 950.00.
     */
    private JSONObject quote(JSONObject car, String company, String time, double total) {
        JSONObject quote = new JSONObject();
        quote.put("id", Backend.store.nextId());
        quote.put("user_id", user);
        quote.put("car_id", car.getString("id"));
        quote.put("license_no", car.getString("license_no"));
        quote.put("frame_no", car.getString("frame_no"));
        quote.put("insurance_company", company);
        quote.put("post_time_stamp", time);
        quote.put("force_only", 0);
        quote.put("total_premium", String.format("%.2f", total));
        quote.put("biz_total_premium", String.format("%.2f", total - 950));
        quote.put("force_premium", "950.00");
        quote.put("tax_premium", "300.00");
        quote.put("car_broken_premium", "1200.00");
        quote.put("third_party_premium", "800.00");
        quote.put("third_party", 500000);
        quote.put("car_rob_premium", "300.00");
        quote.put("non_deduct_car_broken_premium", "180.00");
        quote.put("province", "广东");
        quote.put("city", "深圳");
        quote.put("ins_start_date", car.getString("ins_start_date"));
        Backend.store.table("quotes").add(quote);
        return quote;
    }

    /**
     * Stores a 4000 quote first and points the order at it. The B and F policy numbers are set
     * from order_id only when paid is 1, and left empty otherwise.
     */
    private JSONObject order(JSONObject car, String company, String time, int paid) {
        JSONObject quote = quote(car, company, time, 4000);
        JSONObject order = new JSONObject();
        order.put("order_id", Backend.store.nextId());
        order.put("quote_id", quote.getString("id"));
        order.put("total_premium", quote.getString("total_premium"));
        order.put("ins_start_date", car.getString("ins_start_date"));
        order.put("user_id", user);
        order.put("car_id", car.getString("id"));
        order.put("insurance_company", company);
        order.put("post_time_stamp", time);
        order.put("paid", paid);
        order.put("update_time", time);
        order.put("biz_policy_no", paid == 1 ? "B" + order.getString("order_id") : "");
        order.put("force_policy_no", paid == 1 ? "F" + order.getString("order_id") : "");
        Backend.store.table("orders").add(order);
        return order;
    }

    /** The customers screen, started as the mine tab's item starts it. */
    private MyCustomerActivity openCustomers() {
        // Goes through loaded, so each test starts with the first page in.
        return loaded(App.launch(MyCustomerActivity.class, new Intent()));
    }

    /**
     * Returns once a row has arrived, or once the footer's loading view has hidden, which covers
     * an empty first page.
     */
    private static MyCustomerActivity loaded(MyCustomerActivity screen) {
        ListView list = screen.findViewById(R.id.customer_not_order_listview);
        View loading = shadowOf(list).getFooterViews().get(0).findViewById(R.id.common_listview_footer_loading);
        App.until(() -> App.rows(list) > 0 || loading.getVisibility() != View.VISIBLE);
        return screen;
    }

    /** From the main screen: the mine tab, then its customers item. */
    private MyCustomerActivity openCustomersFromMain() {
        // App.openFromMineTab drives the main screen's mine tab and returns the screen that the
        // given item starts.
        return loaded((MyCustomerActivity) App.openFromMineTab(R.id.mine_customer_item));
    }

    /** Scrolls to the footer and lets the list come to rest there. */
    private static void scrollToEnd(ListView list) {
        // Selecting the last position brings the footer into view. The idle state is then fed to
        // the list's own scroll listener, as the end of a real scroll would be, and settle lets
        // the next page load.
        list.setSelection(list.getCount() - 1);
        App.settle();
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        App.settle();
    }

    private static View header(ListView list) {
        // Header 0 is the car or customer header that the tests read as row -1.
        return shadowOf(list).getHeaderViews().get(0);
    }

    private static void search(Activity search) {
        // Waits until the button is enabled again, which the tests take as the search answer being
        // on screen.
        View button = search.findViewById(R.id.search_customer_btn_search);
        App.click(button);
        App.until(button::isEnabled);
    }

    /** The texts of a row; row -1 is the header. */
    private static List<String> texts(ListView list, int row) {
        // A negative row reads the header instead of a list row.
        return row < 0 ? App.texts(header(list)) : App.rowTexts(list, row);
    }

    private static String name(ListView list, int row) {
        // The first text of a row, which the customer rows draw as the name.
        return texts(list, row).get(0);
    }
}
