/*
 * Exercises the ad parts of ADApplication and AppStoreHelper. One test checks that a banner lands
 * in the settings screen's ad container. The other follows the app-open ad across screens going to
 * the background and coming back to the front. That ad is tried only after consent is stored in
 * the default preferences, and never when the launcher screen comes up. Results are read back
 * through the log tags that ConsentHelper, AppOpenManager and the SDK write.
 */
package wetc.mylibrary;

import static org.junit.Assert.*;

import android.preference.PreferenceManager;
import android.view.ViewGroup;
import androidx.startup.InitializationProvider;
import com.fenvaro.volumebooster5.AppHost;
import com.fenvaro.volumebooster5.activity.SettingActivity;
import com.google.android.gms.ads.AdView;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import volumebooster.speaker.louder.booster.pro.R;

@RunWith(RobolectricTestRunner.class)
public class ADApplicationTest {

    /**
     * Gives the application a fixed unit id, with splash and ads-disabled both off, so the
     * app-open path runs and its log names "unit".
     */
    public static class App extends ADApplication {
        protected String getAdUnitId() { return "unit"; }
        protected boolean isSplashEnabled() { return false; }
        protected boolean isAdsDisabled() { return false; }
    }

    ActivityController<SettingActivity> settings() {
        return Robolectric.buildActivity(SettingActivity.class).setup();
    }

    /**
     * Pausing and stopping sends the screen to the background. Advancing the main looper by one
     * second then runs callbacks posted for up to that long.
     */
    void toBackground(ActivityController<?> c) {
        c.pause().stop();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test public void bannerJoinsTheSettingsAdLayout() {
        SettingActivity a = settings().get();
        ViewGroup box = a.findViewById(R.id.ad_layout);
        // The banner is expected to become the only child of the container, and that child must be
        // an AdView.
        AppStoreHelper.showBannerAd(a, box, "unit");
        assertEquals(1, box.getChildCount());
        assertTrue(box.getChildAt(0) instanceof AdView);
    }

    @Test
    @Config(application = App.class)
    public void appOpenAdOnForegroundOnlyWithConsentAndNotOverLauncher() {
        // Creating the androidx startup provider under the app's authority runs its registered
        // initializers, as a real app launch would.
        Robolectric.setupContentProvider(InitializationProvider.class, "volumebooster.speaker.louder.booster.pro.androidx-startup");
        ActivityController<?> front = settings();
        // Before consent, the first "gdpr" log says ads cannot be requested, and no app-open
        // attempt is logged.
        assertEquals("show open ads can not RequestAds..", ShadowLog.getLogsForTag("gdpr").get(0).msg);
        assertTrue(ShadowLog.getLogsForTag("AppOpenManager").isEmpty());
        // commit() writes at once, so the consent check on the next foreground already sees true.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("consent_given", true).commit();
        toBackground(front);
        // A new settings screen coming to the front is the foreground event. With consent stored,
        // one app-open attempt is expected, and the log shows that no ad exists for "unit".
        toBackground(settings());
        assertEquals("no app-open ad available for unit", ShadowLog.getLogsForTag("AppOpenManager").get(0).msg);
        // Clearing the logs means the checks below see only what the launch writes.
        ShadowLog.reset();
        AppHost.launch();
        assertTrue(ShadowLog.getLogsForTag("AppOpenManager").isEmpty());
        // Opening the launcher screen must try no app-open ad, yet it is expected to log a splash
        // message under "WetcSdk".
        assertTrue(ShadowLog.getLogsForTag("WetcSdk").stream().anyMatch(l -> l.msg.startsWith("this is splash")));
    }
}
