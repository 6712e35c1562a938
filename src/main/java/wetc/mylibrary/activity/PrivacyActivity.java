/*
 * Shows the privacy policy string resource in a text view; start launches the page from any
 * context.
 */
package wetc.mylibrary.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import volumebooster.speaker.louder.booster.pro.R;
import wetc.mylibrary.LayoutResIds;

public class PrivacyActivity extends Activity {

    public static void start(Context context) {
        Intent intent = new Intent(context, PrivacyActivity.class);
        if (!(context instanceof Activity)) {
            // A non-Activity context, such as a service or the application, has no task to join,
            // so the new activity needs FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResIds.privacyLayoutResId);
        TextView text = findViewById(R.id.privacy_text);
        text.setText(R.string.privacy_policy);
    }
}
