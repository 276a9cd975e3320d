/*
 * Background service that turns each finished trip's buffered location samples into an upload
 * batch, keeps the batches in a queue that is persisted to a file, and sends them. The first start
 * command runs setup: it starts JourneyService, reloads and resends the saved queue, then
 * registers start and stop listeners on the LocationManager singleton. When a trip passes the
 * driving check, JourneyStopListener calls processCompletedJourney, which tags the samples and
 * queues a batch. Each add or removal rewrites the file and reruns processQueue. mJourneysInFlight
 * keeps a batch from being sent again while it awaits an answer.
 */
package com.evvirix.journey;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.util.Log;

import com.evvirix.journey.data.LocationSample;
import com.evvirix.journey.http.SdkJourneyUploadRequest;
import com.evvirix.journey.http.request.GpsSampleRequestModel;
import com.evvirix.journey.http.request.TelemetryBatchRequestModel;
import com.evvirix.journey.http.util.FileObjectStore;
import com.evvirix.journey.location.LocationManager;
import com.evvirix.journey.utils.JourneyConfig;
import com.evvirix.journey.utils.JourneyLogger;
import com.evvirix.journey.utils.LocationBuffer;

import java.util.ArrayList;
import java.util.List;

public class HandleJourneyService extends Service {

    static final String TAG = "HandleJourneyService" ;
    /**
     * The whole queue is written to this file after every add and removal, so pending batches
     * survive a restart of the service.
     */
    private static final String PENDING_JOURNEYS = "pendingJourneys.sdf";
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Null until setup runs; onStartCommand uses null to mean the service is not set up yet.
     */
    private ArrayList<TelemetryBatchRequestModel> mJourneysToUpload = null ;
    /**
     * Batches sent and not yet answered. processQueue skips them, so none is sent twice at once.
     */
    final ArrayList<TelemetryBatchRequestModel> mJourneysInFlight = new ArrayList<TelemetryBatchRequestModel>();
    Handler reTryhandler = new Handler() ;
    Intent refreshDataIntent = new Intent(JourneyConfig.REFRESH_DATA_MESSAGE_ACTION) ;
    /**
     * Counts down 20 s in 1 s ticks; when it finishes, the timer broadcasts refreshDataIntent.
     */
    CountDownTimer refreshDataTimer = new RefreshDataTimer(this, 20000, 1000) ;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so clients reach the service only through start commands.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated start commands skip setup, so the file is not reloaded and the listeners are
        // not replaced once the queue exists.
        if (mJourneysToUpload == null) {
            journeyManagerSetup();
        }

