package com.xiaomi.passport.snscorelib.internal.entity;

/**
 * Stand-in for the passport SNS library's SNSLoginParameter: the WeChat auth code, app id and open
 * id, and the service id the sign-in is for.
 */
public class SNSLoginParameter {
    public final String code;
    public final String appid;
    public final String openId;
    public final String sid;

    SNSLoginParameter(Builder b) {
        code = b.code;
        appid = b.appid;
        openId = b.openId;
        sid = b.sid;
    }

    public static class Builder {
        String code;
        String appid;
        String openId;
        String sid;

        public Builder code(String code) {
            this.code = code;
            return this;
        }

        public Builder appid(String appid) {
            this.appid = appid;
            return this;
        }

        public Builder openId(String openId) {
            this.openId = openId;
            return this;
        }

        public Builder sid(String sid) {
            this.sid = sid;
            return this;
        }

        public SNSLoginParameter build() {
            return new SNSLoginParameter(this);
        }
    }
}
