/*
 * Answer of the SMS-code login: whether the phone is signed in, and its token.
 */
package com.fenvilio.daydayup.models;

public class LogModel extends ResponseData<LogModel.DataBean> {
    public static class DataBean {
        private boolean login_status;
        private String token;

        public boolean isLogin_status() {
            return login_status;
        }

        public String getToken() {
            return token;
        }

        @Override
        public String toString() {
            return "DataBean{" +
                    "login_status=" + login_status +
                    ", token='" + token + '\'' +
                    '}';
        }
    }
}
