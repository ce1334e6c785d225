package dev.rico.smsmail;

@SuppressWarnings("all")
public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int ic_launcher_background = 0x7f05005f;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher_foreground = 0x7f070090;
        public static int ic_stat_mail = 0x7f070099;
    }

    public static final class id {
        private id() {}

        public static int autostart_button = 0x7f080051;
        public static int autostart_row = 0x7f080052;
        public static int autostart_status = 0x7f080053;
        public static int battery_button = 0x7f080056;
        public static int battery_status = 0x7f080057;
        public static int clear_log_button = 0x7f08006a;
        public static int cloud_bound_actions = 0x7f08006f;
        public static int cloud_paste_button = 0x7f080070;
        public static int cloud_rescan_button = 0x7f080071;
        public static int cloud_scan_button = 0x7f080072;
        public static int cloud_status = 0x7f080073;
        public static int cloud_test_button = 0x7f080074;
        public static int cloud_unbind_button = 0x7f080075;
        public static int cloud_unbound_actions = 0x7f080076;
        public static int code_protection_button = 0x7f080077;
        public static int code_protection_row = 0x7f080078;
        public static int code_protection_status = 0x7f080079;
        public static int diag_copy_button = 0x7f080093;
        public static int diag_share_button = 0x7f080094;
        public static int email_section = 0x7f0800aa;
        public static int enable_switch = 0x7f0800ac;
        public static int log_text = 0x7f0800ea;
        public static int recipients_input = 0x7f080159;
        public static int recipients_layout = 0x7f08015a;
        public static int reset_recipients_button = 0x7f08015d;
        public static int save_button = 0x7f080165;
        public static int scroll = 0x7f08016b;
        public static int sender_info = 0x7f08017d;
        public static int sms_button = 0x7f080185;
        public static int sms_status = 0x7f080186;
        public static int test_button = 0x7f0801ae;
    }

    public static final class layout {
        private layout() {}

        public static int activity_main = 0x7f0b001c;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0d0000;
    }

    public static final class string {
        private string() {}

        public static int app_name = 0x7f10001c;
        public static int autostart_confirm_no = 0x7f10001f;
        public static int autostart_confirm_title = 0x7f100020;
        public static int autostart_confirm_yes = 0x7f100021;
        public static int autostart_howto_generic = 0x7f100022;
        public static int autostart_howto_launch_manager = 0x7f100023;
        public static int autostart_page_not_found = 0x7f100024;
        public static int channel_forwarding = 0x7f100032;
        public static int clear_log = 0x7f100036;
        public static int cloud_bind_failed = 0x7f100038;
        public static int cloud_bound_no_channel = 0x7f100039;
        public static int cloud_bound_toast = 0x7f10003a;
        public static int cloud_checking = 0x7f10003b;
        public static int cloud_confirm_http = 0x7f10003c;
        public static int cloud_confirm_message = 0x7f10003d;
        public static int cloud_confirm_title = 0x7f10003e;
        public static int cloud_confirm_yes = 0x7f10003f;
        public static int cloud_connect_add = 0x7f100040;
        public static int cloud_connect_new = 0x7f100041;
        public static int cloud_connect_replace = 0x7f100042;
        public static int cloud_connect_title = 0x7f100043;
        public static int cloud_connect_yes = 0x7f100044;
        public static int cloud_invalid_link = 0x7f100045;
        public static int cloud_login_done = 0x7f100046;
        public static int cloud_login_message = 0x7f100047;
        public static int cloud_login_title = 0x7f100048;
        public static int cloud_login_yes = 0x7f100049;
        public static int cloud_not_bound = 0x7f10004a;
        public static int cloud_paste = 0x7f10004b;
        public static int cloud_paste_action = 0x7f10004c;
        public static int cloud_paste_hint = 0x7f10004d;
        public static int cloud_paste_title = 0x7f10004e;
        public static int cloud_rescan = 0x7f10004f;
        public static int cloud_scan = 0x7f100050;
        public static int cloud_scan_prompt = 0x7f100051;
        public static int cloud_status_bound = 0x7f100052;
        public static int cloud_status_unbound = 0x7f100053;
        public static int cloud_test = 0x7f100054;
        public static int cloud_test_body = 0x7f100055;
        public static int cloud_test_no_channel = 0x7f100056;
        public static int cloud_test_ok_message = 0x7f100057;
        public static int cloud_test_ok_title = 0x7f100058;
        public static int cloud_unbind = 0x7f100059;
        public static int cloud_unbind_message = 0x7f10005a;
        public static int cloud_unbind_short = 0x7f10005b;
        public static int cloud_unbind_title = 0x7f10005c;
        public static int code_protection_confirm_title = 0x7f10005d;
        public static int code_protection_confirm_yes = 0x7f10005e;
        public static int code_protection_howto_huawei = 0x7f10005f;
        public static int code_protection_howto_vivo_oppo = 0x7f100060;
        public static int code_protection_howto_xiaomi = 0x7f100061;
        public static int code_protection_page_not_found = 0x7f100062;
        public static int diag_clip_label = 0x7f100064;
        public static int diag_copied = 0x7f100065;
        public static int diag_copy = 0x7f100066;
        public static int diag_hint = 0x7f100067;
        public static int diag_share = 0x7f100068;
        public static int diag_share_title = 0x7f100069;
        public static int enable_forwarding = 0x7f10006a;
        public static int err_cloud_connect = 0x7f10006b;
        public static int err_cloud_host = 0x7f10006c;
        public static int err_cloud_key = 0x7f10006d;
        public static int err_cloud_rate = 0x7f10006e;
        public static int err_connect = 0x7f10006f;
        public static int err_pair_expired = 0x7f100070;
        public static int err_recipients_empty = 0x7f100071;
        public static int err_recipients_invalid = 0x7f100072;
        public static int err_resend_forbidden = 0x7f100073;
        public static int err_resend_key = 0x7f100074;
        public static int err_resend_quota = 0x7f100075;
        public static int err_ssl = 0x7f100076;
        public static int err_unknown_host = 0x7f100077;
        public static int guide_go = 0x7f10007d;
        public static int guide_item_autostart = 0x7f10007e;
        public static int guide_item_battery = 0x7f10007f;
        public static int guide_item_code_protection = 0x7f100080;
        public static int guide_later = 0x7f100081;
        public static int guide_message = 0x7f100082;
        public static int guide_title = 0x7f100083;
        public static int log_cloud_no_channel = 0x7f100090;
        public static int log_empty = 0x7f100091;
        public static int log_failed = 0x7f100092;
        public static int log_not_configured = 0x7f100093;
        public static int log_ok = 0x7f100094;
        public static int log_will_retry = 0x7f100095;
        public static int mail_footer = 0x7f1000a6;
        public static int mail_line_sender = 0x7f1000a7;
        public static int mail_line_sim = 0x7f1000a8;
        public static int mail_line_time = 0x7f1000a9;
        public static int mail_subject = 0x7f1000aa;
        public static int notification_forwarding = 0x7f1000ff;
        public static int open_app_settings = 0x7f100100;
        public static int perm_denied_message = 0x7f100106;
        public static int perm_denied_title = 0x7f100107;
        public static int recipients = 0x7f100108;
        public static int recipients_helper = 0x7f100109;
        public static int reset_recipients = 0x7f10010a;
        public static int save = 0x7f10010b;
        public static int saved = 0x7f10010c;
        public static int section_cloud = 0x7f100111;
        public static int section_diag = 0x7f100112;
        public static int section_log = 0x7f100113;
        public static int section_recipients = 0x7f100114;
        public static int section_setup = 0x7f100115;
        public static int send_test = 0x7f100116;
        public static int sender_info = 0x7f100117;
        public static int sender_missing = 0x7f100118;
        public static int sending = 0x7f100119;
        public static int setup_autostart = 0x7f10011a;
        public static int setup_autostart_action = 0x7f10011b;
        public static int setup_autostart_missing = 0x7f10011c;
        public static int setup_autostart_ok = 0x7f10011d;
        public static int setup_battery = 0x7f10011e;
        public static int setup_battery_action = 0x7f10011f;
        public static int setup_battery_missing = 0x7f100120;
        public static int setup_battery_ok = 0x7f100121;
        public static int setup_code_protection = 0x7f100122;
        public static int setup_code_protection_action = 0x7f100123;
        public static int setup_code_protection_missing = 0x7f100124;
        public static int setup_code_protection_ok = 0x7f100125;
        public static int setup_hint = 0x7f100126;
        public static int setup_sms = 0x7f100127;
        public static int setup_sms_action = 0x7f100128;
        public static int setup_sms_missing = 0x7f100129;
        public static int setup_sms_ok = 0x7f10012a;
        public static int subtitle = 0x7f10012e;
        public static int test_body = 0x7f10012f;
        public static int test_fail_title = 0x7f100130;
        public static int test_ok_message = 0x7f100131;
        public static int test_ok_title = 0x7f100132;
        public static int test_subject = 0x7f100133;
        public static int unknown_sender = 0x7f100134;
    }

    public static final class style {
        private style() {}

        public static int Theme_SmsMail = 0x7f110274;
    }

    public static final class xml {
        private xml() {}

        public static int data_extraction_rules = 0x7f130000;
    }
}
