package com.veltano.planety.resources;

public final class R {
    private R() {}

    public static final class anim {
        public static final int custom_dialog_img = 0x7f01000c;

        private anim() {}
    }

    public static final class drawable {
        public static final int custom_dialog_256 = 0x7f060069;
        public static final int fcm_notify_icon = 0x7f06006a;
        public static final int googleg_disabled_color_18 = 0x7f06006b;
        public static final int googleg_standard_color_18 = 0x7f06006c;
        public static final int icon_native_back_and = 0x7f06006e;
        public static final int icon_native_more = 0x7f06006f;
        public static final int native_0 = 0x7f060070;
        public static final int native_1 = 0x7f060071;
        public static final int native_2 = 0x7f060072;
        public static final int native_3 = 0x7f060073;
        public static final int native_4 = 0x7f060074;
        public static final int native_5 = 0x7f060075;
        public static final int native_anchor_c_off = 0x7f060076;
        public static final int native_anchor_c_on = 0x7f060077;
        public static final int native_anchor_l_off = 0x7f060078;
        public static final int native_anchor_l_on = 0x7f060079;
        public static final int native_anchor_r_off = 0x7f06007a;
        public static final int native_anchor_r_on = 0x7f06007b;
        public static final int native_v0 = 0x7f06007c;
        public static final int native_v1 = 0x7f06007d;
        public static final int native_v2 = 0x7f06007e;
        public static final int native_v3 = 0x7f06007f;
        public static final int native_v4 = 0x7f060080;
        public static final int native_v5 = 0x7f060081;
        public static final int notify_icon_small = 0x7f06008d;

        private drawable() {}
    }

    public static final class id {
        public static final int btn_anchor_center = 0x7f070029;
        public static final int btn_anchor_left = 0x7f07002a;
        public static final int btn_anchor_right = 0x7f07002b;
        public static final int btn_back = 0x7f07002c;
        public static final int btn_done = 0x7f07002d;
        public static final int btn_picker_back = 0x7f07002e;
        public static final int btn_picker_close = 0x7f07002f;
        public static final int btn_picker_done = 0x7f070030;
        public static final int btn_tempsave = 0x7f070031;
        public static final int edit_view = 0x7f070044;
        public static final int group_name = 0x7f07004e;
        public static final int group_thumb = 0x7f07004f;
        public static final int image = 0x7f070056;
        public static final int image_ui = 0x7f070057;
        public static final int iv_user_profile = 0x7f07005b;
        public static final int layoutBack = 0x7f07005c;
        public static final int layout_picker_bg = 0x7f07005d;
        public static final int layout_pickgroup_bg = 0x7f07005e;
        public static final int layout_pickgroup_item = 0x7f07005f;
        public static final int lbl_count = 0x7f070060;
        public static final int lbl_picker_title = 0x7f070061;
        public static final int login_button = 0x7f070068;
        public static final int pickgroup_list = 0x7f070073;
        public static final int progress_iv = 0x7f070076;
        public static final int recycler_view = 0x7f070078;
        public static final int tv_user_id = 0x7f0700a6;
        public static final int tv_user_name = 0x7f0700a7;

        private id() {}
    }

    public static final class layout {
        public static final int custom_dialog = 0x7f09001e;
        public static final int diary_cardview = 0x7f09001f;
        public static final int diary_edit_activity = 0x7f090020;
        public static final int diary_pick_activity = 0x7f090021;
        public static final int diary_pickgroup_activity = 0x7f090022;
        public static final int diary_pickgroup_item = 0x7f090023;
        public static final int main = 0x7f090024;

        private layout() {}
    }

    public static final class raw {
        public static final int auth_config = 0x7f0b0000;

        private raw() {}
    }

    public static final class string {
        public static final int default_notification_icon = 0x7f0c003e;
        public static final int default_web_client_id = 0x7f0c003f;
        public static final int empty_text = 0x7f0c0040;
        public static final int firebase_database_url = 0x7f0c0044;
        public static final int gcm_defaultSenderId = 0x7f0c0046;
        public static final int google_api_key = 0x7f0c0047;
        public static final int google_app_id = 0x7f0c0048;
        public static final int google_crash_reporting_api_key = 0x7f0c0049;
        public static final int google_storage_bucket = 0x7f0c004a;
        public static final int kakao_app_key = 0x7f0c004b;
        public static final int kakao_scheme = 0x7f0c004c;
        public static final int kakaolink_host = 0x7f0c004d;
        public static final int project_id = 0x7f0c0055;

        private string() {}
    }

    public static final class xml {
        public static final int file_paths = 0x7f0f0000;
        public static final int network_security_config = 0x7f0f0002;

        private xml() {}
    }
}
