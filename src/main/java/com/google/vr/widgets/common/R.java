package com.google.vr.widgets.common;

public final class R {
    public static final class drawable {
        public static final int quantum_ic_arrow_back_white_24 = 2130837880;
        public static final int quantum_ic_cardboard_white_24 = 2130837883;
        public static final int quantum_ic_fullscreen_white_24 = 2130837884;
        public static final int quantum_ic_info_white_24 = 2130837885;
    }

    public static final class dimen {
        public static final int button_padding = 2131296337;
    }

    public static final class id {
        public static final int cardboard_button = 2131559008;
        public static final int control_layout = 2131559007;
        public static final int fullscreen_back_button = 2131559005;
        public static final int fullscreen_button = 2131559009;
        public static final int info_button = 2131559006;
        public static final int vrwidget_inner_view = 2131558409;
    }

    public static final class layout {
        public static final int ui_view_embed = 2130968822;
    }

    public static final class style {
        public static final int ControlButton = 2131361959;
    }
}
