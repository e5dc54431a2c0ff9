package com.zalvinia.webapp;

public final class R {
    private R() {
    }

    public static final class array {
        private array() {}

        public static int INTERNAL_HOSTS = 2130903040;
    }

    public static final class bool {
        private bool() {}

        public static int is_light_status_bar = 2131034114;
    }

    public static final class color {
        private color() {}

        public static int background = 2131099677;
        public static int black = 2131099682;
        public static int darkGray = 2131099704;
        public static int ic_launcher_background = 2131099715;
        public static int orange = 2131099730;
        public static int warmGray = 2131099753;
        public static int white = 2131099754;
    }

    public static final class drawable {
        private drawable() {}

        public static int grilltimer_logo = 2131230830;
        public static int ic_launcher_foreground = 2131230837;
        public static int logo = 2131230839;
        public static int notification_icon = 2131230847;
        public static int notification_icon_mono = 2131230849;
        public static int splash = 2131230854;
        public static int splash_background = 2131230855;
    }

    public static final class id {
        private id() {}

        public static int activity_main_webview = 2131296314;
        public static int toolbar = 2131296429;
    }

    public static final class layout {
        private layout() {}

        public static int activity_main = 2131492892;
        public static int activity_splash = 2131492893;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;
    }

    public static final class raw {
        private raw() {}

        public static int grill_alarm = 2131623937;
    }

    public static final class string {
        private string() {}

        public static int APP_NAME = 2131689472;
        public static int AUTHORITY = 2131689473;
        public static int ERROR_ALERT_RETRY = 2131689474;
        public static int GENERAL_CONFIRM_TO_EXIT = 2131689475;
        public static int NO_INTERNET_CONNECTION_ALERT_MESSAGE = 2131689476;
        public static int NO_INTERNET_CONNECTION_ALERT_TITLE = 2131689477;
        public static int SCHEME = 2131689478;
        public static int SHARE_INTENT_CHOOSER = 2131689479;
        public static int UNKNOWN_ERROR_ALERT_MESSAGE = 2131689480;
        public static int UNKNOWN_ERROR_ALERT_TITLE = 2131689481;
        public static int default_web_client_id = 2131689535;
        public static int firebase_database_url = 2131689537;
        public static int gcm_defaultSenderId = 2131689538;
        public static int google_api_key = 2131689539;
        public static int google_app_id = 2131689540;
        public static int google_crash_reporting_api_key = 2131689541;
        public static int google_storage_bucket = 2131689542;
        public static int project_id = 2131689543;
    }

    public static final class style {
        private style() {}

        public static int AppTheme = 2131755013;
        public static int BaseAppTheme = 2131755177;
        public static int SplashScreen = 2131755205;
    }
}
