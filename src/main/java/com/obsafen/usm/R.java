package com.obsafen.usm;

public final class R {
    private R() {}

    public static final class color {
        public static int colorAccent = 2130771968;
        public static int colorPrimary = 2130771969;
        public static int colorPrimaryDark = 2130771970;
        public static int launcher_bg = 2130771971;

        private color() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2130837504;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2130903040;

        private string() {}
    }

    public static final class style {
        public static int AppTheme = 2130968576;
        public static int LauncherTheme = 2130968577;

        private style() {}
    }
}
