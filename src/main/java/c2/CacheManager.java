/*
 * Builds and keeps the booster service's ongoing notification. init creates a low-importance
 * channel on Android 8 and later and moves the service to the foreground, update re-posts the
 * notification with fresh state, and release takes it down. Each build reads the on/off state and
 * level from VbService and wires the switch, close and five preset controls to broadcasts limited
 * to this app. The context must be the Service itself, since init and release cast it.
 */
package c2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.fenvaro.volumebooster5.activity.MainActivity;
import com.fenvaro.volumebooster5.service.VbService;

import volumebooster.speaker.louder.booster.pro.R;

public class CacheManager {

    /**
     * Shared by startForeground and notify, so update replaces the foreground notification rather
     * than adding a second one.
     */
    private static final int NOTIFICATION_ID = 1001;
    private static final String CHANNEL_ID = "vb_speaker_service";
    /**
     * LEVEL_VIEWS[i] shows LEVELS[i], so both arrays must keep the same length and order.
     */
    private static final int[] LEVELS = {0, 30, 50, 80, 100};
    private static final int[] LEVEL_VIEWS = {R.id.iv_notify_0, R.id.iv_notify_30, R.id.iv_notify_50,
            R.id.iv_notify_80, R.id.iv_notify_100};

    private final Context context;
    private final NotificationManager notificationManager;

    public CacheManager(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.vb_speaker_channel_name), NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }
        ((Service) context).startForeground(NOTIFICATION_ID, build());
    }

    public void update() {
        notificationManager.notify(NOTIFICATION_ID, build());
    }

    public void release() {
        ((Service) context).stopForeground(true);
    }

    private Notification build() {
        VbService service = VbService.getInstance();
        boolean enabled = service.isLoudnessEnabled();
        int level = service.getLevel();

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.vb_speaker_notification);
        views.setTextViewText(R.id.tv_notify_switch,
                context.getString(enabled ? R.string.vb_speaker_notify_on : R.string.vb_speaker_notify_off));
        views.setTextViewText(R.id.tv_notify_level, context.getString(R.string.vb_speaker_notify_level, level));
        views.setOnClickPendingIntent(R.id.tv_notify_switch,
                broadcast(1, new Intent("volumebooster.speaker.louder.booster.pro.NOTIFY_SWITCH_ACTION")));
        views.setOnClickPendingIntent(R.id.tv_notify_close,
                broadcast(2, new Intent("volumebooster.speaker.louder.booster.pro.NOTIFY_CLOSE_ACTION")));
        for (int i = 0; i < LEVELS.length; i++) {
            // Selected only on an exact match: level 50 marks the third icon, level 40 marks none.
            views.setImageViewResource(LEVEL_VIEWS[i], presetIconRes(enabled, level == LEVELS[i]));
            Intent intent = new Intent("volumebooster.speaker.louder.booster.pro.NOTIFY_LEVEL_ACTION");
            intent.putExtra("level", LEVELS[i]);
            // Request codes 3 to 7 keep each preset's PendingIntent apart; intents differing only
            // in extras would otherwise share one, and all would carry the same level. Switch and
            // close use 1 and 2.
            views.setOnClickPendingIntent(LEVEL_VIEWS[i], broadcast(3 + i, intent));
        }

        // Android 8 and later need the channel-aware builder.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        return builder.setSmallIcon(R.drawable.vb_speaker_ic_notify)
                .setContent(views)
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(context, 0,
                        new Intent(context, MainActivity.class), PendingIntent.FLAG_IMMUTABLE))
                .build();
    }

    private PendingIntent broadcast(int requestCode, Intent intent) {
        // An explicit package keeps these broadcasts to this app's own receivers.
        intent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    // Same choice as MainActivity's preset icons
    private int presetIconRes(boolean enabled, boolean selected) {
        // Four drawables: enabled picks the on or off pair, and selected picks within that pair.
        if (enabled) {
            return selected ? R.drawable.vb_speaker_bg_notify_on_selected : R.drawable.vb_speaker_bg_notify_on;
        }
        return selected ? R.drawable.vb_speaker_bg_notify_off_selected : R.drawable.vb_speaker_bg_notify_off;
    }
}
