package tv.fun.appupgrade;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
        public static final int font=2130968696;
        public static final int fontProviderAuthority=2130968698;
        public static final int fontProviderCerts=2130968699;
        public static final int fontProviderFetchStrategy=2130968700;
        public static final int fontProviderFetchTimeout=2130968701;
        public static final int fontProviderPackage=2130968702;
        public static final int fontProviderQuery=2130968703;
        public static final int fontStyle=2130968704;
        public static final int fontWeight=2130968705;
    }
    public static final class bool {
        public static final int abc_action_bar_embed_tabs=2131034112;
    }
    public static final class color {
        public static final int btn_txt_color=2131099695;
        public static final int notification_action_color_filter=2131099753;
        public static final int notification_icon_bg_color=2131099754;
        public static final int notification_material_background_media_default_color=2131099755;
        public static final int primary_text_default_material_dark=2131099763;
        public static final int ripple_material_light=2131099771;
        public static final int secondary_text_default_material_dark=2131099772;
        public static final int secondary_text_default_material_light=2131099773;
    }
    public static final class dimen {
        public static final int compat_button_inset_horizontal_material=2131165279;
        public static final int compat_button_inset_vertical_material=2131165280;
        public static final int compat_button_padding_horizontal_material=2131165281;
        public static final int compat_button_padding_vertical_material=2131165282;
        public static final int compat_control_corner_material=2131165283;
        public static final int dimen_120px=2131165323;
        public static final int dimen_12px=2131165329;
        public static final int dimen_15px=2131165348;
        public static final int dimen_200px=2131165375;
        public static final int dimen_20px=2131165379;
        public static final int dimen_260px=2131165398;
        public static final int dimen_28px=2131165410;
        public static final int dimen_2px=2131165413;
        public static final int dimen_30px=2131165417;
        public static final int dimen_37px=2131165438;
        public static final int dimen_40px=2131165447;
        public static final int dimen_42px=2131165453;
        public static final int dimen_4px=2131165470;
        public static final int dimen_500px=2131165471;
        public static final int dimen_50px=2131165472;
        public static final int dimen_512px=2131165473;
        public static final int dimen_54px=2131165483;
        public static final int dimen_560px=2131165487;
        public static final int dimen_60px=2131165499;
        public static final int dimen_6px=2131165516;
        public static final int dimen_72px=2131165523;
        public static final int dimen_76px=2131165530;
        public static final int dimen_792px=2131165537;
        public static final int dimen_80px=2131165541;
        public static final int dimen_882px=2131165550;
        public static final int dimen_8px=2131165552;
        public static final int dimen_90px=2131165553;
        public static final int notification_action_icon_size=2131165597;
        public static final int notification_action_text_size=2131165598;
        public static final int notification_big_circle_margin=2131165599;
        public static final int notification_content_margin_start=2131165600;
        public static final int notification_large_icon_height=2131165601;
        public static final int notification_large_icon_width=2131165602;
        public static final int notification_main_column_padding_top=2131165603;
        public static final int notification_media_narrow_margin=2131165604;
        public static final int notification_right_icon_size=2131165605;
        public static final int notification_right_side_padding_top=2131165606;
        public static final int notification_small_icon_background_padding=2131165607;
        public static final int notification_small_icon_size_as_large=2131165608;
        public static final int notification_subtext_size=2131165609;
        public static final int notification_top_pad=2131165610;
        public static final int notification_top_pad_large_text=2131165611;
        public static final int text_size_36=2131165634;
    }
    public static final class drawable {
        public static final int btn_bg=2131230815;
        public static final int btn_focus_bg=2131230816;
        public static final int btn_normal_bg=2131230817;
        public static final int confirm_dialog_bg=2131230821;
        public static final int dialog_bg=2131230830;
        public static final int download_progress_style=2131230833;
        public static final int notification_action_background=2131230920;
        public static final int notification_bg=2131230921;
        public static final int notification_bg_low=2131230922;
        public static final int notification_bg_low_normal=2131230923;
        public static final int notification_bg_low_pressed=2131230924;
        public static final int notification_bg_normal=2131230925;
        public static final int notification_bg_normal_pressed=2131230926;
        public static final int notification_icon_background=2131230927;
        public static final int notification_template_icon_bg=2131230928;
        public static final int notification_template_icon_low_bg=2131230929;
        public static final int notification_tile_bg=2131230930;
        public static final int notify_panel_notification_icon_bg=2131230931;
        public static final int selector_btn_color_upgrade=2131230957;
        public static final int selector_btn_focus=2131230958;
        public static final int test_result_btn_bg=2131230999;
        public static final int update_head=2131231017;
    }
    public static final class id {
        public static final int action0=2131296265;
        public static final int action_container=2131296273;
        public static final int action_divider=2131296276;
        public static final int action_image=2131296277;
        public static final int action_text=2131296283;
        public static final int actions=2131296284;
        public static final int async=2131296291;
        public static final int blocking=2131296295;
        public static final int btn_container=2131296297;
        public static final int btn_do_upgrade=2131296298;
        public static final int btn_ignore_upgrade=2131296299;
        public static final int cancel_action=2131296303;
        public static final int chronometer=2131296306;
        public static final int detail=2131296315;
        public static final int end_padder=2131296346;
        public static final int forever=2131296360;
        public static final int icon=2131296364;
        public static final int icon_group=2131296365;
        public static final int info=2131296393;
        public static final int italic=2131296394;
        public static final int line1=2131296435;
        public static final int line3=2131296436;
        public static final int loadingbar=2131296446;
        public static final int media_actions=2131296452;
        public static final int normal=2131296460;
        public static final int notification_background=2131296461;
        public static final int notification_main_column=2131296462;
        public static final int notification_main_column_container=2131296463;
        public static final int progress=2131296476;
        public static final int progress_title=2131296480;
        public static final int progressbar=2131296481;
        public static final int right_icon=2131296492;
        public static final int right_side=2131296493;
        public static final int rl_do_upgrade=2131296496;
        public static final int rl_ignore_upgrade=2131296499;
        public static final int status_bar_latest_event_content=2131296533;
        public static final int text=2131296543;
        public static final int text2=2131296544;
        public static final int time=2131296547;
        public static final int title=2131296548;
        public static final int upgrade_container=2131296610;
    }
    public static final class integer {
        public static final int cancel_button_image_alpha=2131361795;
        public static final int status_bar_notification_info_maxnum=2131361797;
    }
    public static final class layout {
        public static final int activity_upgrade=2131427369;
        public static final int notification_action=2131427412;
        public static final int notification_action_tombstone=2131427413;
        public static final int notification_media_action=2131427414;
        public static final int notification_media_cancel_action=2131427415;
        public static final int notification_template_big_media=2131427416;
        public static final int notification_template_big_media_custom=2131427417;
        public static final int notification_template_big_media_narrow=2131427418;
        public static final int notification_template_big_media_narrow_custom=2131427419;
        public static final int notification_template_custom_big=2131427420;
        public static final int notification_template_icon_group=2131427421;
        public static final int notification_template_lines_media=2131427422;
        public static final int notification_template_media=2131427423;
        public static final int notification_template_media_custom=2131427424;
        public static final int notification_template_part_chronometer=2131427425;
        public static final int notification_template_part_time=2131427426;
    }
    public static final class string {
        public static final int app_name=2131623974;
        public static final int dialog_title=2131623994;
        public static final int do_retry=2131623996;
        public static final int do_upgrade=2131623997;
        public static final int ignore_upgrade=2131624022;
        public static final int no_upgrade=2131624051;
        public static final int load_upgrade=2131624039;
        public static final int progress_title=2131624064;
        public static final int status_bar_notification_info_overflow=2131624078;
    }
    public static final class style {
        public static final int DialogStyle=2131689638;
        public static final int TextAppearance_Compat_Notification=2131689733;
        public static final int TextAppearance_Compat_Notification_Info=2131689734;
        public static final int TextAppearance_Compat_Notification_Info_Media=2131689735;
        public static final int TextAppearance_Compat_Notification_Line2=2131689736;
        public static final int TextAppearance_Compat_Notification_Line2_Media=2131689737;
        public static final int TextAppearance_Compat_Notification_Media=2131689738;
        public static final int TextAppearance_Compat_Notification_Time=2131689739;
        public static final int TextAppearance_Compat_Notification_Time_Media=2131689740;
        public static final int TextAppearance_Compat_Notification_Title=2131689741;
        public static final int TextAppearance_Compat_Notification_Title_Media=2131689742;
        public static final int Widget_Compat_NotificationActionContainer=2131689846;
        public static final int Widget_Compat_NotificationActionText=2131689847;
    }
    public static final class styleable {
        public static final int[] FontFamily={
            2130968698, 2130968699, 2130968700, 2130968701,
            2130968702, 2130968703
        };
        public static final int FontFamily_fontProviderAuthority=0;
        public static final int FontFamily_fontProviderCerts=1;
        public static final int FontFamily_fontProviderFetchStrategy=2;
        public static final int FontFamily_fontProviderFetchTimeout=3;
        public static final int FontFamily_fontProviderPackage=4;
        public static final int FontFamily_fontProviderQuery=5;
        public static final int[] FontFamilyFont={
            2130968696, 2130968704, 2130968705
        };
        public static final int FontFamilyFont_font=0;
        public static final int FontFamilyFont_fontStyle=1;
        public static final int FontFamilyFont_fontWeight=2;
    }
    public static final class xml {
        public static final int file_paths=2131820544;
    }
}
