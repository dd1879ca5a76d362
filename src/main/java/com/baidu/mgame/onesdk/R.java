package com.baidu.mgame.onesdk;

public final class R {
    public static final class animator {
    }
    public static final class anim {
    }
    public static final class array {
    }
    public static final class attr {
    }
    public static final class bool {
    }
    public static final class color {
    }
    public static final class dimen {
    }
    public static final class drawable {
        public static final int app_icon = 0x7f020000;
        public static final int ic_launcher = 0x7f020002;
        public static final int logo = 0x7f020001;
    }
    public static final class id {
        public static final int button1 = 0x7f050002;
        public static final int button11 = 0x7f05000c;
        public static final int button15 = 0x7f050008;
        public static final int button16 = 0x7f05000d;
        public static final int button17 = 0x7f050007;
        public static final int button2 = 0x7f050003;
        public static final int button20 = 0x7f05000e;
        public static final int button21 = 0x7f05000f;
        public static final int button3 = 0x7f050004;
        public static final int button4 = 0x7f050006;
        public static final int button5 = 0x7f050009;
        public static final int button6 = 0x7f050005;
        public static final int button7 = 0x7f05000a;
        public static final int button9 = 0x7f05000b;
        public static final int buttonList = 0x7f050001;
        public static final int radio0 = 0x7f050011;
        public static final int radio1 = 0x7f050012;
        public static final int radio2 = 0x7f050013;
        public static final int radio3 = 0x7f050014;
        public static final int radio4 = 0x7f050015;
        public static final int radio5 = 0x7f050016;
        public static final int radioGroup1 = 0x7f050010;
        public static final int sdkchannel = 0x7f050000;
    }
    public static final class integer {
    }
    public static final class layout {
        public static final int activity_main = 0x7f040000;
        public static final int input_dialog = 0x7f040001;
    }
    public static final class menu {
    }
    public static final class mipmap {
    }
    public static final class plurals {
    }
    public static final class raw {
    }
    public static final class string {
        public static final int app_name = 0x7f030000;
        public static final int title = 0x7f030001;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f060000;
        public static final int AppTheme = 0x7f060001;
    }
    public static final class styleable {
    }
    public static final class xml {
    }
}
