package com.evbeza.bible;

public final class R {

    public static final class attr {
    }

    public static final class color {
        public static final int window_bg = 0x7f070000;
    }

    public static final class drawable {
        public static final int widget_bg = 0x7f020000;
    }

    public static final class id {
        public static final int widget_root = 0x7f090000;
        public static final int widget_verse_ref = 0x7f090001;
        public static final int widget_verse_text = 0x7f090002;
    }

    public static final class layout {
        public static final int widget_verse = 0x7f040000;
    }

    public static final class mipmap {
        public static final int ic_launcher = 0x7f030000;
    }

    public static final class string {
        public static final int app_name = 0x7f060000;
        public static final int widget_name = 0x7f060001;
    }

    public static final class style {
        public static final int Theme_TheWay = 0x7f080000;
    }

    public static final class xml {
        public static final int widget_info = 0x7f050000;
    }
}
