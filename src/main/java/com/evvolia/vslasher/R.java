package com.evvolia.vslasher;

public final class R {
    private R() {
    }

    public static final class mipmap {
        public static int ic_launcher = 2131427328;
        private mipmap() { }
    }

    public static final class string {
        public static int app_name = 2131558405;
        public static int app_id = 2131558404;
        public static int default_web_client_id = 2131558433;
        public static int facebook_app_id = 2131558435;
        public static int fb_login_protocol_scheme = 2131558439;
        public static int firebase_database_url = 2131558440;
        public static int gcm_defaultSenderId = 2131558441;
        public static int google_api_key = 2131558442;
        public static int google_app_id = 2131558443;
        public static int google_crash_reporting_api_key = 2131558444;
        public static int google_storage_bucket = 2131558445;
        public static int project_id = 2131558456;

        private string() { }
    }

    public static final class xml {
        public static int network_security_config = 2131755010;

        private xml() { }
    }
}
