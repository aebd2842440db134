package me.dm7.barcodescanner.core;

public final class R {
    public static final class color {
        public static final int viewfinder_border = 2131230738;
        public static final int viewfinder_laser = 2131230739;
        public static final int viewfinder_mask = 2131230740;
    }

    public static final class id {
        public static final int camera_preview = 2131296323;
        public static final int view_finder_view = 2131296324;
    }

    public static final class integer {
        public static final int viewfinder_border_length = 2131427335;
        public static final int viewfinder_border_width = 2131427336;
    }

    public static final class layout {
        public static final int merge_camera_preview_view_finder = 2130903060;
    }

}
