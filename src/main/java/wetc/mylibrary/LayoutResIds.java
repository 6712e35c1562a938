package wetc.mylibrary;

/**
 * Literal layout resource ids; they do not follow regenerated resources.
 */
public final class LayoutResIds {

public static final int layoutResIdA = 2131492893;

public static final int layoutResIdB = 2131492894;

public static final int layoutResIdC = 2131492926;
}
