package com.elvovia.h5;

public final class R {

    private R() {
    }

    public static final class id {
        private id() {
        }

        public static final int sch5_activity_yinsi_LL = 0x7f010000;
        public static final int sch5_activity_yinsi_all_ll = 0x7f010001;
        public static final int sch5_activity_yinsi_back = 0x7f010002;
        public static final int sch5_activity_yinsi_tv = 0x7f010003;
        public static final int sch5_activity_yinsi_tv_agree = 0x7f010004;
        public static final int sch5_activity_yinsi_tv_disagree = 0x7f010005;
        public static final int elvovia_h5_wv = 0x7f010006;
    }

    public static final class layout {
        private layout() {
        }

        public static final int activity_elvovia_h5 = 0x7f020000;
        public static final int activity_elvovia_yinsi = 0x7f020001;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static final int icon = 0x7f030000;
        public static final int sch5_background = 0x7f030001;
        public static final int sch5_button = 0x7f030002;
        public static final int sch5_return = 0x7f030003;
        public static final int sch5_white_btn = 0x7f030004;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 0x7f040000;
    }
}
