package com.norrara.sdk.android;

public final class R {

    public static final class styleable {
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] AdsAttrs = {2130771974, 2130771975, 2130771976};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] LoadingImageView = {2130771968, 2130771969, 2130771970};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] SignInButton = {2130771971, 2130771972, 2130771973};
    }

    public static final class xml {
        public static final int provider_paths = 2130968576;
    }

    public static final class style {
        public static final int Theme_IAPTheme = 2131296256;
        public static final int Theme_NoShadow = 2131296257;
    }

    public static final class string {
        public static final int IDA_APP_DEBUGGER_TIMEOUT_INFO = 2131165228;
        public static final int IDA_APP_UNABLE_LISTEN_ERROR = 2131165226;
        public static final int IDA_APP_WAITING_DEBUGGER_TITLE = 2131165225;
        public static final int IDA_APP_WAITING_DEBUGGER_WARNING = 2131165227;
        public static final int IDA_CERTIFICATE_DETAILS = 2131165262;
        public static final int IDA_CURL_INTERFACE_ALLSESS = 2131165256;
        public static final int IDA_CURL_INTERFACE_CERTIFICATE_DETAILS_TITLE = 2131165261;
        public static final int IDA_CURL_INTERFACE_CNAME_MSG = 2131165259;
        public static final int IDA_CURL_INTERFACE_NOSESS = 2131165253;
        public static final int IDA_CURL_INTERFACE_OK = 2131165254;
        public static final int IDA_CURL_INTERFACE_SERVER = 2131165257;
        public static final int IDA_CURL_INTERFACE_THISSESS = 2131165252;
        public static final int IDA_CURL_INTERFACE_TRUSTSER = 2131165258;
        public static final int IDA_CURL_INTERFACE_UNVERSER_2 = 2131165255;
        public static final int IDA_CURL_INTERFACE_VIEW_CERT = 2131165260;
        public static final int IDA_CURL_SSL_SECURITY_WARNING = 2131165251;
        public static final int accept = 2131165201;
        public static final int app_name = 2131165211;
        public static final int app_version = 2131165229;
        public static final int application_name = 2131165219;
        public static final int audio_files = 2131165235;
        public static final int button_cancel = 2131165221;
        public static final int button_continue = 2131165222;
        public static final int button_exit = 2131165231;
        public static final int button_install = 2131165230;
        public static final int button_install_air_from_playstore = 2131165249;
        public static final int button_no = 2131165224;
        public static final int button_ok = 2131165238;
        public static final int button_yes = 2131165223;
        public static final int common_google_play_services_enable_button = 2131165185;
        public static final int common_google_play_services_enable_text = 2131165186;
        public static final int common_google_play_services_enable_title = 2131165187;
        public static final int common_google_play_services_install_button = 2131165188;
        public static final int common_google_play_services_install_text = 2131165189;
        public static final int common_google_play_services_install_title = 2131165190;
        public static final int common_google_play_services_notification_ticker = 2131165191;
        public static final int common_google_play_services_unknown_issue = 2131165184;
        public static final int common_google_play_services_unsupported_text = 2131165192;
        public static final int common_google_play_services_update_button = 2131165193;
        public static final int common_google_play_services_update_text = 2131165194;
        public static final int common_google_play_services_update_title = 2131165195;
        public static final int common_google_play_services_updating_text = 2131165196;
        public static final int common_google_play_services_wear_update_text = 2131165197;
        public static final int common_open_on_phone = 2131165198;
        public static final int common_signin_button_text = 2131165199;
        public static final int common_signin_button_text_long = 2131165200;
        public static final int create_calendar_message = 2131165202;
        public static final int create_calendar_title = 2131165203;
        public static final int debug_menu_ad_information = 2131165204;
        public static final int debug_menu_creative_preview = 2131165205;
        public static final int debug_menu_title = 2131165206;
        public static final int debug_menu_troubleshooting = 2131165207;
        public static final int decline = 2131165208;
        public static final int default_web_client_id = 2131165212;
        public static final int empty_file_list = 2131165239;
        public static final int file_download = 2131165233;
        public static final int file_save_as = 2131165232;
        public static final int file_upload = 2131165234;
        public static final int firebase_database_url = 2131165213;
        public static final int flash_browser_plugin = 2131165220;
        public static final int gcm_defaultSenderId = 2131165214;
        public static final int google_api_key = 2131165215;
        public static final int google_app_id = 2131165216;
        public static final int google_crash_reporting_api_key = 2131165217;
        public static final int google_storage_bucket = 2131165218;
        public static final int image_files = 2131165236;
        public static final int store_picture_message = 2131165209;
        public static final int store_picture_title = 2131165210;
        public static final int text_air_missing_header = 2131165247;
        public static final int text_air_missing_text = 2131165248;
        public static final int text_dont_show_again = 2131165250;
        public static final int text_gamepreview_loading = 2131165244;
        public static final int text_gamepreview_loading_error = 2131165245;
        public static final int text_install_gamepreview_app = 2131165246;
        public static final int text_install_runtime = 2131165242;
        public static final int text_runtime_on_external_storage = 2131165243;
        public static final int text_runtime_required = 2131165241;
        public static final int title_adobe_air = 2131165240;
        public static final int video_files = 2131165237;
    }

    public static final class raw {
        public static final int adobelogo = 2131034112;
        public static final int debugger = 2131034113;
        public static final int debuginfo = 2131034114;
        public static final int icon = 2131034115;
        public static final int mms_cfg = 2131034116;
        public static final int rgba8888 = 2131034117;
        public static final int ss_cfg = 2131034118;
        public static final int ss_sgn = 2131034119;
        public static final int startga = 2131034120;
    }

    public static final class layout {
        public static final int activity_static_page = 2130903040;
        public static final int expandable_chooser_row = 2130903041;
        public static final int expandable_multiple_chooser_row = 2130903042;
        public static final int loading_screen = 2130903043;
        public static final int main = 2130903044;
        public static final int multiple_file_selection_panel = 2130903045;
        public static final int ssl_certificate_warning = 2130903046;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131099648;
    }

    public static final class id {
        public static final int CertificateDetails = 2131361821;
        public static final int Footer = 2131361820;
        public static final int Header = 2131361814;
        public static final int Line1 = 2131361819;
        public static final int Line2 = 2131361822;
        public static final int NegativeButton = 2131361825;
        public static final int NeutralButton = 2131361824;
        public static final int PositiveButton = 2131361826;
        public static final int ROW1 = 2131361815;
        public static final int ROW2 = 2131361817;
        public static final int ServerName = 2131361818;
        public static final int TrustQuestion = 2131361823;
        public static final int WarningImage = 2131361816;
        public static final int adjust_height = 2131361792;
        public static final int adjust_width = 2131361793;
        public static final int adview = 2131361801;
        public static final int auto = 2131361798;
        public static final int button_cancel = 2131361813;
        public static final int button_ok = 2131361812;
        public static final int dark = 2131361799;
        public static final int empty = 2131361811;
        public static final int file_save_button = 2131361808;
        public static final int file_save_label = 2131361807;
        public static final int file_save_name = 2131361809;
        public static final int file_save_panel = 2131361806;
        public static final int filecheck = 2131361804;
        public static final int filename = 2131361802;
        public static final int filepath = 2131361803;
        public static final int icon_only = 2131361795;
        public static final int light = 2131361800;
        public static final int list = 2131361810;
        public static final int mainSpinner1 = 2131361805;
        public static final int none = 2131361794;
        public static final int standard = 2131361796;
        public static final int wide = 2131361797;
    }

    public static final class drawable {
        public static final int air_72px_mobile_eula = 2130837504;
        public static final int banner = 2130837505;
        public static final int common_full_open_on_phone = 2130837506;
        public static final int common_google_signin_btn_icon_dark = 2130837507;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837508;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837509;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2130837510;
        public static final int common_google_signin_btn_icon_disabled = 2130837511;
        public static final int common_google_signin_btn_icon_light = 2130837512;
        public static final int common_google_signin_btn_icon_light_focused = 2130837513;
        public static final int common_google_signin_btn_icon_light_normal = 2130837514;
        public static final int common_google_signin_btn_icon_light_normal_background = 2130837515;
        public static final int common_google_signin_btn_text_dark = 2130837516;
        public static final int common_google_signin_btn_text_dark_focused = 2130837517;
        public static final int common_google_signin_btn_text_dark_normal = 2130837518;
        public static final int common_google_signin_btn_text_dark_normal_background = 2130837519;
        public static final int common_google_signin_btn_text_disabled = 2130837520;
        public static final int common_google_signin_btn_text_light = 2130837521;
        public static final int common_google_signin_btn_text_light_focused = 2130837522;
        public static final int common_google_signin_btn_text_light_normal = 2130837523;
        public static final int common_google_signin_btn_text_light_normal_background = 2130837524;
        public static final int googleg_disabled_color_18 = 2130837525;
        public static final int googleg_standard_color_18 = 2130837526;
        public static final int home = 2130837527;
        public static final int icon = 2130837528;
        public static final int mp_warning_32x32_n = 2130837529;
        public static final int ouya_icon = 2130837530;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131230729;
        public static final int common_google_signin_btn_text_dark_default = 2131230720;
        public static final int common_google_signin_btn_text_dark_disabled = 2131230721;
        public static final int common_google_signin_btn_text_dark_focused = 2131230722;
        public static final int common_google_signin_btn_text_dark_pressed = 2131230723;
        public static final int common_google_signin_btn_text_light = 2131230730;
        public static final int common_google_signin_btn_text_light_default = 2131230724;
        public static final int common_google_signin_btn_text_light_disabled = 2131230725;
        public static final int common_google_signin_btn_text_light_focused = 2131230726;
        public static final int common_google_signin_btn_text_light_pressed = 2131230727;
        public static final int common_google_signin_btn_tint = 2131230731;
        public static final int opaque_blue = 2131230728;
    }

    public static final class attr {
        public static final int adSize = 2130771974;
        public static final int adSizes = 2130771975;
        public static final int adUnitId = 2130771976;
        public static final int buttonSize = 2130771971;
        public static final int circleCrop = 2130771970;
        public static final int colorScheme = 2130771972;
        public static final int imageAspectRatio = 2130771969;
        public static final int imageAspectRatioAdjust = 2130771968;
        public static final int scopeUris = 2130771973;
    }
}
