package com.dormevio.zhiyue.apiserver;

/**
 * Part of the API server stand-in: the navigation menu's per-clip counts (seed.json "clipCounts").
 * The clips themselves reach the app in the user answer's "navi" (MemberEndpoints).
 */
class NavEndpoints {

    static void register(ApiServer server, ServerState state) {
        server.on("nav/counts", request -> state.seed.get("clipCounts"));
    }
}
