/*
 * The toolbar layout's resource id under a short name, for inflation.
 */
package common;

import volumebooster.speaker.louder.booster.pro.R;

public final class ToolbarLayouts {

    public static final int toolbarLayout = R.layout.vb_speaker_toolbar;
}
