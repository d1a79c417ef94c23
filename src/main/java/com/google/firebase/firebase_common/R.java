package com.google.firebase.firebase_common;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int font = 2130837662;
        public static final int fontProviderAuthority = 2130837664;
        public static final int fontProviderCerts = 2130837665;
        public static final int fontProviderFetchStrategy = 2130837666;
        public static final int fontProviderFetchTimeout = 2130837667;
        public static final int fontProviderPackage = 2130837668;
        public static final int fontProviderQuery = 2130837669;
        public static final int fontStyle = 2130837670;
        public static final int fontWeight = 2130837672;

        private attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130903040;

        private bool() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2130968668;
        public static final int notification_icon_bg_color = 2130968669;
        public static final int notification_material_background_media_default_color = 2130968670;
        public static final int primary_text_default_material_dark = 2130968675;
        public static final int ripple_material_light = 2130968680;
        public static final int secondary_text_default_material_dark = 2130968681;
        public static final int secondary_text_default_material_light = 2130968682;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131034217;
        public static final int compat_button_inset_vertical_material = 2131034218;
        public static final int compat_button_padding_horizontal_material = 2131034219;
        public static final int compat_button_padding_vertical_material = 2131034220;
        public static final int compat_control_corner_material = 2131034221;
        public static final int notification_action_icon_size = 2131034235;
        public static final int notification_action_text_size = 2131034236;
        public static final int notification_big_circle_margin = 2131034237;
        public static final int notification_content_margin_start = 2131034238;
        public static final int notification_large_icon_height = 2131034239;
        public static final int notification_large_icon_width = 2131034240;
        public static final int notification_main_column_padding_top = 2131034241;
        public static final int notification_media_narrow_margin = 2131034242;
        public static final int notification_right_icon_size = 2131034243;
        public static final int notification_right_side_padding_top = 2131034244;
        public static final int notification_small_icon_background_padding = 2131034245;
        public static final int notification_small_icon_size_as_large = 2131034246;
        public static final int notification_subtext_size = 2131034247;
        public static final int notification_top_pad = 2131034248;
        public static final int notification_top_pad_large_text = 2131034249;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131099861;
        public static final int notification_bg = 2131099862;
        public static final int notification_bg_low = 2131099863;
        public static final int notification_bg_low_normal = 2131099864;
        public static final int notification_bg_low_pressed = 2131099865;
        public static final int notification_bg_normal = 2131099866;
        public static final int notification_bg_normal_pressed = 2131099867;
        public static final int notification_icon_background = 2131099868;
        public static final int notification_template_icon_bg = 2131099870;
        public static final int notification_template_icon_low_bg = 2131099871;
        public static final int notification_tile_bg = 2131099872;
        public static final int notify_panel_notification_icon_bg = 2131099873;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action0 = 2131165223;
        public static final int action_container = 2131165231;
        public static final int action_divider = 2131165233;
        public static final int action_image = 2131165234;
        public static final int action_text = 2131165240;
        public static final int actions = 2131165241;
        public static final int async = 2131165254;
        public static final int blocking = 2131165260;
        public static final int cancel_action = 2131165274;
        public static final int chronometer = 2131165282;
        public static final int end_padder = 2131165319;
        public static final int forever = 2131165327;
        public static final int icon = 2131165334;
        public static final int icon_group = 2131165335;
        public static final int info = 2131165339;
        public static final int italic = 2131165342;
        public static final int line1 = 2131165347;
        public static final int line3 = 2131165348;
        public static final int media_actions = 2131165358;
        public static final int normal = 2131165368;
        public static final int notification_background = 2131165369;
        public static final int notification_main_column = 2131165370;
        public static final int notification_main_column_container = 2131165371;
        public static final int right_icon = 2131165448;
        public static final int right_side = 2131165449;
        public static final int status_bar_latest_event_content = 2131165483;
        public static final int text = 2131165495;
        public static final int text2 = 2131165496;
        public static final int time = 2131165502;
        public static final int title = 2131165504;

        private id() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131230722;
        public static final int google_play_services_version = 2131230724;
        public static final int status_bar_notification_info_maxnum = 2131230725;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131361844;
        public static final int notification_action_tombstone = 2131361845;
        public static final int notification_media_action = 2131361846;
        public static final int notification_media_cancel_action = 2131361847;
        public static final int notification_template_big_media = 2131361848;
        public static final int notification_template_big_media_custom = 2131361849;
        public static final int notification_template_big_media_narrow = 2131361850;
        public static final int notification_template_big_media_narrow_custom = 2131361851;
        public static final int notification_template_custom_big = 2131361852;
        public static final int notification_template_icon_group = 2131361853;
        public static final int notification_template_lines_media = 2131361854;
        public static final int notification_template_media = 2131361855;
        public static final int notification_template_media_custom = 2131361856;
        public static final int notification_template_part_chronometer = 2131361857;
        public static final int notification_template_part_time = 2131361858;

        private layout() {
        }
    }

    public static final class string {
        public static final int common_google_play_services_unknown_issue = 2131492938;
        public static final int status_bar_notification_info_overflow = 2131493022;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131558643;
        public static final int TextAppearance_Compat_Notification_Info = 2131558644;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131558645;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131558646;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131558647;
        public static final int TextAppearance_Compat_Notification_Media = 2131558648;
        public static final int TextAppearance_Compat_Notification_Time = 2131558649;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131558650;
        public static final int TextAppearance_Compat_Notification_Title = 2131558651;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131558652;
        public static final int Widget_Compat_NotificationActionContainer = 2131558762;
        public static final int Widget_Compat_NotificationActionText = 2131558763;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] FontFamily;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int[] FontFamilyFont;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;

        static {
            int[] fontFamilyAttrs = new int[]{R.attr.fontProviderAuthority, R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery};
            FontFamily = fontFamilyAttrs;
            FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, R.attr.font, R.attr.fontStyle, 2130837671, R.attr.fontWeight, 2130837865};
        }

        private styleable() {
        }
    }
}
