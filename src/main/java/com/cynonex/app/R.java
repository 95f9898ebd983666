package com.cynonex.app;

/** Resource id constants. */
public final class R {
    private R() {}

    public static final class string {
        public static int app_name = 2131361795;
        public static int channel_warn_name = 2131361809;

        public static int tab_home = 2131361930;
        public static int tab_apps = 2131361929;
        public static int tab_settings = 2131361932;
        public static int tab_premium = 2131361931;

        public static int badge_free = 2131361796;
        public static int badge_premium = 2131361797;
        public static int top_title = 2131361942;

        public static int range_12h = 2131361903;
        public static int range_24h = 2131361904;
        public static int range_7d = 2131361905;

        public static int feat_smart_t = 2131361831;
        public static int feat_smart_d = 2131361830;
        public static int feat_report_t = 2131361829;
        public static int feat_report_d = 2131361828;
        public static int feat_apps_t = 2131361823;
        public static int feat_apps_d = 2131361822;
        public static int feat_alarm_t = 2131361821;
        public static int feat_alarm_d = 2131361820;
        public static int feat_history_t = 2131361825;
        public static int feat_history_d = 2131361824;
        public static int feat_noads_t = 2131361827;
        public static int feat_noads_d = 2131361826;

        public static int premium_header = 2131361900;
        public static int premium_tagline = 2131361902;
        public static int premium_join = 2131361901;
        public static int premium_beta = 2131361899;
        public static int version_line = 2131361954;

        public static int battery_saver_button = 2131361798;
        public static int notif_needed_title = 2131361897;
        public static int notif_needed_body = 2131361896;
        public static int notif_allow = 2131361895;
        public static int notif_off_toast = 2131361898;

        public static int verdict_charging = 2131361951;
        public static int verdict_ok = 2131361953;
        public static int verdict_edge = 2131361952;
        public static int verdict_bad = 2131361950;

        public static int drain_rate = 2131361816;
        public static int not_charging = 2131361893;
        public static int charging = 2131361810;
        public static int alarm_title = 2131361793;
        public static int no_alarm = 2131361892;
        public static int today = 2131361938;
        public static int tomorrow = 2131361939;
        public static int day_at = 2131361813;

        public static int usage_empty = 2131361945;
        public static int usage_hint = 2131361948;
        public static int usage_bg = 2131361943;
        public static int usage_fg = 2131361946;
        public static int usage_body = 2131361944;
        public static int usage_go = 2131361947;
        public static int usage_title = 2131361949;

        public static int settings_guard_t = 2131361919;
        public static int settings_guard_d = 2131361918;
        public static int action_saver = 2131361792;
        public static int settings_threshold = 2131361921;
        public static int settings_tests = 2131361920;
        public static int run_now_button = 2131361915;
        public static int run_now_toast = 2131361916;
        public static int test_warn_button = 2131361936;
        public static int test_warn_title = 2131361937;
        public static int test_report_button = 2131361934;
        public static int test_report_title = 2131361935;
        public static int channel_report_name = 2131361807;
        public static int channel_warn_desc = 2131361808;
        public static int channel_report_desc = 2131361806;

        public static int report_title = 2131361912;
        public static int report_verdict_high = 2131361914;
        public static int report_verdict_good = 2131361913;
        public static int report_drop = 2131361910;
        public static int report_charged = 2131361909;
        public static int report_busiest = 2131361908;
        public static int report_empty = 2131361911;

        public static int stop = 2131361926;

        public static int dur_hm = 2131361818;
        public static int dur_m = 2131361819;
        public static int warn_text = 2131361955;
        public static int warn_title = 2131361956;

        private string() {}
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131034118;
        public static int ic_launcher_foreground = 2131034119;
        public static int ic_stat_battery = 2131034120;
        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131296256;
        private mipmap() {}
    }

    public static final class xml {
        public static int locales_config = 2131558400;
        private xml() {}
    }
}
