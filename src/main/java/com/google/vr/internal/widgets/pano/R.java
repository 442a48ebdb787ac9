package com.google.vr.internal.widgets.pano;

public final class R {

    public static final class color {
        public static final int alignment_marker_color = 2131230775;
    }

    public static final class dimen {
        public static final int alignment_marker_margin = 2131296324;
        public static final int alignment_marker_thickness = 2131296325;
        public static final int button_padding = 2131296337;
        public static final int transition_bottom_bar_height = 2131296273;
    }

    public static final class drawable {
        public static final int ic_settings_48dp = 2130837728;
        public static final int quantum_ic_arrow_back_white_24 = 2130837880;
        public static final int quantum_ic_arrow_downward_white_24 = 2130837881;
        public static final int quantum_ic_arrow_upward_white_24 = 2130837882;
        public static final int quantum_ic_cardboard_white_24 = 2130837883;
        public static final int quantum_ic_fullscreen_white_24 = 2130837884;
        public static final int quantum_ic_info_white_24 = 2130837885;
        public static final int quantum_ic_settings_white_24 = 2130837886;
        public static final int transition = 2130838064;
    }

    public static final class id {
        public static final int back_button = 2131558995;
        public static final int cardboard_button = 2131559008;
        public static final int control_layout = 2131559007;
        public static final int divider = 2131558975;
        public static final int fullscreen_back_button = 2131559005;
        public static final int fullscreen_button = 2131559009;
        public static final int info_button = 2131559006;
        public static final int transition_bottom_frame = 2131558999;
        public static final int transition_frame = 2131558994;
        public static final int transition_icon = 2131558997;
        public static final int transition_question_text = 2131559000;
        public static final int transition_switch_action = 2131559001;
        public static final int transition_text = 2131558998;
        public static final int transition_top_frame = 2131558996;
        public static final int ui_alignment_marker = 2131559003;
        public static final int ui_back_button = 2131559002;
        public static final int ui_settings_icon = 2131559004;
        public static final int vrwidget_inner_view = 2131558409;
    }

    public static final class layout {
        public static final int back_button = 2130968643;
        public static final int transition_view = 2130968819;
        public static final int ui_layer = 2130968820;
        public static final int ui_layer_with_portrait_support = 2130968821;
        public static final int ui_view_embed = 2130968822;
    }

    public static final class string {
        public static final int got_it = 2131165202;
        public static final int place_your_phone_into_cardboard = 2131165203;
        public static final int place_your_viewer_into_viewer_format = 2131165204;
        public static final int switch_viewer_action = 2131165205;
        public static final int switch_viewer_prompt = 2131165206;
        public static final int viewer_configured_dialog_title = 2131165207;
        public static final int viewer_configured_message_format = 2131165208;
    }

    public static final class style {
        public static final int CardboardDialogTheme = 2131361905;
        public static final int ControlButton = 2131361959;
        public static final int UiButton = 2131362033;
    }
}
