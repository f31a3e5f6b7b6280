package com.belrazo.binder;

public final class R {
    private R() {}

    public static final class color {
        public static final int mxGray=2131099833;

        private color() {}
    }

    public static final class drawable {
        public static final int annotation_laserpointer=2131230817;
        public static final int files_unknown_big=2131230915;
        public static final int play_button=2131231492;

        private drawable() {}
    }

    public static final class id {
        public static final int annotation_view=2131296385;
        public static final int background=2131296422;
        public static final int btn_back=2131296446;
        public static final int btn_play=2131296457;
        public static final int cache_bitmap_dirty_key=2131296472;
        public static final int cache_bitmap_key=2131296473;
        public static final int draw=2131296774;
        public static final int fl_page_background=2131296885;
        public static final int hscroll=2131297010;
        public static final int indicator=2131297100;
        public static final int pager=2131297553;
        public static final int progress=2131297683;
        public static final int svg=2131298000;
        public static final int top=2131298100;
        public static final int tv_file_name=2131298113;
        public static final int tv_file_size=2131298114;
        public static final int vscroll=2131298252;
        public static final int webview=2131298258;

        private id() {}
    }

    public static final class layout {
        public static final int binder_pager=2131427394;
        public static final int fragment_filesharing_view=2131427499;
        public static final int fragment_page=2131427501;
        public static final int fragment_sharing_view=2131427505;
        public static final int layout_image_page=2131427526;
        public static final int layout_location_page=2131427527;
        public static final int layout_media_page=2131427528;
        public static final int layout_pdf_page=2131427530;
        public static final int layout_top_layer=2131427533;
        public static final int layout_unknown_page=2131427534;
        public static final int layout_web_page=2131427535;

        private layout() {}
    }

    public static final class string {
        public static final int Preview_not_available=2131689480;
        public static final int app_name=2131689584;

        private string() {}
    }

    public static final class style {
        public static final int AppTheme=2131755014;

        private style() {}
    }
}