        // START_STICKY asks the system to restart the service after it is killed. The new instance
        // has a null queue, so setup runs again.
        return Service.START_STICKY;

    }

    /**
     * Creates and acquires the lock only while the field is empty, so repeated calls hold a single
     * lock. It is acquired without a timeout and is held until releaseWakeLock.
     */
    private void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getCanonicalName());
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        }
    }

    /**
     * Clears the field after releasing, so a later acquireWakeLock creates a new lock.
     */
    private void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            Log.i(TAG, "call releaseWakeLock");
            wakeLock.release();
            wakeLock = null;
        }
    }

    private void journeyManagerSetup() {

        JourneyConfig.isLogEnnable = true ;
        startService(new Intent(this, JourneyService.class));

        // Loading replaces the field with whatever the file yields. If that is null, the next
        // lines put an empty list in its place.
        loadPendingJourneys();

        if (mJourneysToUpload == null)
            mJourneysToUpload = new ArrayList<TelemetryBatchRequestModel>();

        // The listeners are registered only after the queue exists, so a stop reported after setup
        // always has a list to add to.
        LocationManager.getInstance().setStartCallback(new JourneyStartListener(this));
        LocationManager.getInstance().setStopCallback(new JourneyStopListener(this));
    }

    private void loadPendingJourneys() {
        // The cast assumes the file holds the ArrayList that saveObject wrote. processQueue then
        // resends every loaded batch.
        mJourneysToUpload = (ArrayList<TelemetryBatchRequestModel>)
                FileObjectStore.loadObject(PENDING_JOURNEYS, getApplicationContext());
        JourneyLogger.log(TAG, "---- loadPendingJourneys ----");
        processQueue();
    }

    /**
     * Tags the shared samples in place: the first becomes 3, the last becomes 4, and untagged
     * middle ones become 1. Three untagged samples become 3, 1, 4. A single sample takes only the
     * first-point branch and becomes 3. Middle samples that already carry another tag keep it.
     */
    final synchronized void processCompletedJourney() {

        ArrayList<LocationSample> originalData = LocationBuffer.locations ;

        if(originalData == null) {
            JourneyLogger.log(TAG, "original data is null !");
        }

        else {
            JourneyLogger.log(TAG, "original data size == " + originalData.size());
            ArrayList<GpsSampleRequestModel> samplesForJson = new ArrayList<GpsSampleRequestModel>() ;
            for(int i = 0; i< originalData.size(); i ++) {
                GpsSampleRequestModel sample = new GpsSampleRequestModel();
                // 首点标记为3，末点标记为4，其余未标记的点标记为1
                if (i == 0 ) {
                    originalData.get(i).source = 3 ;
                } else if (i == originalData.size() -1) {
                    originalData.get(i).source = 4 ;
                }

                // A source of 0 marks a sample that no other step has tagged.
                if(originalData.get(i).source == 0)
                    originalData.get(i).source = 1 ;
                sample.setLocation(originalData.get(i));
                samplesForJson.add(sample);
            }

            // An empty sample list creates no batch, and the buffer is not cleared.
            if(samplesForJson.size() > 0) {
                JourneyLogger.log(TAG, "add To Upload Queue, data size = " + samplesForJson.size());
                TelemetryBatchRequestModel batch = new TelemetryBatchRequestModel() ;
                batch.setSamples(samplesForJson);
                addToUploadQueue(batch);
            }

        }


    }

    /**
     * The steps run in order: the batch is queued, LocationBuffer.clearAll runs, and the file is
     * written. The batch is therefore on disk before processQueue starts any upload for it.
     */
    private void addToUploadQueue(TelemetryBatchRequestModel batch) {

        if (mJourneysToUpload == null) {
            mJourneysToUpload = new ArrayList();
        }

        mJourneysToUpload.add(batch);

        LocationBuffer.clearAll();

        FileObjectStore.saveObject(mJourneysToUpload, PENDING_JOURNEYS, getApplicationContext());

        JourneyLogger.log(TAG, "---- addToUploadQueue ----");


        processQueue();
    }

    /**
     * Each call sends every queued batch that is not already awaiting an answer. Entries leave the
     * queue only through removeFromQueue.
     */
    public void processQueue() {

        if(mJourneysToUpload == null) {
            JourneyLogger.log(TAG, "JourneysToUpload == null");
        } else {
            JourneyLogger.log(TAG, "processQueue, data size == " + mJourneysToUpload.size());
            if (mJourneysToUpload.size() > 0) {
                for(int i = 0 ; i < mJourneysToUpload.size(); i ++) {
                    TelemetryBatchRequestModel batch = mJourneysToUpload.get(i);
                    // List.contains compares batches with equals, so a batch that is already
                    // awaiting an answer is skipped.
                    if (mJourneysInFlight.contains(batch))
                        continue;
                    // The batch is marked before the request is sent, so a callback or a nested
                    // processQueue call already sees it as in flight.
                    mJourneysInFlight.add(batch);
                    SdkJourneyUploadRequest request = new SdkJourneyUploadRequest(batch);

                    UploadCallback callback = new UploadCallback(this, batch);

                    request.setCallback(callback);

                    request.send(getApplicationContext());
                }
            }
        }
    }




    /**
     * List.remove drops the first element equal to journey. If none matches, the file is still
     * rewritten. Of the rest of the queue, only batches not awaiting an answer are sent again.
     */
    final void removeFromQueue(TelemetryBatchRequestModel journey) {
        // Uses the same equals comparison as processQueue.
        mJourneysToUpload.remove(journey);

        FileObjectStore.saveObject(mJourneysToUpload, PENDING_JOURNEYS, getApplicationContext());

        JourneyLogger.log(TAG, "---- removeFromQueue ----");

        processQueue();
    }

    /**
     * Delegates to the singleton. LocationManager's mode checks make a repeated start while
     * already in journey mode do nothing.
     */
    public static void startJourney() {
        LocationManager.getInstance().onJourneyStart();
    }

    /**
     * Does nothing unless LocationManager is in journey mode. A forced stop still goes through the
     * driving check before the trip is uploaded.
     */
    public static void stopJourney() {
        LocationManager.getInstance().onJourneyStop();
    }


    @SuppressWarnings("deprecation")

    public boolean isServiceWork(Context mContext, String serviceName) {
        boolean isWork = false;
        ActivityManager myAM = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(100);
        if (myList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < myList.size(); i++) {
            String mName = myList.get(i).service.getClassName();
            if (mName.equals(serviceName)) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }







}
