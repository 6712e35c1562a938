/*
 * Short names for the generated ids of the back button, three menu buttons, title and subtitle,
 * used to find them once the toolbar layout is inflated.
 */
package common;

import volumebooster.speaker.louder.booster.pro.R;

/**
 * View ids inside the toolbar layout.
 */
public final class ToolbarIds {

    public static final int backBtnId = R.id.toolbar_back;
    public static final int menu1Id = R.id.toolbar_menu1;
    public static final int menu2Id = R.id.toolbar_menu2;
    public static final int menu3Id = R.id.toolbar_menu3;
    public static final int titleId = R.id.toolbar_title;
    public static final int subtitleId = R.id.toolbar_subtitle;
}
