// Backend stand-in: the Q&A board's question list (the questions and answers themselves are posted from its web pages).
package com.dorralia.server;

import static com.dorralia.server.Backend.on;
import static com.dorralia.server.Backend.store;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class QA {
    // The tag codes the list is filtered by, as the board names them in post_tags.
    private static final String[] TAGS = {"理赔", "投保", "车险", "寿险"};

    static void register() {
        on("/yiiapp/qa/query-posts", call -> {
            call.session();
            List<JSONObject> posts = new ArrayList<>();
            for (JSONObject post : store.table("qa_posts")) {
                if (matches(call.param("is_solved"), String.valueOf(post.getIntValue("solve_flag")))
                        && matches(call.param("province"), post.getString("province"))
                        && matches(call.param("city"), post.getString("city"))
                        && hasTag(call.param("tags"), post.getString("post_tags"))) {
                    posts.add(post);
                }
            }
            // By time (newest first), "2" by views (hot), "3" by the points offered (reward).
            String order = call.param("order_by");
            Comparator<JSONObject> by = order.equals("2") ? Comparator.comparingInt(p -> p.getIntValue("view_num"))
                    : order.equals("3") ? Comparator.comparingInt(p -> p.getIntValue("integration"))
                    : Comparator.comparing(p -> p.getString("post_time"));
            posts.sort(by.reversed());
            return call.page(posts);
        });
    }

    private static boolean matches(String wanted, String value) {
        return wanted.isEmpty() || wanted.equals(value);
    }

    /** True when no tag is asked for or the post carries one of the asked tag codes ("0,2"). */
    private static boolean hasTag(String codes, String postTags) {
        if (codes.isEmpty()) {
            return true;
        }
        for (String code : codes.split(",")) {
            int i = Integer.parseInt(code.trim());
            if (i >= 0 && i < TAGS.length && ("," + postTags + ",").contains("," + TAGS[i] + ",")) {
                return true;
            }
        }
        return false;
    }
}
