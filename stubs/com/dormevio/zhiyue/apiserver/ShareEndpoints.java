package com.dormevio.zhiyue.apiserver;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The API server stand-in's share and view calls: shares recorded with the score they earn, and
 * article view counts.
 */
public class ShareEndpoints {

    /** Score a share earns. */
    static final int SHARE_SCORE = 5;

    /** One recorded share. */
    public static class Share {
        public String userId;
        public String id;
        public String target;
        public String text;
        public int type;
    }

    public static final List<Share> shares = new CopyOnWriteArrayList<Share>();
    /** Article id to the number of views reported. */
    public static final Map<String, Integer> views = new ConcurrentHashMap<String, Integer>();

    static void register(ApiServer server, ServerState state) {
        server.on("share/score", request -> {
            ServerState.Account account = request.account();
            if (account == null) {
                return ApiServer.message(1, "not signed in");
            }
            Share share = new Share();
            share.userId = account.id;
            share.id = request.text("id");
            share.target = request.text("target");
            share.text = request.text("text");
            share.type = request.number("type");
            shares.add(share);
            account.score += SHARE_SCORE;
            ObjectNode answer = ApiServer.message(0, "ok");
            answer.put("score", account.score);
            return answer;
        });
        server.on("article/view", request -> {
            views.merge(request.text("articleId"), 1, Integer::sum);
            return ApiServer.message(0, "ok");
        });
    }
}
