package com.ixmerix.courier;

public final class R {

    private R() {}

    public static final class string {
        private string() {}

        public static int app_name = 0x7f0c0003;

        public static int order_channel_name = 0x7f0c006f;
        public static int order_channel_desc = 0x7f0c006e;

        public static int location_channel_name = 0x7f0c0025;
        public static int location_channel_desc = 0x7f0c0024;

        public static int location_notification_title = 0x7f0c0027;
        public static int location_notification_text = 0x7f0c0026;

        public static int api_server_section = 0x7f0c0002;
        public static int api_server_hint = 0x7f0c0001;

        public static int order_notification_title = 0x7f0c0070;

        /** Havuz bildirimi başlığı. */
        public static int pool_notification_title = 0x7f0c0071;

        public static int order_alert_service_channel = 0x7f0c006a;
        public static int order_alert_service_channel_desc = 0x7f0c006b;
        public static int order_alert_service_title = 0x7f0c006d;
        public static int order_alert_service_text = 0x7f0c006c;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_launcher = 0x7f06001e;
        public static int ic_ds_logo = 0x7f06001c;
        public static int ic_launcher_fg = 0x7f06001f;
        public static int ic_ds_logo_raster = 0x7f06001d;
        public static int ds_install_banner = 0x7f060013;
        public static int ic_map_store = 0x7f060021;
        public static int ic_map_person = 0x7f060020;
    }

    public static final class color {
        private color() {}
        public static int ds_green = 0x7f040010;
        public static int ds_green_dark = 0x7f040011;
        public static int ds_night = 0x7f040012;
        public static int ds_cyan = 0x7f04000f;
        public static int ic_launcher_bg = 0x7f040013;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0a0000;
        public static int ic_launcher_round = 0x7f0a0002;
        public static int ic_launcher_foreground = 0x7f0a0001;
    }

    public static final class xml {
        private xml() {}
        public static int file_paths = 0x7f0f0000;
        public static int network_security_config = 0x7f0f0001;
    }

    public static final class style {
        private style() {}
        public static int Theme_IxmerixCourier = 0x7f0d000a;
    }

    public static final class raw {
        private raw() {}
        public static int alert_dispatch = 0x7f0b0000;
        public static int alert_ping = 0x7f0b0001;
        public static int alert_tone = 0x7f0b0002;
    }
}
