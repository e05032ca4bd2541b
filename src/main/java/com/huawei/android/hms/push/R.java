package com.huawei.android.hms.push;

public final class R
{
    private R() {}

    public static final class color
    {
        public static final int upsdk_black = 2131034231;
        public static final int upsdk_blue_text_007dff = 2131034232;
        public static final int upsdk_category_button_select_pressed = 2131034233;
        public static final int upsdk_category_button_select_stroke = 2131034234;
        public static final int upsdk_white = 2131034235;

        private color() {}
    }

    public static final class dimen
    {
        public static final int upsdk_dialog_content_size = 2131099765;
        public static final int upsdk_dialog_subtitle_size = 2131099766;

        private dimen() {}
    }

    public static final class drawable
    {
        public static final int upsdk_btn_emphasis_normal_layer = 2131165333;
        public static final int upsdk_cancel_normal = 2131165334;
        public static final int upsdk_cancel_pressed = 2131165335;
        public static final int upsdk_third_download_bg = 2131165336;
        public static final int upsdk_update_all_button = 2131165337;

        private drawable() {}
    }

    public static final class id
    {
        public static final int action = 2131230720;
        public static final int appsize_textview = 2131230747;
        public static final int big_pic = 2131230750;
        public static final int cancel_imageview = 2131230760;
        public static final int content_layout = 2131230770;
        public static final int content_textview = 2131230771;
        public static final int divider = 2131230782;
        public static final int download_info_progress = 2131230783;
        public static final int hms_message_text = 2131230797;
        public static final int hms_progress_bar = 2131230798;
        public static final int hms_progress_text = 2131230799;
        public static final int icon = 2131230803;
        public static final int line1 = 2131230816;
        public static final int line3 = 2131230817;
        public static final int linear_buttons = 2131230818;
        public static final int linear_icons = 2131230819;
        public static final int name = 2131230829;
        public static final int name_layout = 2131230830;
        public static final int name_textview = 2131230831;
        public static final int right_btn = 2131230873;
        public static final int size = 2131230898;
        public static final int size_layout = 2131230899;
        public static final int small_btn = 2131230901;
        public static final int smallicon = 2131230902;
        public static final int status_bar_latest_event_content = 2131230914;
        public static final int text = 2131230920;
        public static final int third_app_dl_progress_text = 2131230926;
        public static final int third_app_dl_progressbar = 2131230927;
        public static final int third_app_warn_text = 2131230928;
        public static final int title = 2131230930;
        public static final int version = 2131230951;
        public static final int version_layout = 2131230952;
        public static final int version_textview = 2131230953;

        private id() {}
    }

    public static final class layout
    {
        public static final int hms_download_progress = 2131361836;
        public static final int hwpush_buttons_layout = 2131361837;
        public static final int hwpush_icons_layout = 2131361838;
        public static final int hwpush_layout2 = 2131361839;
        public static final int hwpush_layout4 = 2131361840;
        public static final int hwpush_layout7 = 2131361841;
        public static final int hwpush_layout8 = 2131361842;
        public static final int upsdk_app_dl_progress_dialog = 2131361866;
        public static final int upsdk_ota_update_view = 2131361867;

        private layout() {}
    }

    public static final class string
    {
        public static final int connect_server_fail_prompt_toast = 2131492904;
        public static final int getting_message_fail_prompt_toast = 2131492916;
        public static final int hms_abort = 2131492917;
        public static final int hms_abort_message = 2131492918;
        public static final int hms_bindfaildlg_message = 2131492919;
        public static final int hms_bindfaildlg_title = 2131492920;
        public static final int hms_cancel = 2131492921;
        public static final int hms_check_failure = 2131492922;
        public static final int hms_check_no_update = 2131492923;
        public static final int hms_checking = 2131492924;
        public static final int hms_confirm = 2131492925;
        public static final int hms_download_failure = 2131492926;
        public static final int hms_download_no_space = 2131492927;
        public static final int hms_download_retry = 2131492928;
        public static final int hms_downloading = 2131492929;
        public static final int hms_downloading_loading = 2131492930;
        public static final int hms_downloading_new = 2131492931;
        public static final int hms_gamebox_name = 2131492932;
        public static final int hms_install = 2131492933;
        public static final int hms_install_message = 2131492934;
        public static final int hms_push_channel = 2131492935;
        public static final int hms_retry = 2131492936;
        public static final int hms_update = 2131492937;
        public static final int hms_update_message = 2131492938;
        public static final int hms_update_message_new = 2131492939;
        public static final int hms_update_title = 2131492940;
        public static final int no_available_network_prompt_toast = 2131492943;
        public static final int third_app_dl_cancel_download_prompt_ex = 2131492958;
        public static final int third_app_dl_install_failed = 2131492959;
        public static final int third_app_dl_sure_cancel_download = 2131492960;
        public static final int upsdk_app_dl_installing = 2131493012;
        public static final int upsdk_app_download_info_new = 2131493013;
        public static final int upsdk_app_size = 2131493014;
        public static final int upsdk_app_version = 2131493015;
        public static final int upsdk_cancel = 2131493016;
        public static final int upsdk_checking_update_prompt = 2131493017;
        public static final int upsdk_choice_update = 2131493018;
        public static final int upsdk_detail = 2131493019;
        public static final int upsdk_install = 2131493020;
        public static final int upsdk_ota_app_name = 2131493021;
        public static final int upsdk_ota_cancel = 2131493022;
        public static final int upsdk_ota_force_cancel_new = 2131493023;
        public static final int upsdk_ota_notify_updatebtn = 2131493024;
        public static final int upsdk_ota_title = 2131493025;
        public static final int upsdk_update_check_no_new_version = 2131493026;
        public static final int upsdk_updating = 2131493027;

        private string() {}
    }

    public static final class style
    {
        public static final int upsdkDlDialog = 2131558780;

        private style() {}
    }
}
