// Stand-in for the consent SDK: ads may be requested only once the user's consent is stored
// under "consent_given" in the default preferences, which nothing here writes but a test.
package consent;

import android.app.Activity;
import android.preference.PreferenceManager;

public class ConsentHelper {

    public static boolean canRequestAds(Activity activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("consent_given", false);
    }
}
