/*
 * On each start, launches LoginActivity as a launcher tap would and, when the intent carries an
 * actionType, shows the rent notification and relays the action as a broadcast. A background
 * thread waits half a second, then sends that broadcast once a second until a stop broadcast sets
 * stopRequested or ten sends have gone out; it then unregisters its receiver and stops the
 * service. stopRequested is the only state the receiver and the thread share.
 */
package pl.cysavo.pda.android.alttaxishared.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import app.soldarel.commands.NotificationHelper;
import app.log.Logger2;

import pl.cysavo.pda.android.alttaxishared.activities.LoginActivity;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;

public class NotificationActionService extends Service
{
    private BroadcastReceiver stopReceiver;
    /**
     * Reset to false on each start and set to true by the stop receiver; the sender thread checks
     * it before each broadcast.
     */
    private boolean stopRequested = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        this.stopRequested = false;

        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
        Intent activityIntent = new Intent(this, LoginActivity.class);
        activityIntent.setAction(Intent.ACTION_MAIN);
        activityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(activityIntent);

        if(intent != null && intent.getStringExtra("actionType") != null) {
            // The receiver is also kept in a final local, so the thread unregisters the very
            // instance it registered, even if a later start replaces stopReceiver.
            final BroadcastReceiver receiver = this.stopReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    stopRequested = true;
                }
            };
            registerReceiver(this.stopReceiver, new IntentFilter("pl.cysavo.pda.android.alttaxishared.notificationActionService_stop"));

            ClientObjDataExtended objData = (ClientObjDataExtended) intent.getSerializableExtra("objData");
            RentData rentData = (RentData)intent.getSerializableExtra("rentData");
            // The fourth argument is true only when the actionType extra equals the literal text
            // "actionType".
            NotificationHelper.showRentNotification(this, objData, rentData, intent.getStringExtra("actionType").equals("actionType"), true, true, false, false);

            new Thread(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        Thread.sleep(500);

                        // Repeat the broadcast until a stop is requested, at most 10 times
                        for(int i = 0; !NotificationActionService.this.stopRequested && (i < 10); i++)
                        {
                            // With no stop, this sends 10 broadcasts about 1 s apart, so the
                            // thread runs about 10.5 s; a stop that arrives during the sleep after
                            // the third send ends the loop with three sends.
                            Intent notificationActionBroadcastIntent = new Intent("pl.cysavo.pda.android.alttaxishared.controllers.SelneRiaController.notification_action_broadcast");

                            notificationActionBroadcastIntent.putExtra("actionType", intent.getStringExtra("actionType"));
                            notificationActionBroadcastIntent.putExtra("objData", objData);
                            notificationActionBroadcastIntent.putExtra("rentData", rentData);
                            // actionTimeout defaults to 3000 when the start intent lacks it.
                            notificationActionBroadcastIntent.putExtra("actionTimeout", intent.getIntExtra("actionTimeout", 3000));

                            NotificationActionService.this.sendBroadcast(notificationActionBroadcastIntent);
                            Thread.sleep(1000);
                        }

                        // Reached only when the loop ends normally; an interrupt skips both
                        // unregistering and stopSelf.
                        unregisterReceiver(receiver);

                        NotificationActionService.this.stopSelf();
                    }
                    catch(InterruptedException e)
                    {
                        Logger2.debug("NotificationActionService", e.toString());
                    }
                }
            }).start();
        }

        // START_NOT_STICKY: the system does not recreate the service after killing it, so an
        // interrupted send loop is not resumed.
        return START_NOT_STICKY;
    }

    public IBinder onBind(Intent intent)
    {
        // Binding returns no binder; the service is driven only by start intents.
        return null;
    }
}
