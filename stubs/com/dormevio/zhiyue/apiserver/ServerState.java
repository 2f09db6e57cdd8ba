package com.dormevio.zhiyue.apiserver;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The API server stand-in's in-memory state: accounts and their tokens, uploads, and the seed
 * (seed.json beside this file: pay channels, orders, grabs, the app's clips).
 */
public class ServerState {

    /** One member account. */
    public static class Account {
        public String id;
        public String phone;
        public String name;
        public String password;
        public String avatar;
        public String token;
        public String imToken;
        public boolean anonymous;
        public boolean blocked;
        public int shop;
        public int score;
        /** Bound third-party accounts: vendor tag to open id. */
        public final Map<String, String> vendors = new LinkedHashMap<String, String>();
        /** Days signed in, as yyyy-MM-dd. */
        public final List<String> signDays = new ArrayList<String>();
        public Map<String, Object> contact;
    }

    public final JsonNode seed;
    final AtomicLong ids = new AtomicLong(1000);
    public final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    final Map<String, Account> tokens = new ConcurrentHashMap<String, Account>();
    final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();

    public ServerState(JsonNode seed) {
        this.seed = seed;
    }

    /** A state seeded from seed.json. */
    public static ServerState seeded() throws IOException {
        InputStream in = ServerState.class.getResourceAsStream("seed.json");
        try {
            return new ServerState(ApiServer.MAPPER.readTree(in));
        } finally {
            in.close();
        }
    }

    /** A new unique id. */
    public String newId() {
        return String.valueOf(ids.incrementAndGet());
    }

    public Account accountOfToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** Gives the account a new session token and returns it. */
    public String issueToken(Account account) {
        if (account.token != null) {
            tokens.remove(account.token);
        }
        account.token = "t" + newId() + Long.toHexString(System.nanoTime());
        tokens.put(account.token, account);
        return account.token;
    }

    /** Keeps uploaded bytes and returns their id. */
    public String putUpload(byte[] data) {
        String id = "img" + newId();
        uploads.put(id, data);
        return id;
    }

    public byte[] getUpload(String id) {
        return uploads.get(id);
    }
}
