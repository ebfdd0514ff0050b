package com.garvatro.massivebridge;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static int massive_api_token = 2131558442;
    }
}
