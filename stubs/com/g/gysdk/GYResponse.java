/*
 * Stand-in for Getui's one-click login SDK: what a callback is told. token is set on a login.
 */
package com.g.gysdk;

public final class GYResponse {
    private final int code;
    private final String msg;
    private final String token;

    public GYResponse(int code, String msg, String token) {
        this.code = code;
        this.msg = msg;
        this.token = token;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getToken() {
        return token;
    }
}
