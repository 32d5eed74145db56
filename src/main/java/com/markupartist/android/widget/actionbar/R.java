package com.markupartist.android.widget.actionbar;

public final class R {
    public static final class attr {
        public static final int title = 2130772002;
    }
    public static final class color {
        public static final int actionbar_background_end = 2131230740;
        public static final int actionbar_background_item_pressed_end = 2131230742;
        public static final int actionbar_background_item_pressed_start = 2131230741;
        public static final int actionbar_background_start = 2131230739;
        public static final int actionbar_separator = 2131230737;
        public static final int actionbar_title = 2131230738;
    }
    public static final class dimen {
        public static final int actionbar_height = 2131165197;
        public static final int actionbar_item_height = 2131165198;
        public static final int actionbar_item_width = 2131165199;
    }
    public static final class drawable {
        public static final int actionbar_back_indicator = 2130837504;
        public static final int actionbar_background = 2130837505;
        public static final int actionbar_btn = 2130837506;
        public static final int actionbar_btn_normal = 2130837507;
        public static final int actionbar_btn_pressed = 2130837508;
        public static final int icon = 2130837601;
    }
    public static final class id {
        public static final int actionbar_actions = 2131099674;
        public static final int actionbar_home = 2131099669;
        public static final int actionbar_home_bg = 2131099671;
        public static final int actionbar_home_btn = 2131099672;
        public static final int actionbar_home_is_back = 2131099673;
        public static final int actionbar_home_logo = 2131099670;
        public static final int actionbar_item = 2131099677;
        public static final int actionbar_progress = 2131099675;
        public static final int actionbar_title = 2131099676;
        public static final int screen = 2131099668;
    }
    public static final class layout {
        public static final int actionbar = 2130903040;
        public static final int actionbar_item = 2130903041;
    }
    public static final class string {
        public static final int actionbar_activity_not_found = 2131296309;
        public static final int app_name = 2131296308;
        public static final int hello = 2131296307;
    }
    public static final class style {
        public static final int ActionBar = 2131361794;
        public static final int ActionBarHomeItem = 2131361796;
        public static final int ActionBarHomeLogo = 2131361797;
        public static final int ActionBarItem = 2131361795;
        public static final int ActionBarProgressBar = 2131361798;
    }
    public static final class styleable {
        public static final int[] ActionBar = {
            0x7f010022
        };
        public static final int ActionBar_title = 0;
    }
}
