/*
 * Abstract base holding a string d, set by the constructor or a(String); subclasses supply a() as
 * JSONObject and b(), while c() returns "POST".
 */
package com.umeng.onlineconfig.a;

import org.json.JSONObject;

public abstract class b_2 {

    protected static String b = "POST";
    protected static String c = "GET";

    protected String d;

    public b_2(String d) {
        this.d = d;
    }

    public abstract JSONObject a();

    public void a(String d) {
        this.d = d;
    }

    public abstract String b();

    protected String c() {
        return b;
    }

    public String d() {
        return d;
    }

}
