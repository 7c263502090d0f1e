// The backend stand-in's in-memory store: named tables of JSON rows, seeded from seed.json with
// what only the operator enters, plus the sessions by id.
package com.dorralia.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {
    // Idle time after which a session expires (answered with -1000).
    public static long sessionTtl = 7L * 24 * 3600 * 1000;

    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private final Map<String, JSONObject> sessions = new HashMap<>();
    private int lastId = 10000;

    Store() {
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            JSONObject seed = JSON.parseObject(new String(in.readAllBytes(), "UTF-8"), Feature.AllowComment);
            for (String name : seed.keySet()) {
                table(name).addAll(seed.getJSONArray(name).toJavaList(JSONObject.class));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public synchronized JSONObject find(String table, String key, Object value) {
        for (JSONObject row : table(table)) {
            if (value != null && value.toString().equals(row.getString(key))) {
                return row;
            }
        }
        return null;
    }

    public synchronized String nextId() {
        return String.valueOf(++lastId);
    }

    synchronized JSONObject newSession() {
        JSONObject session = new JSONObject();
        session.put("id", UUID.randomUUID().toString().replace("-", ""));
        session.put("seen", System.currentTimeMillis());
        sessions.put(session.getString("id"), session);
        return session;
    }

    /** The session with this id, or null when there is none or it has been idle too long. */
    synchronized JSONObject session(String id) {
        JSONObject session = sessions.get(id);
        long now = System.currentTimeMillis();
        if (session != null && now - session.getLongValue("seen") > sessionTtl) {
            sessions.remove(id);
            return null;
        }
        if (session != null) {
            session.put("seen", now);
        }
        return session;
    }

    synchronized void drop(JSONObject session) {
        sessions.remove(session.getString("id"));
    }
}
