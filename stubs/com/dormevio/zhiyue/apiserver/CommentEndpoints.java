/*
 * Registers two handlers that both vet the caller with refusal, build the node with newComment and
 * append it with store to the COMMENTS list of its articleId. The floor number is set under that
 * list's lock, and comments copies the list under the same lock, so a reader never sees a
 * half-made append.
 */
package com.dormevio.zhiyue.apiserver;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The API server stand-in's comment calls: text comments (with picture ids) and voice comments,
 * kept per article, each on the next floor. Only a signed-in user who is not blocked may comment.
 */
public class CommentEndpoints {

    static final Map<String, List<ObjectNode>> COMMENTS = new ConcurrentHashMap<String, List<ObjectNode>>();

    static void register(ApiServer server, ServerState state) {
        server.on("comment/article", request -> {
            ObjectNode refusal = refusal(request.account());
            if (refusal != null) {
                return refusal;
            }
            String imageText = request.text("imageText");
            ObjectNode comment = newComment(request, state, 0);
            ArrayNode images = comment.putArray("images");
            for (String id : imageText == null || imageText.isEmpty() ? new String[0] : imageText.split(";")) {
                images.add(id);
            }
            store(request, comment);
            return ApiServer.message(0, "评论成功");
        });
        server.on("comment/audio", request -> {
            ObjectNode refusal = refusal(request.account());
            if (refusal != null) {
                return refusal;
            }
            byte[] audio = Base64.getDecoder().decode(request.text("audio"));
            ObjectNode comment = newComment(request, state, 1);
            comment.put("audioId", state.putUpload(audio));
            comment.put("second", Long.parseLong(request.text("duration")));
            store(request, comment);
            ObjectNode answer = ApiServer.message(0, "评论成功");
            answer.set("comment", comment);
            return answer;
        });
    }

    /** The comments kept for an article, in floor order. */
    public static List<ObjectNode> comments(String articleId) {
        List<ObjectNode> list = COMMENTS.get(articleId);
        if (list == null) {
            return new ArrayList<ObjectNode>();
        }
        synchronized (list) {
            return new ArrayList<ObjectNode>(list);
        }
    }

    private static ObjectNode refusal(ServerState.Account account) {
        if (account == null || account.anonymous) {
            return ApiServer.message(1, "请先登录");
        }
        return account.blocked ? ApiServer.message(2, "你已被禁言") : null;
    }

    private static ObjectNode newComment(ApiServer.Request request, ServerState state, int type) {
        ServerState.Account account = request.account();
        ObjectNode comment = JsonNodeFactory.instance.objectNode();
        comment.put("id", state.newId());
        comment.put("creater", account.id);
        comment.put("userName", account.name);
        comment.put("text", request.text("text") == null ? "" : request.text("text"));
        comment.put("type", type);
        comment.put("createTime", System.currentTimeMillis());
        comment.put("replyTo", request.text("commentId"));
        comment.put("commentType", request.text("commentType"));
        return comment;
    }

    /** Keeps a whole comment under its article, on the next floor. */
    private static void store(ApiServer.Request request, ObjectNode comment) {
        List<ObjectNode> list = COMMENTS.computeIfAbsent(request.text("articleId"),
                id -> new ArrayList<ObjectNode>());
        synchronized (list) {
            comment.put("floor", String.valueOf(list.size() + 1));
            list.add(comment);
        }
    }

}
