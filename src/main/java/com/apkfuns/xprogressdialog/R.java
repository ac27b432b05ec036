package com.apkfuns.xprogressdialog;

public final class R {

    private R() {
    }

    public static final class attr {
        public static final int heartColor = 2130968975;

        private attr() {
        }
    }

    public static final class drawable {
        public static final int bg_dialog = 2131230817;
        public static final int spot = 2131231259;

        private drawable() {
        }
    }

    public static final class id {
        public static final int message = 2131296943;
        public static final int progress = 2131297040;

        private id() {
        }
    }

    public static final class layout {
        public static final int view_xprogressdialog_circle_progress = 2131493175;
        public static final int view_xprogressdialog_heart_progress = 2131493176;
        public static final int view_xprogressdialog_spot = 2131493177;

        private layout() {
        }
    }

    public static final class style {
        public static final int dialog_msg_text = 2131886845;

        private style() {
        }
    }

    public static final class dimen {
        public static final int padding_dialog_bg = 2131165653;
        public static final int spot_progress_margin = 2131165659;
        public static final int spot_progress_spot_size = 2131165660;
        public static final int spot_progress_width = 2131165661;

        private dimen() {
        }
    }

    public static final class styleable {
        public static final int[] HeartProgressView = {2130968975};
        public static final int HeartProgressView_heartColor = 0;

        private styleable() {
        }
    }
}
