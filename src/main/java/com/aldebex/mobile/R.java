package com.aldebex.mobile;

public final class R {
    private R() {}

    public static final class color {
        private color() {}
        public static int activityBackground = 2131034139;
        public static int colorPrimary = 2131034162;
        public static int iconBackground = 2131034222;
        public static int splashscreen_background = 2131035064;
    }

    public static final class drawable {
        private drawable() {}
        public static int assets_icon = 2131165303;
        public static int ic_launcher_background = 2131165353;
        public static int rn_edit_text_material = 2131165442;
        public static int splashscreen_logo = 2131165443;
    }

    public static final class integer {
        private integer() {}
        public static int react_native_dev_server_port = 2131296326;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_background = 2131558401;
        public static int ic_launcher_foreground = 2131558402;
        public static int ic_launcher_round = 2131558403;
    }

    public static final class raw {
        private raw() {}
        public static int keep = 2131689472;
    }

    public static final class string {
        private string() {}
        public static int app_name = 2131755037;
        public static int react_native_dev_server_ip = 2131755240;
    }

    public static final class style {
        private style() {}
        public static int AppTheme = 2131820557;
        public static int Theme_App_SplashScreen = 2131821146;
    }
}
