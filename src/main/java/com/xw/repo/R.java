package com.xw.repo;

/**
 * Resource ids.
 */
public final class R {
    // no instance
    private R() {
    }

    public static final class styleable {

        private styleable() {
        }

        public static final int[] XEditText = {
                R.attr.x_clearDrawable,
                R.attr.x_disableClear,
                R.attr.x_disableEmoji,
                R.attr.x_hidePwdDrawable,
                R.attr.x_separator,
                R.attr.x_showPwdDrawable,
        };

        public static final int XEditText_x_clearDrawable = 0;
        public static final int XEditText_x_disableClear = 1;
        public static final int XEditText_x_disableEmoji = 2;
        public static final int XEditText_x_hidePwdDrawable = 3;
        public static final int XEditText_x_separator = 4;
        public static final int XEditText_x_showPwdDrawable = 5;
    }

    public static final class attr {

        private attr() {
        }

        public static final int x_clearDrawable = 0x7f04035f;
        public static final int x_disableClear = 0x7f040360;
        public static final int x_disableEmoji = 0x7f040361;
        public static final int x_hidePwdDrawable = 0x7f040362;
        public static final int x_separator = 0x7f040363;
        public static final int x_showPwdDrawable = 0x7f040364;
    }

    public static final class drawable {

        private drawable() {
        }

        public static final int x_et_svg_ic_clear_24dp = 0x7f080291;
        public static final int x_et_svg_ic_hide_password_24dp = 0x7f080292;
        public static final int x_et_svg_ic_show_password_24dp = 0x7f080293;
    }

    public static final class string {

        private string() {
        }

        public static final int app_name = 0x7f12002b;
    }
}
