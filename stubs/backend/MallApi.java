/*
 * Part of the replacement backend (see Backend.java): the shop's orders (pay_status 0 unpaid, 2 cancelled,
 * 3 deleted, 10 paid), coupons (usable or expired/used; new ones are shown once) and payment. Payment has no
 * provider behind it: an org whose billing has no pay function (the seed's default) answers 8003; otherwise a
 * billing stand-in opens a payment whose checkpay status is the org's billing.payResult (2 not paid, the seed's
 * value; 1 pending; 3 paid, which marks the order paid).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

class MallApi {
    static final int UNPAID = 0;
    static final int CANCELLED = 2;
    static final int DELETED = 3;
    static final int PAID = 10;
    static final int REPEAT = 1;
    static final int SOLD_OUT = 2;
    static final int NO_SUCH_ORDER = 4;
    static final int NO_PAY_FUNCTION = 8003;
    static final int PAYMENT_NO_DATA = 2;
    static final int PAYMENT_PAID = 3;

    private final Api api;

    MallApi(Api api) {
        this.api = api;
        api.authed.put("yxt/servlet/mall/order/student/list", (r, u) -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonElement e : api.filter("orders", "userId", Api.id(u))) {
                if (Api.i(e.getAsJsonObject(), "pay_status") != DELETED) {
                    mine.add(e.getAsJsonObject());
                }
            }
            mine.sort((a, b) -> Long.compare(Api.l(b, "date_added"), Api.l(a, "date_added")));
            JsonArray list = new JsonArray();
            for (JsonObject o : mine) {
                list.add(o);
            }
            int size = Api.intParam(r, "pageSize", 10);
            return api.ok(Api.obj("total", list.size(), "list", Api.page(list, Api.intParam(r, "pageStart", 0) * size, size)));
        });
        api.authed.put("yxt/servlet/mall/order/student/delete", (r, u) -> {
            JsonObject o = order(r, u);
            if (o == null || Api.i(o, "pay_status") == UNPAID) {
                return api.forbidden();
            }
            o.addProperty("pay_status", DELETED);
            return api.ok(new JsonObject());
        });
        api.authed.put("yxt/servlet/mall/order/student/cancel", (r, u) -> {
            JsonObject o = order(r, u);
            if (o == null || Api.i(o, "pay_status") != UNPAID) {
                return api.forbidden();
            }
            o.addProperty("pay_status", CANCELLED);
            return api.ok(new JsonObject());
        });
        api.authed.put("coupon/servlet/user/myCoupons", (r, u) -> {
            boolean usable = Api.intParam(r, "type", 1) == 1;
            JsonArray list = new JsonArray();
            for (JsonElement e : api.filter("coupons", "userId", Api.id(u))) {
                if (usable(e.getAsJsonObject()) == usable) {
                    list.add(e);
                }
            }
            return api.ok(list);
        });
        api.authed.put("coupon/servlet/user/myCouponNews", (r, u) -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : api.filter("coupons", "userId", Api.id(u))) {
                JsonObject c = e.getAsJsonObject();
                if (c.has("isNew") && c.get("isNew").getAsBoolean() && usable(c)) {
                    c.addProperty("isNew", false);
                    list.add(c);
                }
            }
            return api.ok(list);
        });
        api.authed.put("briretix_mall/payment.jsp", (r, u) -> {
            JsonObject o = api.find("orders", "order_sn", r.param("orderSn"));
            if (o == null || Api.i(o, "userId") != Api.id(u)) {
                return api.bare(Api.obj("code", NO_SUCH_ORDER));
            }
            if (Api.i(o, "pay_status") == PAID) {
                return api.bare(Api.obj("code", REPEAT));
            }
            JsonObject product = api.find("products", "id", Api.i(o, "productId"));
            if (product != null && Api.i(product, "stock") <= 0) {
                return api.bare(Api.obj("code", SOLD_OUT));
            }
            JsonObject org = api.find("orgs", "id", Api.i(u, "org_id"));
            String provider = r.param("provider");
            if (!org.getAsJsonObject("billing").get("payFunction").getAsBoolean()
                    || !Api.contains(org.getAsJsonObject("settings").getAsJsonArray("payProvider"), provider)) {
                return api.bare(Api.obj("code", NO_PAY_FUNCTION));
            }
            String requestId = UUID.randomUUID().toString().replace("-", "");
            api.table("payments").add(Api.obj("requestid", requestId, "orderSn", Api.s(o, "order_sn"), "userId", Api.id(u),
                    "provider", provider, "status", Api.i(org.getAsJsonObject("billing"), "payResult"), "time", Api.now()));
            JsonArray mweb = new JsonArray();
            mweb.add(Api.url(r, "briretix_mall/pay/mweb.html?requestid=" + requestId));
            JsonObject action = "WEIXIN".equals(provider) ? Api.obj("mweb_url", mweb)
                    : Api.obj("orderSn", Api.s(o, "order_sn"), "amount", Api.i(o, "order_amount"), "requestid", requestId);
            return api.bare(Api.obj("code", 0, "requestid", requestId, "action", action.toString()));
        });
        api.authed.put("briretix_mall/pay/checkpay.do", (r, u) -> {
            JsonObject p = api.find("payments", "requestid", r.param("requestid"));
            if (p == null || Api.i(p, "userId") != Api.id(u)) {
                return api.bare(Api.obj("code", 0, "status", PAYMENT_NO_DATA));
            }
            if (Api.i(p, "status") == PAYMENT_PAID) {
                api.find("orders", "order_sn", Api.s(p, "orderSn")).addProperty("pay_status", PAID);
            }
            return api.bare(Api.obj("code", 0, "status", Api.i(p, "status")));
        });
    }

    private JsonObject order(Backend.Request r, JsonObject u) {
        JsonObject o = api.find("orders", "order_sn", r.param("orderSn"));
        return o != null && Api.i(o, "userId") == Api.id(u) ? o : null;
    }

    private static boolean usable(JsonObject c) {
        return !(c.has("used") && c.get("used").getAsBoolean()) && Api.l(c, "activeEnd") >= Api.now();
    }
}
