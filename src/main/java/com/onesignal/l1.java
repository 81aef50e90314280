/*
 * Stores a url, JSON payload and callback so that running it later passes them to y.s with the
 * string POST.
 */
package com.onesignal;

import org.json.JSONObject;

class l1 implements Runnable {

    final String b;
    final JSONObject c;
    final o1 d;

    l1(String url, JSONObject payload, o1 callback) {
        this.b = url;
        this.c = payload;
        this.d = callback;
    }

    @Override
    public void run() {
        y.s(this.b, "POST", this.c, this.d, 120 * 1000, null);
    }
}
