/*
 * Re-exports the generated thumbnail and title ids under short names.
 */
package wetc.mylibrary;

import volumebooster.speaker.louder.booster.pro.R;

/**
 * View ids of the gift grid cell.
 */
public final class IdRes {
    public static final int thumbnail = R.id.thumbnail;
    public static final int title = R.id.title;
}
