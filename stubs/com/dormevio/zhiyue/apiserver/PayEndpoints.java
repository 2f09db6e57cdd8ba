/*
 * Answers the pay calls from seed data and the shared ISSUED and PAID maps. params finds the order
 * or grab and the channel, builds Alipay-style pairs for channel "101" or WeChat Pay-style pairs
 * otherwise, and records the channel in ISSUED. result confirms only when the channel matches
 * ISSUED and the key is not yet in PAID, then records it there, so a repeated result answers code
 * 1.
 */
package com.dormevio.zhiyue.apiserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.FileNotFoundException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The pay calls: the pay channels (seed "payChannels"), signed pay parameters built from a seed
 * order or grab and the channel, pay results (confirmed only for parameters issued, once per
 * order or grab) and the statistics the app sends.
 */
public class PayEndpoints {

    /** The statistics records received, in order. */
    public static final List<JsonNode> STATISTICS = new CopyOnWriteArrayList<JsonNode>();
    /** "orders/ID" or "grabs/ID" to the channel its parameters were issued for. */
    static final Map<String, String> ISSUED = new ConcurrentHashMap<String, String>();
    /** "orders/ID" or "grabs/ID" paid, to the channel. */
    static final Map<String, String> PAID = new ConcurrentHashMap<String, String>();

    static void register(ApiServer server, ServerState state) {
        server.on("pay/channels", request -> state.seed.get("payChannels"));
        server.on("pay/order/params", request -> params(state, "orders", request.text("orderId"), request));
        server.on("pay/grab/params", request -> params(state, "grabs", request.text("grabId"), request));
        server.on("pay/order/result", request -> result(state, "orders", request.text("orderId"), request));
        server.on("pay/grab/result", request -> {
            ObjectNode answer = result(state, "grabs", request.text("grabId"), request);
            if (answer.get("code").asInt() <= 1) {
                answer.set("data", find(state, "grabs", request.text("grabId")));
            }
            return answer;
        });
        server.on("statistics", request -> {
            STATISTICS.add(request.body);
            return ApiServer.message(0, "ok");
        });
    }

    /** The seed order or grab with this id; an unknown one is an error. */
    static JsonNode find(ServerState state, String kind, String id) throws FileNotFoundException {
        for (JsonNode item : state.seed.get(kind)) {
            if (item.get("id").asText().equals(id)) {
                return item;
            }
        }
        throw new FileNotFoundException(kind + "/" + id);
    }

    static ObjectNode params(ServerState state, String kind, String id, ApiServer.Request request)
            throws FileNotFoundException {
        JsonNode item = find(state, kind, id);
        String channel = request.text("channel");
        JsonNode merchant = null;
        for (JsonNode c : state.seed.get("payChannels")) {
            if (c.get("id").asText().equals(channel)) {
                merchant = c;
            }
        }
        if (PAID.containsKey(kind + "/" + id)) {
            return ApiServer.message(2, "已经支付过了");
        }
        if (merchant == null) {
            return ApiServer.message(3, "不支持的支付方式");
        }
        float price = item.has("total") ? (float) item.get("total").asDouble()
                : (item.get("fee").asInt() + item.get("amount").asInt()) / 100f;
        String trade = id + "-" + state.newId();
        ObjectNode answer = ApiServer.message(0, "ok");
        ArrayNode list = answer.putArray("queryParams");
        StringBuilder signed = new StringBuilder();
        String[] pairs = "101".equals(channel)
                ? new String[] {"partner", merchant.get("partner").asText(), "seller_id",
                        merchant.get("partner").asText(), "out_trade_no", trade, "subject",
                        item.get("title").asText(), "total_fee", String.format("%.2f", price), "service",
                        "mobile.securitypay.pay"}
                : new String[] {"appid", merchant.get("appId").asText(), "partnerid",
                        merchant.get("partner").asText(), "prepayid", "wx" + trade, "package", "Sign=WXPay",
                        "noncestr", Long.toHexString(System.nanoTime()), "timestamp",
                        String.valueOf(System.currentTimeMillis() / 1000)};
        for (int i = 0; i < pairs.length; i += 2) {
            list.addObject().put("k", pairs[i]).put("v", pairs[i + 1]);
            signed.append(pairs[i]).append('=').append(pairs[i + 1]).append('&');
        }
        // Alipay and WeChat Pay expect a signature made with the merchant's key. Here the sign is
        // only the hex String.hashCode of the joined pairs.
        list.addObject().put("k", "sign").put("v", Integer.toHexString(signed.toString().hashCode()));
        ISSUED.put(kind + "/" + id, channel);
        return answer;
    }

    static ObjectNode result(ServerState state, String kind, String id, ApiServer.Request request)
            throws FileNotFoundException {
        find(state, kind, id);
        String key = kind + "/" + id;
        if (PAID.containsKey(key)) {
            return ApiServer.message(1, "已经支付过了");
        }
        if (!request.text("channel").equals(ISSUED.get(key))) {
            return ApiServer.message(4, "没有这笔支付");
        }
        PAID.put(key, request.text("channel"));
        return ApiServer.message(0, "支付成功");
    }
}
