package com.lorvavan;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int controlbgcolor=0x7f040004;
        public static final int introbgcolor=0x7f040000;
        public static final int introbgcolor2=0x7f040001;
        public static final int mediatitlebgcolor=0x7f040002;
        public static final int seekbarbgcolor=0x7f040003;
    }
    public static final class drawable {
        public static final int btn_home=0x7f020000;
        public static final int ic_action_search=0x7f020001;
        public static final int ic_launcher=0x7f020002;
        public static final int intro=0x7f020003;
        public static final int intro_m2mlogo=0x7f020004;
        public static final int jjh=0x7f020005;
        public static final int pause=0x7f020006;
        public static final int play=0x7f020007;
    }
    public static final class id {
        public static final int bPlay=0x7f080007;
        public static final int controlLayout=0x7f080006;
        public static final int detailLayout=0x7f080009;
        public static final int detailView=0x7f08000a;
        public static final int imageView=0x7f08000b;
        public static final int menu_settings=0x7f08000c;
        public static final int seekBarLayout=0x7f080004;
        public static final int textView1=0x7f080008;
        public static final int title_home=0x7f080001;
        public static final int title_layout=0x7f080000;
        public static final int videoPB=0x7f080003;
        public static final int videoSeekBar=0x7f080005;
        public static final int videoView=0x7f080002;
    }
    public static final class layout {
        public static final int player_main=0x7f030000;
        public static final int splash=0x7f030001;
    }
    public static final class menu {
        public static final int player_main=0x7f070000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int hello_world=0x7f050001;
        public static final int menu_settings=0x7f050002;
        public static final int title_activity_player=0x7f050003;
    }
    public static final class style {
        public static final int AppTheme=0x7f060000;
    }
}
