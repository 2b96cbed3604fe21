package com.obnenor.erqiwu;

public final class R {
    private R() {}

    public static final class array {
        public static int X5Url32;
        public static int X5Url64;

        private array() {}

        static {
            X5Url32 = 2130903040;
            X5Url64 = 2130903041;
        }
    }

    public static final class color {
        public static int bgColor_overlay;
        public static int bgColor_overlay_black;
        public static int bgColor_svprogressdefaultview;
        public static int black;
        public static int blue;
        public static int color_end;
        public static int color_start;
        public static int darkgray;
        public static int grassgreen;
        public static int gray;
        public static int green;
        public static int grey;
        public static int headtitle;
        public static int lightblue;
        public static int lightgray;
        public static int lightgreen;
        public static int lightyellow;
        public static int main_text_selected;
        public static int oceanblue;
        public static int orange;
        public static int pink;
        public static int purple200;
        public static int purple500;
        public static int purple700;
        public static int red;
        public static int roundColor_svprogresshuddefault;
        public static int roundProgressColor_svprogresshuddefault;
        public static int teal200;
        public static int textColor_svprogresshuddefault_msg;
        public static int transparent;
        public static int white;
        public static int yellow;

        private color() {}

        static {
            bgColor_overlay = 2131099681;
            bgColor_overlay_black = 2131099682;
            bgColor_svprogressdefaultview = 2131099683;
            black = 2131099684;
            blue = 2131099697;
            color_end = 2131099715;
            color_start = 2131099716;
            darkgray = 2131099746;
            grassgreen = 2131099761;
            gray = 2131099762;
            green = 2131099763;
            grey = 2131099764;
            headtitle = 2131099765;
            lightblue = 2131099768;
            lightgray = 2131099769;
            lightgreen = 2131099770;
            lightyellow = 2131099771;
            main_text_selected = 2131099772;
            oceanblue = 2131099788;
            orange = 2131099789;
            pink = 2131099790;
            purple200 = 2131099799;
            purple500 = 2131099800;
            purple700 = 2131099801;
            red = 2131099802;
            roundColor_svprogresshuddefault = 2131099805;
            roundProgressColor_svprogresshuddefault = 2131099806;
            teal200 = 2131099817;
            textColor_svprogresshuddefault_msg = 2131099818;
            transparent = 2131099821;
            white = 2131099822;
            yellow = 2131099835;
        }
    }

    public static final class drawable {
        public static int back;
        public static int bg;
        public static int cz_bk;
        public static int icon;
        public static int loading;
        public static int splash_slogan_with_bg;
        public static int title;

        private drawable() {}

        static {
            back = 2131230799;
            bg = 2131230800;
            cz_bk = 2131230853;
            icon = 2131230856;
            loading = 2131230857;
            splash_slogan_with_bg = 2131230897;
            title = 2131230898;
        }
    }

    public static final class id {
        public static int bgImg;
        public static int btn_install;
        public static int btn_ok;
        public static int btn_redownload;
        public static int btn_retry;
        public static int closeImg;
        public static int content_wrap;
        public static int floating_menu_div;
        public static int layout_action_buttons;
        public static int lv_circularCD;
        public static int progress_bar;
        public static int select_popup_view;
        public static int titleImg;
        public static int tv_percent;
        public static int tv_status;
        public static int webViewContainer;
        public static int webViewdialog;

        private id() {}

        static {
            bgImg = 2131296340;
            btn_install = 2131296361;
            btn_ok = 2131296362;
            btn_redownload = 2131296363;
            btn_retry = 2131296364;
            closeImg = 2131296383;
            content_wrap = 2131296398;
            floating_menu_div = 2131296434;
            layout_action_buttons = 2131296466;
            lv_circularCD = 2131296475;
            progress_bar = 2131296502;
            select_popup_view = 2131296528;
            titleImg = 2131296578;
            tv_percent = 2131296586;
            tv_status = 2131296587;
            webViewContainer = 2131296607;
            webViewdialog = 2131296608;
        }
    }

    public static final class layout {
        public static int activity_download;
        public static int activity_webview;
        public static int dialog_ad;
        public static int homepage;
        public static int layout_custom_dialog;

        private layout() {}

        static {
            activity_download = 2131492892;
            activity_webview = 2131492893;
            dialog_ad = 2131492902;
            homepage = 2131492903;
            layout_custom_dialog = 2131492906;
        }
    }

    public static final class mipmap {
        public static int home;
        public static int ic_launcher;

        private mipmap() {}

        static {
            home = 2131558400;
            ic_launcher = 2131558401;
        }
    }

    public static final class string {
        public static int app_name;
        public static int com_google_firebase_crashlytics_mapping_file_id;
        public static int facebook_app_id;
        public static int facebook_client_token;
        public static int fb_login_protocol_scheme;
        public static int gcm_defaultSenderId;
        public static int google_api_key;
        public static int google_app_id;
        public static int google_client_id;
        public static int google_crash_reporting_api_key;
        public static int google_storage_bucket;
        public static int project_id;

        private string() {}

        static {
            app_name = 2131689499;
            com_google_firebase_crashlytics_mapping_file_id = 2131689500;
            facebook_app_id = 2131689543;
            facebook_client_token = 2131689544;
            fb_login_protocol_scheme = 2131689545;
            gcm_defaultSenderId = 2131689547;
            google_api_key = 2131689549;
            google_app_id = 2131689550;
            google_client_id = 2131689551;
            google_crash_reporting_api_key = 2131689552;
            google_storage_bucket = 2131689553;
            project_id = 2131689556;
        }
    }

    public static final class style {
        public static int SloganSplashStyle;
        public static int Transparent;

        private style() {}

        static {
            SloganSplashStyle = 2131755219;
            Transparent = 2131755312;
        }
    }

    public static final class xml {
        public static int file_paths;
        public static int network_security_config;
        public static int unitywebview_file_provider_paths;

        private xml() {}

        static {
            file_paths = 2131886081;
            network_security_config = 2131886083;
            unitywebview_file_provider_paths = 2131886084;
        }
    }
}
