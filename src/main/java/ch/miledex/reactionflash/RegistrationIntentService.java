/*
 * Queues device registration as background work and announces its end with an in-process
 * broadcast.
 */
package ch.miledex.reactionflash;

import app.drawing.DeviceRegistrar;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Registers the device with the registration service off the main thread, then tells MainActivity.
 */
public class RegistrationIntentService extends JobIntentService {
    private static final int JOB_ID = 341;

    public static void enqueueWork(Context context, Intent intent) {
        // Every piece of work for this service is queued under one fixed job id, as
        // JobIntentService requires for a given class.
        enqueueWork(context, RegistrationIntentService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        DeviceRegistrar.getInstance().registerDevice();
        // Receivers must listen for this exact action string; the broadcast goes out right after
        // registerDevice returns.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("REGISTRATION_COMPLETE"));
    }
}
