/*
 * Tests the app-list library of LibraryUtils, AppStoreHelper, GalleryLoader and GiftActivity, plus
 * StatusBarUtil. A local HTTP server serves files from stubs/applist and records every file name
 * it is asked for in hits. Loaders fetch on a background thread and post their results to the
 * paused Robolectric main looper, so the tests idle that looper or poll before reading got. Play
 * Store presence is faked by installing its package name. Store links are checked through the next
 * started intent.
 */
package wetc.mylibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.*;
import android.widget.*;
import com.fenvaro.volumebooster5.AppHost;
import com.fenvaro.volumebooster5.activity.*;
import com.sun.net.httpserver.HttpServer;
import gallery.*;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import volumebooster.speaker.louder.booster.pro.R;
import wetc.mylibrary.activity.*;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    static final String PKG = "volumebooster.speaker.louder.booster.pro";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Synchronized, because the server's handler thread adds to it while the test thread reads it.
     */
    final List<String> hits = Collections.synchronizedList(new ArrayList<>());
    /**
     * Collects delivered items. It fills only once the main looper runs the loader's posted
     * result.
     */
    final List<GalleryItem> got = new ArrayList<>();
    HttpServer server;

    /**
     * Maps each request path onto a file under stubs/applist and records its name. A missing file
     * gets a 404; a length of -1 tells HttpServer to send no body.
     */
    @Before public void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18089), 0);
        server.createContext("/", x -> {
            File f = new File("stubs/applist" + x.getRequestURI().getPath());
            hits.add(f.getName());
            x.sendResponseHeaders(f.isFile() ? 200 : 404, f.isFile() ? f.length() : -1);
            if (f.isFile()) Files.copy(f.toPath(), x.getResponseBody());
            x.close();
        });
        server.start();
    }

    /**
     * Some tests stop the server themselves and null the field, hence the check.
     */
    @After public void stop() {
        if (server != null) server.stop(0);
    }

    /**
     * Runs every task due on the paused main looper, where loaders deliver their results.
     */
    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void await(BooleanSupplier done) throws Exception {
        // Polls up to 100 times, 50 ms apart (about 5 s), idling the main looper after each sleep
        // so posted results can land. The test fails if the condition still does not hold.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++, idle()) Thread.sleep(50);
        assertTrue(done.getAsBoolean());
    }

    /**
     * Reads the loader's private "thread" field by reflection and waits up to 5 s for it to end.
     * Renaming that field breaks this helper.
     */
    void join(GalleryLoader loader) throws Exception {
        java.lang.reflect.Field f = GalleryLoader.class.getDeclaredField("thread");
        f.setAccessible(true);
        ((Thread) f.get(loader)).join(5000);
    }

    /**
     * Installing a package named com.android.vending makes the Play Store look present.
     * Registering is then expected to deliver the three listed apps.
     */
    void loadWithStore(Activity a) throws Exception {
        PackageInfo p = new PackageInfo();
        p.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(p);
        LibraryUtils.register(a, got::addAll);
        await(() -> got.size() == 3);
    }

    <T extends Activity> ActivityController<T> next(Activity from, Class<T> c) {
        // Rebuilds the started activity from the very intent it was started with, so it receives
        // the same extras.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i);
    }

    /**
     * Expects the Play Store package with a market link whose referrer is URL-encoded: %3D is "="
     * and %26 is "&", giving utm_source=<this app> and utm_medium=click_download.
     */
    void assertStorePage(Activity from, String pkg) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals("com.android.vending market://details?id=" + pkg + "&referrer=utm_source%3D" + PKG
                + "%26utm_medium%3Dclick_download", i.getPackage() + " " + i.getDataString());
    }

    @Test public void mainScreenPreparesLoadsAndResetsTheLibrary() throws Exception {
        ActivityController<MainActivity> c = AppHost.launch();
        Activity main = c.get();
        // Launching the main screen is expected to create the icon directory.
        assertTrue(new File(AppStoreHelper.iconDir).isDirectory());
        loadWithStore(main);
        // one fetch: the launch without the Play Store loaded nothing
        assertEquals(List.of("apps.json"), hits);
        // Destroying the main screen must clear the app list and reset the index to 0. init then
        // restores 5, so that value is kept somewhere besides this field.
        AppStoreHelper.playIconIndex = 5;
        c.pause().stop().destroy();
        assertNull(AppStoreHelper.getAppList());
        assertEquals(0, AppStoreHelper.playIconIndex);
        LibraryUtils.init(main);
        assertEquals(5, AppStoreHelper.playIconIndex);
    }

    @Test public void loaderDeliversOnMainThreadAndNothingWhenReleasedOrDown() throws Exception {
        GalleryLoader loader = new GalleryLoader();
        loader.load(app, got::addAll);
        join(loader);
        // The worker has finished, but nothing arrives until the main looper runs the posted
        // result.
        assertTrue(got.isEmpty());
        idle();
        GalleryItem b = got.get(1);
        assertEquals(3, got.size());
        // Item 1 is expected to carry its icon URL pointing at the local server, taken from
        // apps.json.
        assertEquals("Pocket Flashlight http://127.0.0.1:18089/icons/b.png com.example.maker.flashlight",
                b.getTitle() + " " + b.getImageUrl() + " " + b.getPackageName());
        got.clear();
        loader = new GalleryLoader();
        loader.load(app, got::addAll);
        // Released before its worker ends, this loader must deliver nothing.
        loader.release();
        join(loader);
        // With the server down, the next fetch fails. That failure must also deliver nothing,
        // rather than throw.
        server.stop(0);
        server = null;
        loader = new GalleryLoader();
        loader.load(app, got::addAll);
        join(loader);
        idle();
        // Neither the released loader nor the failed one added items.
        assertTrue(got.isEmpty());
    }

    @Test public void giftPageShowsIconsAndOpensStorePage() throws Exception {
        Activity set = Robolectric.buildActivity(SettingActivity.class).setup().get();
        LibraryUtils.init(set);
        loadWithStore(set);
        LibraryUtils.showGift(set);
        // Creating the screen, without resuming it, is enough to build its grid.
        Activity gift = next(set, GiftActivity.class).create().get();
        GridView grid = gift.findViewById(R.id.grid);
        // A null convertView makes the adapter build a fresh cell for item 0.
        View cell = grid.getAdapter().getView(0, null, grid);
        ImageView icon = cell.findViewById(R.id.thumbnail);
        int placeholder = DrawableResIds.iconPlaceholderResId;
        assertEquals("Quick Notes", ((TextView) cell.findViewById(R.id.title)).getText().toString());
        // Until its icon downloads, the cell shows the placeholder; the await waits for it to be
        // swapped.
        assertEquals(placeholder, shadowOf(icon.getDrawable()).getCreatedFromResId());
        await(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() != placeholder);
        // downloaded into iconDir: a cell shows it at once, and keeps it when the icon of the
        // cell's earlier item arrives
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        View reused = grid.getAdapter().getView(1, null, grid);
        ImageView again = grid.getAdapter().getView(0, reused, grid).findViewById(R.id.thumbnail);
        Drawable shown = again.getDrawable();
        assertNotEquals(placeholder, shadowOf(shown).getCreatedFromResId());
        // Joins every thread started since the snapshot, so item 1's download finishes. The idle
        // then runs its posted result.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (!before.contains(t)) t.join(5000);
        idle();
        // The same drawable must still be shown, so item 1's late icon did not overwrite the
        // reused cell.
        assertSame(shown, again.getDrawable());
        grid.performItemClick(cell, 0, 0);
        // Clicking item 0 is expected to open the store page for its package.
        assertStorePage(gift, "com.example.maker.notes");
    }

    @Test public void statusBarIsTinted() {
        Activity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        StatusBarUtil.setStatusBarColor(a, android.R.color.holo_red_dark);
        // The translucent-status flag lets the tint view be drawn under the status bar.
        assertNotEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        // The tint is expected as the decor's last child, filled with the color and as tall as
        // StatusBarUtil.statusBarHeight.
        View tint = decor.getChildAt(decor.getChildCount() - 1);
        assertEquals(a.getColor(android.R.color.holo_red_dark), ((ColorDrawable) tint.getBackground()).getColor());
        assertEquals(StatusBarUtil.statusBarHeight, tint.getLayoutParams().height);
    }
}
