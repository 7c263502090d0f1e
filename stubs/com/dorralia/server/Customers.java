// Backend stand-in: the agent's car customers (from the cars, quotes and orders the price endpoints
// store), their quote history and policies, and the life-insurance customers with their plan books
// and policies (rows the life-insurance web pages store).
package com.dorralia.server;

import static com.dorralia.server.Backend.on;
import static com.dorralia.server.Backend.store;

import com.alibaba.fastjson.JSONObject;
import com.dorralia.server.Backend.Call;
import com.dorralia.server.Backend.Paged;
import com.dorralia.server.Backend.Refusal;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Customers {
    // The covers of a policy as the detail screen lists them: premium key, name, and the key of the
    // chosen amount (shown as "(50万)"), per list.
    private static final String[][] BASE = {{"car_broken", "车辆损失险", ""}, {"third_party", "第三者责任险", "third_party"}};
    private static final String[][] OPTIONAL = {{"driver_seat", "司机座位责任险", "driver_seat"},
            {"passenger_seat", "乘客座位责任险", "passenger_seat"}, {"car_rob", "全车盗抢险", ""},
            {"glass_broken", "玻璃单独破碎险", ""}, {"wade_water", "涉水行驶损失险", ""}, {"scratch", "车身划痕损失险", "scratch"},
            {"car_burn", "自燃损失险", ""}, {"specify_repair_factory", "指定专修厂险", ""}};
    private static final String[][] NON_DEDUCT = {{"non_deduct_car_broken", "不计免赔（车损）", ""},
            {"non_deduct_third_party", "不计免赔（三者）", ""}, {"non_deduct_driver_passenger", "不计免赔（司乘）", ""},
            {"non_deduct_car_rob", "不计免赔（盗抢）", ""}};

    static void register() {
        on("/php2/customer/query_customer_list.php", call -> {
            String user = call.user().getString("user_id");
            List<JSONObject> notOrdered = new ArrayList<>();
            List<JSONObject> ordered = new ArrayList<>();
            for (JSONObject car : store.table("cars")) {
                List<JSONObject> quotes = rows("quotes", user, car);
                List<JSONObject> orders = new ArrayList<>();
                for (JSONObject order : rows("orders", user, car)) {
                    if (order.getIntValue("paid") == 1) {
                        orders.add(order);
                    }
                }
                if (orders.isEmpty() && !quotes.isEmpty()) {
                    notOrdered.add(notOrderedRow(car, quotes));
                }
                for (JSONObject order : orders) {
                    JSONObject row = customerRow(car, 2);
                    row.put("order_id", order.getString("order_id"));
                    row.put("insurance_company", order.getString("insurance_company"));
                    row.put("show_time", order.getString("update_time"));
                    ordered.add(row);
                }
            }
            List<JSONObject> rows = new ArrayList<>();
            if (call.param("status").isEmpty()) {
                // The search: every customer whose name, plate or mobile holds the keyword.
                String keyword = call.need("keyword").trim();
                for (JSONObject row : concat(notOrdered, ordered)) {
                    for (String key : new String[] {"owner_name", "license_no", "owner_mobile"}) {
                        if (row.getString(key) != null && row.getString(key).toUpperCase().contains(keyword.toUpperCase())) {
                            rows.add(row);
                            break;
                        }
                    }
                }
            } else if (call.param("status").equals("1")) {
                // The latest quote first; ordertype 1: most quotes first.
                rows.addAll(notOrdered);
                rows.sort(Comparator.comparing((JSONObject row) -> row.getString("show_time")).reversed());
                if (call.param("ordertype").equals("1")) {
                    rows.sort(Comparator.comparing((JSONObject row) -> row.getIntValue("quote_num")).reversed());
                }
            } else if (call.param("status").equals("2")) {
                rows.addAll(ordered);
                rows.sort(Comparator.comparing((JSONObject row) -> row.getString("show_time")).reversed());
            } else {
                throw new Refusal(Backend.BAD_PARAM, "客户状态不正确");
            }
            return new Paged(Map.of("data_list", call.page(rows),
                    "num_info", Map.of("to_be_ins_num", notOrdered.size(), "insed_num", ordered.size())),
                    Integer.parseInt(call.param("index").isEmpty() ? "0" : call.param("index")));
        });
        on("/php2/customer/qry_customer_detail.php", call -> {
            String user = call.user().getString("user_id");
            if (call.param("status").equals("2")) {
                return policy(call, user);
            }
            JSONObject car = null;
            for (JSONObject row : store.table("cars")) {
                if (user.equals(row.getString("user_id")) && (call.param("license_no").isEmpty()
                        ? call.need("frame_no").equals(row.getString("frame_no"))
                        : call.param("license_no").equals(row.getString("license_no")))) {
                    car = row;
                }
            }
            if (car == null) {
                throw new Refusal(Backend.BAD_PARAM, "客户不存在");
            }
            // One entry per quote round (its post_time_stamp), the latest first.
            Map<String, List<JSONObject>> rounds = new LinkedHashMap<>();
            for (JSONObject quote : rows("quotes", user, car)) {
                rounds.computeIfAbsent(quote.getString("post_time_stamp"), k -> new ArrayList<>()).add(quote);
            }
            List<JSONObject> history = new ArrayList<>();
            for (Map.Entry<String, List<JSONObject>> round : rounds.entrySet()) {
                JSONObject info = new JSONObject(true);
                info.put("time", round.getKey());
                info.put("num", round.getValue().size());
                info.put("min_price", minPremium(round.getValue()));
                info.put("force_only", round.getValue().get(0).getIntValue("force_only"));
                info.put("ins_start_date", either(round.getValue().get(0), car, "ins_start_date"));
                info.put("force_start_date", either(round.getValue().get(0), car, "force_start_date"));
                info.put("price_list", round.getValue());
                history.add(info);
            }
            history.sort(Comparator.comparing((JSONObject info) -> info.getString("time")).reversed());
            return Map.of("price_info", history, "customer_info", Map.of("owner_id_no", value(car, "owner_id_no")));
        });
        on("/php2/life_ins_manage/query_users.php", call -> {
            String user = call.user().getString("user_id");
            if (call.param("action").equals("getPlanbookAndIns")) {
                JSONObject customer = store.find("life_customers", "id", call.need("id"));
                if (customer == null || !user.equals(customer.getString("user_id"))) {
                    throw new Refusal(Backend.BAD_PARAM, "客户不存在");
                }
                return Map.of("plankbook_record", latestFirst(owned("planbooks", customer)),
                        "ins_record", latestFirst(owned("life_policies", customer)));
            }
            if (!call.param("action").equals("getUsers")) {
                throw new Refusal(Backend.BAD_PARAM, "未知操作");
            }
            String keyword = call.param("keyword").trim();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject customer : store.table("life_customers")) {
                if (user.equals(customer.getString("user_id")) && (value(customer, "user_name").contains(keyword)
                        || value(customer, "mobile").contains(keyword))) {
                    JSONObject row = Accounts.pick(customer, "id", "user_name", "sex", "age", "update_time");
                    row.put("planbook_count", owned("planbooks", customer).size());
                    rows.add(row);
                }
            }
            return new Paged(call.page(latestFirst(rows)),
                    Integer.parseInt(call.param("index").isEmpty() ? "0" : call.param("index")));
        });
    }

    /** An ordered customer's policy: the bought quote, its policy numbers, dates and covers. */
    private static JSONObject policy(Call call, String user) {
        JSONObject order = store.find("orders", "order_id", call.need("order_id"));
        if (order == null || !user.equals(order.getString("user_id"))) {
            throw new Refusal(Backend.BAD_PARAM, "保单不存在");
        }
        JSONObject car = null;
        for (JSONObject row : store.table("cars")) {
            car = belongs(order, user, row) ? row : car;
        }
        JSONObject data = new JSONObject(true);
        for (JSONObject quote : store.table("quotes")) {
            if (value(quote, "post_time_stamp").equals(order.getString("post_time_stamp"))
                    && value(quote, "insurance_company").equals(order.getString("insurance_company"))
                    && (car == null || belongs(quote, user, car))) {
                data.putAll(quote);
            }
        }
        data.putAll(order);
        for (String key : new String[] {"biz_policy_no", "force_policy_no", "update_time", "ins_start_date", "force_start_date"}) {
            data.put(key, car == null ? value(data, key) : either(data, car, key));
        }
        data.put("base_ins", covers(data, BASE));
        data.put("opt_ins", covers(data, OPTIONAL));
        data.put("non_deduct_ins", covers(data, NON_DEDUCT));
        data.put("customer_info", Map.of("owner_id_no", car == null ? "" : value(car, "owner_id_no")));
        return data;
    }

    private static List<Map<String, String>> covers(JSONObject quote, String[][] covers) {
        List<Map<String, String>> items = new ArrayList<>();
        for (String[] cover : covers) {
            if (quote.getDoubleValue(cover[0] + "_premium") > 0) {
                int amount = cover[2].isEmpty() ? 0 : quote.getIntValue(cover[2]);
                items.add(Map.of("name", cover[1], "desc", amount >= 10000 ? "（" + amount / 10000 + "万）" : "",
                        "premium", String.format("%.2f", quote.getDoubleValue(cover[0] + "_premium"))));
            }
        }
        return items;
    }

    private static JSONObject notOrderedRow(JSONObject car, List<JSONObject> quotes) {
        JSONObject row = customerRow(car, 1);
        String latest = "";
        for (JSONObject quote : quotes) {
            latest = value(quote, "post_time_stamp").compareTo(latest) > 0 ? value(quote, "post_time_stamp") : latest;
        }
        List<JSONObject> round = new ArrayList<>();
        for (JSONObject quote : quotes) {
            if (latest.equals(value(quote, "post_time_stamp"))) {
                round.add(quote);
            }
        }
        row.put("show_time", latest);
        row.put("min_premium", minPremium(round));
        row.put("quote_num", quotes.size());
        // Days left before the commercial cover is due again, from the car's start date.
        String start = either(round.get(0), car, "ins_start_date");
        long days = start.length() >= 10 ? ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(start.substring(0, 10))) : -1;
        row.put("days_remind", days >= 0 ? "距续保" + days + "天" : "");
        return row;
    }

    private static JSONObject customerRow(JSONObject car, int status) {
        JSONObject row = new JSONObject(true);
        row.put("car_id", car.getString("id"));
        for (String key : new String[] {"owner_name", "owner_mobile", "license_no", "car_model_no", "frame_no",
                "engine_no", "reg_date", "owner_id_no"}) {
            row.put(key, value(car, key));
        }
        row.put("status", status);
        return row;
    }

    /** The lowest total of the quotes that priced (a failed company has none). */
    private static double minPremium(List<JSONObject> quotes) {
        double min = 0;
        for (JSONObject quote : quotes) {
            double total = quote.getDoubleValue("total_premium");
            min = total > 0 && (min == 0 || total < min) ? total : min;
        }
        return min;
    }

    /** The user's rows of a table that belong to this car. */
    private static List<JSONObject> rows(String table, String user, JSONObject car) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : store.table(table)) {
            if (belongs(row, user, car)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** A quote or order names its car by car_id, or else by plate and frame number. */
    private static boolean belongs(JSONObject row, String user, JSONObject car) {
        if (!user.equals(row.getString("user_id")) || !user.equals(car.getString("user_id"))) {
            return false;
        }
        if (row.getString("car_id") != null) {
            return row.getString("car_id").equals(car.getString("id"));
        }
        return value(row, "license_no").equals(value(car, "license_no")) && value(row, "frame_no").equals(value(car, "frame_no"));
    }

    private static List<JSONObject> owned(String table, JSONObject customer) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : store.table(table)) {
            if (customer.getString("id").equals(row.getString("customer_id"))) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static List<JSONObject> latestFirst(List<JSONObject> rows) {
        rows.sort(Comparator.comparing((JSONObject row) -> value(row, "update_time")).reversed());
        return rows;
    }

    private static List<JSONObject> concat(List<JSONObject> a, List<JSONObject> b) {
        List<JSONObject> all = new ArrayList<>(a);
        all.addAll(b);
        return all;
    }

    private static String either(JSONObject row, JSONObject car, String key) {
        return value(row, key).isEmpty() ? value(car, key) : value(row, key);
    }

    private static String value(JSONObject row, String key) {
        return row.getString(key) == null ? "" : row.getString(key);
    }
}
