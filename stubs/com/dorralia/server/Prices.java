// Backend stand-in: cars (looked up in the seed's vehicle register), car models, start dates, quotes
// per company from the seed's companies, orders and their pay parameters, insurers' services and
// sites, and share links.
package com.dorralia.server;

import static com.dorralia.server.Backend.on;
import static com.dorralia.server.Backend.store;

import com.alibaba.fastjson.JSONObject;
import com.dorralia.server.Backend.Call;
import com.dorralia.server.Backend.Refusal;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class Prices {
    // Quote rounds a visitor may start before signing in (return_code 1102 after that).
    static final int VISITOR_ROUNDS = 3;
    // A quote can be ordered within this many hours (return_code 1002 after that).
    static final int QUOTE_HOURS = 24;
    static final String WEB = "https://www.insureapp.example/";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    // Car fields the app sends, as upt_car.php and add_car.php take them.
    static final String[] CAR_KEYS = {"license_no", "owner_name", "car_model_no", "engine_no", "frame_no", "province",
            "city", "ins_start_date", "force_start_date", "owner_id_no", "is_special_car", "special_car_date", "reg_date",
            "price", "tax_price", "selected_car_model_detail"};
    // The solution the quote request sends, each an amount or a 0/1 choice.
    static final String[] SOLUTION_KEYS = {"car_broken", "car_burn", "car_rob", "wade_water", "third_party", "driver_seat",
            "passenger_seat", "glass_broken", "scratch", "specify_repair_factory", "non_deduct_car_broken",
            "non_deduct_car_rob", "non_deduct_driver_seat", "non_deduct_passenger_seat", "non_deduct_third_party"};

    static void register() {
        on("/php2/car/record_common_carinfo.php", call -> {
            String plate = call.need("license_no").toUpperCase();
            JSONObject car = car(call, plate, "");
            if (car != null) {
                return Map.of("existed", 1, "id", car.getString("id"), "real_ins_start_date", startDate(car));
            }
            JSONObject vehicle = store.find("vehicles", "license_no", plate);
            if (vehicle == null) {
                throw new Refusal(-1, "未查询到该车辆");
            }
            JSONObject data = Accounts.pick(vehicle, "source", "frame_no", "car_model_no", "engine_no", "reg_date",
                    "is_special_car", "special_car_date");
            data.put("existed", 0);
            data.put("owner_name_matched", vehicle.getString("owner_name").equals(call.param("owner_name").trim()) ? 1 : 0);
            data.put("real_ins_start_date", startDate(vehicle));
            return data;
        });
        on("/php2/car/add_car.php", call -> {
            call.need("owner_name");
            String plate = call.param("license_no").toUpperCase();
            if (plate.isEmpty() && call.param("frame_no").isEmpty()) {
                throw new Refusal(Backend.BAD_PARAM, "车牌号和车架号不能都为空");
            }
            JSONObject car = car(call, plate, call.param("frame_no"));
            if (car == null) {
                car = new JSONObject(true);
                car.put("id", store.nextId());
                car.put("user_id", owner(call));
                car.put("create_time", LocalDateTime.now().format(TIME));
                // The register's details of a car whose owner matches fill what the form left out.
                JSONObject vehicle = plate.isEmpty() ? null : store.find("vehicles", "license_no", plate);
                if (vehicle != null && vehicle.getString("owner_name").equals(call.param("owner_name"))) {
                    car.putAll(Accounts.pick(vehicle, "frame_no", "car_model_no", "engine_no", "reg_date"));
                }
                store.table("cars").add(car);
            }
            update(call, car);
            car.put("license_no", plate);
            return Map.of("last_insert_id", car.getString("id"));
        });
        on("/php2/car/upt_car.php", call -> {
            update(call, ownCar(call));
            return null;
        });
        on("/php2/car/get_car_model_list.php", call -> {
            JSONObject car = car(call, call.param("license_no").toUpperCase(), call.param("frame_no"));
            if (car == null) {
                throw new Refusal(Backend.BAD_PARAM, "车辆不存在");
            }
            String model = value(car, "car_model_no").toUpperCase().replace(" ", "");
            List<JSONObject> models = new ArrayList<>();
            for (JSONObject row : store.table("car_models")) {
                if (!model.isEmpty() && model.startsWith(row.getString("model_no"))) {
                    models.add(row);
                }
            }
            if (models.isEmpty()) {
                throw new Refusal(Backend.BAD_PARAM, "未找到匹配的车型");
            }
            return models;
        });
        on("/php2/ins/get_real_ins_start_date.php", call -> {
            String date = startDate(ownCar(call));
            return Map.of("ins_start_date", date, "force_start_date", date);
        });
        on("/php2/ins/get_price_configuration.php", call -> {
            JSONObject car = ownCar(call);
            JSONObject session = call.session();
            if (session.getString("user_id") == null) {
                if (session.getIntValue("quote_rounds") >= VISITOR_ROUNDS) {
                    throw new Refusal(1102, "游客报价次数已用完，请登录后继续报价");
                }
                session.put("quote_rounds", session.getIntValue("quote_rounds") + 1);
            }
            List<Map<String, Object>> companies = new ArrayList<>();
            List<Map<String, Object>> embedded = new ArrayList<>();
            boolean refund = false;
            for (JSONObject company : store.table("companies")) {
                if (company.getString("embed_url") != null) {
                    embedded.add(Map.of("company", company.getString("company"), "url", company.getString("embed_url"),
                            "refund_rate", value(company, "refund_rate")));
                    continue;
                }
                boolean open = company.getIntValue("online") == 1 && (company.getJSONArray("cities") == null
                        || company.getJSONArray("cities").contains(call.param("city")));
                companies.add(Map.of("company", company.getString("company"), "is_open", open ? 1 : 0,
                        "force_only", company.getIntValue("force_only"), "biz_only", 0));
                refund |= company.getDoubleValue("refund") > 0;
            }
            car.put("province", call.param("province"));
            car.put("city", call.param("city"));
            return Map.of("show_refund", refund ? 1 : 0, "embed", embedded, "ins_companies", companies);
        });
        on("/php2/ins/record_price_info.php", Prices::quote);
        on("/php2/order/check_order_ins_start_date.php", call -> {
            JSONObject quote = quote(call, call.need("insurance_company"), call.param("post_time_stamp"));
            if (quote == null || LocalDateTime.parse(quote.getString("post_time_stamp"), TIME)
                    .plusHours(QUOTE_HOURS).isBefore(LocalDateTime.now())) {
                throw new Refusal(1002, "报价已过期，请重新报价");
            }
            String real = startDate(store.find("cars", "id", quote.getString("car_id")));
            String chosen = value(quote, quote.getIntValue("force_only") == 1 ? "force_start_date" : "ins_start_date");
            if (!chosen.equals(real)) {
                Refusal refusal = new Refusal(1001, "起保日期与保险公司要求的不一致");
                refusal.data = Map.of("real_ins_start_date", real);
                throw refusal;
            }
            return null;
        });
        // The order page (a web page of the backend): opening it with a quote makes the order.
        on("/uniinitorder.html", call -> {
            JSONObject quote = quote(call, call.need("insurance_company"), call.need("post_time_stamp"));
            if (quote == null || quote.getDoubleValue("total_premium") <= 0) {
                throw new Refusal(1002, "报价已过期，请重新报价");
            }
            for (JSONObject order : store.table("orders")) {
                if (order.getString("quote_id").equals(quote.getString("id")) && order.getIntValue("paid") == 0) {
                    return Accounts.pick(order, "order_id", "total_premium");
                }
            }
            JSONObject order = Accounts.pick(quote, "user_id", "car_id", "license_no", "frame_no", "insurance_company",
                    "post_time_stamp", "total_premium", "ins_start_date", "force_start_date");
            order.put("order_id", store.nextId());
            order.put("quote_id", quote.getString("id"));
            order.put("paid", 0);
            order.put("update_time", LocalDateTime.now().format(TIME));
            store.table("orders").add(order);
            return Accounts.pick(order, "order_id", "total_premium");
        });
        on("/php/pay/yonganwechatpay/androidios_wechatpay_call.php", call -> {
            JSONObject order = unpaidOrder(call);
            Map<String, Object> pay = new LinkedHashMap<>();
            // The app id, partner id and signing key are fixed literal values in this stub, so the
            // parameters it returns are signed with that literal key and not with a real
            // merchant's key.
            pay.put("appid", "YOUR_WECHAT_APP_ID");
            pay.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            pay.put("package", "Sign=WXPay");
            pay.put("partnerid", "YOUR_WECHAT_PARTNER_ID");
            // WeChat Pay's app payment expects a prepay id that its own order call has issued;
            // this stub makes one locally from the order id and the clock and never contacts
            // WeChat Pay.
            pay.put("prepayid", "wx" + order.getString("order_id") + System.currentTimeMillis());
            pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            StringBuilder signed = new StringBuilder();
            pay.forEach((key, value) -> signed.append(key).append('=').append(value).append('&'));
            pay.put("sign", md5(signed + "key=YOUR_WECHAT_PAY_KEY").toUpperCase());
            return pay;
        });
        on("/php2/pay/ali/call_by_app.php", call -> {
            JSONObject order = unpaidOrder(call);
            JSONObject company = store.find("companies", "company", order.getString("insurance_company"));
            return Map.of("order_id", order.getString("order_id"), "notify_url", WEB + "php2/pay/ali/notify.php",
                    "subject", value(company, "name") + "车险", "body", value(order, "license_no") + value(order, "frame_no"),
                    "price", String.format("%.2f", order.getDoubleValue("total_premium")));
        });
        on("/php2/ins_service/get_ins_service.php", call -> page(call, rows("ins_services", call, false)));
        on("/php2/ins_service/get_ins_service_network.php", call -> page(call, rows("ins_sites", call, true)));
        // A share link: the page the app names (relative to the web host), marked with the sharer.
        on("/yiiapp/system/get-share-url", call -> {
            String redirect = call.need("redirect_url");
            String url = (redirect.startsWith("http") ? redirect : WEB + redirect)
                    + (redirect.contains("?") ? "&" : "?") + "share_user=" + owner(call);
            JSONObject user = store.find("users", "user_id", call.session().getString("user_id"));
            return Map.of("url", url, "real_name", user == null ? "" : value(user, "realname"));
        });
        on("/php2/life_ins/get_share_identify.php", call -> {
            JSONObject user = call.user();
            if (user.getString("share_identify") == null) {
                user.put("share_identify", md5(user.getString("user_id") + UUID.randomUUID()).substring(0, 12));
            }
            return user.getString("share_identify");
        });
    }

    /** One company's quote for the car: premiums from the car's value and the solution, times the company's rate. */
    private static Object quote(Call call) {
        String code = call.need("insurance_company");
        JSONObject company = store.find("companies", "company", code);
        JSONObject car = car(call, call.param("license_no").toUpperCase(), call.param("frame_no"));
        if (car == null) {
            throw new Refusal(Backend.BAD_PARAM, "车辆不存在");
        }
        if (company == null || company.getIntValue("online") != 1) {
            throw new Refusal(Backend.BAD_PARAM, "该保险公司暂未开通报价");
        }
        boolean forceOnly = call.param("force_only").equals("1");
        double value = car.getDoubleValue("price") * 10000;
        if (!forceOnly && value <= 0) {
            throw new Refusal(Backend.BAD_PARAM, "请先填写车辆价格");
        }
        if (company.containsKey("max_price") && value > company.getDoubleValue("max_price") * 10000) {
            throw new Refusal(Backend.DENIED, "车辆价值超出该公司承保范围");
        }
        Map<String, Double> s = new LinkedHashMap<>();
        for (String key : SOLUTION_KEYS) {
            s.put(key, forceOnly ? 0 : Double.parseDouble(call.param(key).isEmpty() ? "0" : call.param(key)));
        }
        double rate = company.getDoubleValue("rate");
        Map<String, Double> p = new LinkedHashMap<>();
        p.put("car_broken", s.get("car_broken") > 0 ? 500 + value * 0.012 : 0);
        p.put("third_party", s.get("third_party") > 0 ? 400 + s.get("third_party") * 0.003 : 0);
        p.put("driver_seat", s.get("driver_seat") * 0.004);
        p.put("passenger_seat", s.get("passenger_seat") * 0.0025 * 4);
        p.put("car_rob", s.get("car_rob") > 0 ? 120 + value * 0.004 : 0);
        p.put("glass_broken", value * (s.get("glass_broken") == 1 ? 0.0015 : s.get("glass_broken") == 2 ? 0.0025 : 0));
        p.put("wade_water", s.get("wade_water") > 0 ? p.get("car_broken") * 0.05 : 0);
        p.put("scratch", s.get("scratch") * 0.2);
        p.put("car_burn", s.get("car_burn") > 0 ? value * 0.0012 : 0);
        p.put("specify_repair_factory", s.get("specify_repair_factory") > 0 ? p.get("car_broken") * 0.1 : 0);
        p.put("non_deduct_car_broken", s.get("non_deduct_car_broken") > 0 ? p.get("car_broken") * 0.15 : 0);
        p.put("non_deduct_third_party", s.get("non_deduct_third_party") > 0 ? p.get("third_party") * 0.15 : 0);
        p.put("non_deduct_driver_passenger", (s.get("non_deduct_driver_seat") > 0 ? p.get("driver_seat") * 0.15 : 0)
                + (s.get("non_deduct_passenger_seat") > 0 ? p.get("passenger_seat") * 0.15 : 0));
        p.put("non_deduct_car_rob", s.get("non_deduct_car_rob") > 0 ? p.get("car_rob") * 0.2 : 0);
        double biz = 0;
        double sdew = 0;
        JSONObject quote = new JSONObject(true);
        for (Map.Entry<String, Double> premium : p.entrySet()) {
            double amount = premium.getValue() * rate;
            biz += amount;
            sdew += premium.getKey().startsWith("non_deduct") ? amount : 0;
            quote.put(premium.getKey() + "_premium", money(amount));
        }
        // The compulsory cover and the vehicle tax are fixed by law, the same at every company.
        double force = 950;
        double tax = 300;
        quote.put("non_deduct_total_premium", money(sdew));
        quote.put("biz_total_premium", money(biz));
        quote.put("force_premium", money(force));
        quote.put("tax_premium", money(tax));
        quote.put("force_total_premium", money(force + tax));
        quote.put("total_premium", money(biz + force + tax));
        quote.put("expected_refund", company.getDoubleValue("refund") > 0 ? money(biz * company.getDoubleValue("refund") / 100) : "");
        quote.put("can_pay", company.getIntValue("pay"));
        quote.put("force_only", forceOnly ? 1 : 0);
        quote.put("province", value(car, "province"));
        quote.put("city", value(car, "city"));
        JSONObject row = new JSONObject(true);
        row.putAll(quote);
        s.forEach((key, amount) -> row.put(key, amount.intValue()));
        row.put("id", store.nextId());
        row.put("user_id", car.getString("user_id"));
        row.put("car_id", car.getString("id"));
        row.put("license_no", value(car, "license_no"));
        row.put("frame_no", value(car, "frame_no"));
        row.put("insurance_company", code);
        row.put("post_time_stamp", call.need("post_time_stamp"));
        row.put("ins_start_date", value(car, "ins_start_date"));
        row.put("force_start_date", value(car, "force_start_date"));
        store.table("quotes").add(row);
        return quote;
    }

    /** The day the car's next cover starts: its registration anniversary, at the earliest tomorrow. */
    static String startDate(JSONObject car) {
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        if (car == null || value(car, "reg_date").length() < 10) {
            return tomorrow.toString();
        }
        LocalDate registered = LocalDate.parse(value(car, "reg_date").substring(0, 10));
        LocalDate date = registered.withYear(tomorrow.getYear());
        return (date.isBefore(tomorrow) ? date.plusYears(1) : date).toString();
    }

    /** Writes the car fields the request names with a value; empty ones keep what the car holds. */
    private static void update(Call call, JSONObject car) {
        for (String key : CAR_KEYS) {
            if (!call.param(key).isEmpty()) {
                car.put(key, call.param(key));
            }
        }
        for (String key : new String[] {"price", "tax_price"}) {
            if (car.containsKey(key) && !car.getString(key).matches("\\d+(\\.\\d+)?")) {
                throw new Refusal(Backend.BAD_PARAM, "车辆价格不正确");
            }
        }
        car.put("update_time", LocalDateTime.now().format(TIME));
    }

    /** The caller's own key: the signed-in user, or the visitor's session. */
    static String owner(Call call) {
        JSONObject session = call.session();
        return session.getString("user_id") != null ? session.getString("user_id") : "visitor:" + session.getString("id");
    }

    /** The caller's car with this plate, or with this frame number when the plate is empty. */
    private static JSONObject car(Call call, String plate, String frame) {
        String owner = owner(call);
        for (JSONObject car : store.table("cars")) {
            if (owner.equals(car.getString("user_id")) && (plate.isEmpty() ? !frame.isEmpty()
                    && frame.equalsIgnoreCase(value(car, "frame_no")) : plate.equals(value(car, "license_no")))) {
                return car;
            }
        }
        return null;
    }

    private static JSONObject ownCar(Call call) {
        JSONObject car = store.find("cars", "id", call.need("id"));
        if (car == null || !owner(call).equals(car.getString("user_id"))) {
            throw new Refusal(Backend.BAD_PARAM, "车辆不存在");
        }
        return car;
    }

    /** The caller's quote of this company and round, for the car named by plate or frame number. */
    private static JSONObject quote(Call call, String company, String time) {
        JSONObject car = car(call, call.param("license_no").toUpperCase(), call.param("frame_no"));
        for (JSONObject quote : store.table("quotes")) {
            if (car != null && car.getString("id").equals(quote.getString("car_id"))
                    && company.equals(quote.getString("insurance_company")) && time.equals(quote.getString("post_time_stamp"))) {
                return quote;
            }
        }
        return null;
    }

    private static JSONObject unpaidOrder(Call call) {
        JSONObject order = store.find("orders", "order_id", call.need("order_id"));
        if (order == null || !owner(call).equals(order.getString("user_id"))) {
            throw new Refusal(Backend.BAD_PARAM, "订单不存在");
        }
        if (order.getIntValue("paid") == 1) {
            throw new Refusal(Backend.DENIED, "订单已支付");
        }
        return order;
    }

    /** A company's rows of a table, sites only those of the province and city asked for. */
    private static List<JSONObject> rows(String table, Call call, boolean local) {
        call.session();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : store.table(table)) {
            if (row.getString("company").equals(call.need("insurance_company")) && (!local
                    || row.getString("province").equals(call.param("province")) && row.getString("city").equals(call.param("city")))) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static List<JSONObject> page(Call call, List<JSONObject> rows) {
        int index = call.param("index").isEmpty() ? 0 : Integer.parseInt(call.param("index"));
        int limit = call.param("limit").isEmpty() ? rows.size() : Integer.parseInt(call.param("limit"));
        return rows.subList(Math.min(index, rows.size()), Math.min(index + limit, rows.size()));
    }

    private static String money(double amount) {
        return String.format("%.2f", amount);
    }

    private static String value(JSONObject row, String key) {
        return row == null || row.getString(key) == null ? "" : row.getString(key);
    }

    static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
