/*
 * Holds the screen-size constants for the store's fragments, computed once when the class loads.
 */
package com.mellelia.android.components.ntstore.fragment;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * Base of the store's fragments. The sizes the screens lay out with are worked out once from the
 * display's width in pixels; "padding" is 8dp and "small padding" 4dp, one more than the cells in
 * a row. For example, on a 480 pixel wide hdpi display WIDTH_ONE_THRID_WITH_PADDING is
 * (480 - 4 * 12) / 3 = 144.
 */
public class BaseFragment extends SherlockFragment {
    /**
     * Resources.getSystem() gives the system's display metrics. They are read only once, so none
     * of these values change after a rotation.
     */
    private static final DisplayMetrics DISPLAY = Resources.getSystem().getDisplayMetrics();
    /**
     * Example: at density 1.5, PADDING is (int) 12.0 = 12 and SMALL_PADDING is 6; the casts drop
     * any fraction.
     */
    private static final int PADDING = (int) (8 * DISPLAY.density);
    private static final int SMALL_PADDING = (int) (4 * DISPLAY.density);

    public static int WIDTH_FULL_SCREEN = DISPLAY.widthPixels;
    public static int WIDTH_HALF = WIDTH_FULL_SCREEN / 2;
    public static int WIDTH_HALF_WITH_PADDING = (WIDTH_FULL_SCREEN - 3 * PADDING) / 2;
    public static int WIDTH_ONE_THRID = WIDTH_FULL_SCREEN / 3;
    public static int WIDTH_ONE_THRID_WITH_PADDING = (WIDTH_FULL_SCREEN - 4 * PADDING) / 3;
    public static int WIDTH_ONE_THRID_WITH_SMALL_PADDING = (WIDTH_FULL_SCREEN - 4 * SMALL_PADDING) / 3;
    public static int WIDTH_ONE_FOURTH = WIDTH_FULL_SCREEN / 4;
    public static int WIDTH_ONE_FOURTH_WITH_PADDING = (WIDTH_FULL_SCREEN - 5 * PADDING) / 4;

    /** Banners are half as high as wide; the shopping-guide's are a third. */
    public static int REC_BANNER_IMG_HEIGHT = WIDTH_FULL_SCREEN / 2;
    public static int REC_BANNER_IMG_HEIGHT_SHOPPINGUIDE = WIDTH_FULL_SCREEN / 3;
    /**
     * Example: on the 480 pixel hdpi display, WIDTH_HALF_WITH_PADDING is (480 - 3 * 12) / 2 = 222,
     * so this value is 111.
     */
    public static int REC_MID_HEIGHT = WIDTH_HALF_WITH_PADDING / 2;
    /**
     * On the same display this is (480 - 4 * 6) / 3 = 152.
     */
    public static int REC_GRID_HEIGHT = WIDTH_ONE_THRID_WITH_SMALL_PADDING;

    protected int mScreenWidth = WIDTH_FULL_SCREEN;
}
