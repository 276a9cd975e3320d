/*
 * Keeps journey detection running as a started service. onCreate gives LocationManager the
 * application context and starts it, may promote the service to the foreground, then registers a
 * receiver for screen unlock, outgoing-call and phone-state broadcasts. onDestroy undoes these
 * steps in reverse order.
 */
package com.evvirix.journey;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;

import com.evvirix.journey.location.LocationManager;
import com.evvirix.journey.receive.PhoneReceiver;
import com.evvirix.journey.utils.JourneyConfig;

/**
 * Started by HandleJourneyService. Runs LocationManager's journey detection, in the foreground with
 * JourneyConfig's notification when isForeground, and counts phone use through one PhoneReceiver.
 */
public class JourneyService extends Service {

    /**
     * Created and registered in onCreate and unregistered in onDestroy, so it lives exactly as
     * long as this service instance.
     */
    private PhoneReceiver phoneReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs only when started.
        return null;
    }

    /**
     * Runs once per service instance, so LocationManager is started once.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Passes the application context rather than the service itself, so LocationManager holds
        // a context that outlives this service.
        LocationManager.getInstance().setContext(getApplicationContext());
        LocationManager.getInstance().start();

        if (JourneyConfig.isForeground) {
            Notification notification = new NotificationCompat.Builder(this)
                    .setContentTitle(JourneyConfig.ConfigNotificationTitle)
                    .setContentText(JourneyConfig.ConfigNotificationMessage)
                    .setSmallIcon(JourneyConfig.ConfigNotificationSmallIcon)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), JourneyConfig.ConfigNotificationLargeIcon))
                    .build();
            // The fixed id ties the notification to this service, which keeps it shown while the
            // service stays in the foreground.
            startForeground(JourneyConfig.JourneyServiceNotificationId, notification);
        }

        phoneReceiver = new PhoneReceiver();
        // The filter combines three actions so that one receiver handles unlocks, outgoing calls
        // and call-state changes.
        IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(phoneReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; onCreate then
        // runs again and restarts LocationManager.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver before stopping LocationManager, the reverse of onCreate's
        // order.
        unregisterReceiver(phoneReceiver);
        LocationManager.getInstance().stop();
        super.onDestroy();
    }
}
