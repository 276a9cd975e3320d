/*
 * Singleton that receives AMap location fixes and detects trips with a three-mode state machine.
 * Network mode takes fixes every 5 s and estimates speed from three distinct points. A high enough
 * estimate moves it to GPS no-journey mode, which confirms a start after two fast 1 s fixes, or
 * falls back after 60 s. In journey mode each fix is buffered into LocationBuffer, and turns and
 * hard acceleration or braking are tagged. The trip ends on long low speed, ten minutes without a
 * GPS fix, or counted steps, and onJourneyStop classifies the trip before calling the stop
 * callback. setContext must precede start, and start must precede any fix.
 */
package com.evvirix.journey.location;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.CountDownTimer;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.evvirix.journey.data.LocationSample;
import com.evvirix.journey.http.listener.JourneyManager;
import com.evvirix.journey.http.util.PhoneInfoData;
import com.evvirix.journey.utils.JourneyConfig;
import com.evvirix.journey.utils.JourneyLogger;
import com.evvirix.journey.utils.LocationBuffer;
import com.evvirix.journey.utils.StepDetector;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class LocationManager implements AMapLocationListener {

    static final String TAG = "ALocationManager";

    private static LocationManager instance;
    /**
     * Static so that StationaryCheckListener can read it. Each fix updates it in journey and
     * no-journey modes, and network mode sets it to the distance-based estimate.
     */
    static float currentSpeed = 0;
    /**
     * Counts consecutive journey-mode fixes that are too slow or too fast.
     */
    private static int idleCount = 0;
    /**
     * Counts consecutive no-journey fixes within the start speed range.
     */
    private static int speedCount = 0;

    private JourneyStopCallback journeyStopCallback;
    private JourneyStartCallback journeyStartCallback;
    private Context context;
    private CountDownTimer gpsStartTimeout;
    /**
     * Package-visible so that NetModeRecheckTimer can restart it after each run.
     */
    CountDownTimer netModeRecheckTimer;
    private CountDownTimer gpsIdleTimer;

    private SensorManager sensorManager;

    private final double minJourneySpeed = 3.4;     //3.4 m/s === 12 km/h,行程启动最小车速
    final double lowSpeedLimit = 2.0;               //2.0 m/s === 7.2 km/h，行程段中，停车车速阈值
    private final double highSpeedLimit = 55.0;     //55.0  m/s === 198 km/h，行程段中，超速车速阈值
    private final int idleLimit = 600;              //10 minutes low speed, auto stop Journey
    final int stationaryLimit = 30;                 //检测到30步，终止行程
    private final int gpsConfirmCount = 2;          //需连续2次速度大于阈值则确认启动行程

    private boolean sensorRegistered = false;
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;

    final String gpsJourneyMode = "GPS_IN_JOURNEY_MODE";
    final String gpsNoJourneyMode = "GPS_NO_JOURNEY_MODE";
    final String netLocationMode = "NET_LOCATION_MODE";
    /**
     * Holds one of the three mode constants, or "null" before start and after stop. With "null",
     * every mode check and every switch case fails.
     */
    String locationMode = "null";

    private final int netInterval = 5000;
    private final int gpsInterval = 1000;

    /**
     * Holds up to four journey fixes for the bearing comparison.
     */
    private ArrayList<AMapLocation> journeyWindow = new ArrayList<AMapLocation>();
    /**
     * Holds up to three network fixes with distinct coordinates for the speed estimate.
     */
    private ArrayList<AMapLocation> netPoints = new ArrayList<AMapLocation>();
    /**
     * A sliding window of three accurate GPS fixes used to compute acceleration.
     */
    private ArrayList<AMapLocation> gpsPoints = new ArrayList<AMapLocation>();
    /**
     * Set after an acceleration or braking event and cleared 9 s later by AccelCooldownTimer, so
     * one manoeuvre produces one event.
     */
    boolean accelCooldown = false;
    private CountDownTimer accelCooldownTimer =
            new AccelCooldownTimer(this, 9000, 1000);

    private LocationManager() {
    }

    /**
     * Created on first use; every caller shares this one instance.
     */
    public static LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager();
        }
        return instance;
    }

    /**
     * Clears the static counters and the step count. onJourneyStop calls it at the end of every
     * trip, including empty ones.
     */
    public static void resetState() {
        currentSpeed = 0;
        idleCount = 0;
        speedCount = 0;
        StepDetector.getInstance().stepCount = 0;
    }

    /**
     * Needs start() to have run, because it uses locationClient, locationOption and
     * gpsStartTimeout. It restarts the 60 s timeout from zero each time the mode is entered.
     */
    final void switchToGpsNoJourneyMode(){

        if(!locationMode.equals(gpsNoJourneyMode)) {
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
            locationOption.setInterval(gpsInterval);
            locationClient.setLocationOption(locationOption);

            locationMode = gpsNoJourneyMode;
            gpsStartTimeout.cancel();
            gpsStartTimeout.start();
        }
    }

    /**
     * Takes battery-saving fixes every 5 s. No timer is started here; NetModeRecheckTimer later
     * moves the mode back to GPS no-journey.
     */
    final void switchToNetLocationMode(){
        if(!locationMode.equals(netLocationMode)) {

            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
            locationOption.setInterval(netInterval);
            locationClient.setLocationOption(locationOption);

            locationMode = netLocationMode;

        }
    }

    /**
     * The flag keeps the step detector from being registered twice for one trip.
     */
    private void registerSensor() {
        if (sensorRegistered || sensorManager == null || StepDetector.getInstance() == null) {
            return;
        }

        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(StepDetector.getInstance(), accelerometer,
                SensorManager.SENSOR_DELAY_UI);
        sensorRegistered = true;
    }

    private void unregisterSensor() {
        if (sensorRegistered && sensorManager != null && StepDetector.getInstance() != null) {
            sensorManager.unregisterListener(StepDetector.getInstance());
            sensorRegistered = false;
        }
    }

    public void setContext(Context ctx) {
        context = ctx;
    }

    public void setStopCallback(JourneyStopCallback cb) {
        journeyStopCallback = cb;
    }

    public void setStartCallback(JourneyStartCallback cb) {
        journeyStartCallback = cb;
    }

    /**
     * Creates the timers and starts the 10 min recheck, then installs the step listener and builds
     * the client. It applies GPS no-journey settings before starting location, so the first fixes
     * arrive in that mode with the 60 s timeout running.
     */
    public void start() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        gpsStartTimeout = new GpsStartTimeoutTimer(this, 60000, 1000);

        netModeRecheckTimer = new NetModeRecheckTimer(this, 600000, 1000) ;

        netModeRecheckTimer.start();

        gpsIdleTimer = new JourneyIdleTimer(this, 600000, 1000);

        StepDetector.getInstance()
                .setStepListener(new StationaryCheckListener(this));

        locationClient = new AMapLocationClient(context);
        locationClient.setLocationListener(this);
        locationOption = new AMapLocationClientOption();

        switchToGpsNoJourneyMode() ;

        locationClient.stopLocation();
        locationClient.startLocation();
    }

    /**
     * Also sets GPS first. No timeout starts here; in this mode gpsIdleTimer is restarted by each
     * GPS fix instead.
     */
    public void switchToGpsInJourneyMode() {
        if (!locationMode.equals(gpsJourneyMode)) {
            JourneyLogger.log(TAG, "GPS_IN_JOURNEY_LOCATION_INTERVAL == " + "1000");

            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
            // GPS优先
            locationOption.setGpsFirst(true);
            //设置定位时间间隔为1秒
            locationOption.setInterval(gpsInterval);
            locationClient.setLocationOption(locationOption);

            locationMode = gpsJourneyMode;
        }
    }

    /**
     * Timers are left as they are, but with the mode back to none they switch nothing, and the
     * next start() applies its settings again. start() must run again before any mode switch.
     */
    public void stop() {
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
            unregisterSensor();
            locationMode = "null";
        }
    }

    /**
     * Runs once per trip because of the mode guard. It collects phone info, starts step detection,
     * switches to journey mode, notifies the callback and sets isInDriving.
     */
    public void onJourneyStart() {
        if (!locationMode.equals(gpsJourneyMode)) {
            JourneyLogger.log(TAG, "journey start !!!");
            PhoneInfoData.collect();
            registerSensor();
            switchToGpsInJourneyMode();
            if (journeyStartCallback != null) {
                journeyStartCallback.onJourneyStart();
            }
            JourneyManager.isInDriving = true;
        }
    }

    /**
     * Only acts in journey mode. It switches to network mode before classifying, so later fixes
     * already follow network logic. Without a stop callback, classification is skipped and the
     * buffer is kept.
     */
    public void onJourneyStop() {

        if(locationMode.equals(gpsJourneyMode)) {
            JourneyLogger.log(TAG, "journey stop !!!");
            JourneyLogger.log(TAG, "switch to baidu network location mode");

            journeyWindow.clear();
            unregisterSensor();

            switchToNetLocationMode();

            if (journeyStopCallback != null) {
                //对行程数据做检测，判定是否为开车行为

                int journeyLength = (LocationBuffer.locations == null) ? 0 : LocationBuffer.locations.size();

                if (journeyLength == 0) {
                    JourneyLogger.log(TAG, "journey length == 0, return") ;
                    resetState();
                    JourneyManager.isInDriving = false;
                    return ;
                }

                boolean isTrueJourney = false ;
                //速度达到40km/h的点达到5个，
                //直接确认是开车行为。

                int fastPointCount = 0 ;
                for(int i = 0; i<journeyLength;i++) {
                    try {
                        // 40/3.6 is about 11.11 m/s, which is 40 km/h. Five such samples anywhere
                        // in the trip are enough to count it as driving.
                        if (LocationBuffer.locations.get(i).speed >= 40/3.6) {
                            fastPointCount += 1;
                        }
                    } catch (NumberFormatException e){
                        e.printStackTrace() ;
                    }

                    if(fastPointCount >= 5) {
                        isTrueJourney = true ;
                        JourneyLogger.log(TAG, "速度大于40km/h的点超过5个，确定是开车行为") ;
                        break ;
                    }

                }

                if(!isTrueJourney) {
                    //短行程的判定，取速度最大的5%点的平均速度，如果不小于20km/h

                    double[] speedSegment = new double[journeyLength] ;
                    for (int j = 0;j < journeyLength; j++) {
                        try {
                            speedSegment[j] = LocationBuffer.locations.get(j).speed;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            speedSegment[j] = 0;
                        }
                    }

                    //数组从大到小排序
                    for(int j = 0;j<journeyLength-1;j++) {
                        for(int k = j+1; k<journeyLength;k++) {
                            if(speedSegment[j] < speedSegment[k]) {
                                double temp = speedSegment[j] ;
                                speedSegment[j] = speedSegment[k];
                                speedSegment[k] = temp ;
                            }
                        }
                    }

                    //取前5%的速度平均
                    int topCount = (int) Math.ceil(journeyLength * 0.05);
                    double sumSpeed = 0;
                    for (int m = 0; m < topCount; m++) {
                        sumSpeed += speedSegment[m];
                    }

                    double avgSpeed = (topCount == 0) ? 0 : sumSpeed / topCount ;

                    JourneyLogger.log(TAG , "topCount == " + topCount ) ;
                    JourneyLogger.log(TAG , "avgSpeed == " + avgSpeed ) ;

                    // 5.5556 m/s is 20 km/h. For example, a top two of 12 and 8 m/s average 10
                    // m/s, and the trip is kept.
                    if(avgSpeed >= 5.555555555555555)
                        isTrueJourney = true ;
                    else {

                        JourneyLogger.log(TAG, "短行程的最大的5%平均速度小于于20km/h，不是开车行为，数据抛弃");
                        isTrueJourney = false;
                    }
                }

                if(isTrueJourney) {

                    // The samples move on only through the callback; a trip rejected as not
                    // driving is cleared from the buffer.
                    journeyStopCallback.onJourneyStop();
                } else {
                    LocationBuffer.clearAll();


                }
            }

            resetState();
            JourneyManager.isInDriving = false;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        int findout = 0;

        // With auto mode off, every fix is ignored and the mode never changes.
        if (!JourneyConfig.isAutoMode) {
            JourneyLogger.log(TAG, "isAutoMode == false, return!");
        } else if (amapLocation != null) {


            JourneyLogger.log(TAG, timeFormat.format(amapLocation.getTime())
                    + "     "
                    + amapLocation.getTime() / 1000
                    + "     " + amapLocation.getProvider() + "     "
                    + amapLocation.getLatitude() + "     "
                    + amapLocation.getLongitude() + "     "
                    + amapLocation.getAccuracy() + "     " + currentSpeed + "     "
                    + amapLocation.getSatellites());

            switch (locationMode) {
                case gpsJourneyMode:
                    //启动了行程的逻辑
                    if (journeyWindow.size() < 4) {
                        //00.本地置入数据
                        journeyWindow.add(amapLocation);
                    } else {

                        //1.转弯判定
                        float degChanged = journeyWindow.get(3).getBearing() - journeyWindow.get(0).getBearing();

                        // Wrapped into -180..180, so 350° then 10° is a change of 20°.
                        degChanged = (degChanged + 540) % 360 - 180;
                        // A change of more than 60° adds an extra sample tagged 53 at this fix, on
                        // top of the regular sample below.
                        if (Math.abs(degChanged) > 60) {
                            JourneyLogger.log(TAG, "turning ！！！");
                            LocationBuffer.addLocation(new LocationSample(amapLocation, 53, 0), context);
                        }
                        //然后清空定位反馈数据，定位模式不变
                        journeyWindow.clear();
                    }

                    //2.速度判定，低速或超速持续则终止行程
                    currentSpeed = amapLocation.getSpeed();
                    // 600 consecutive fixes at or below 2.0 m/s or above 55 m/s end the trip. The
                    // break skips recording that final fix.
                    if (currentSpeed <= lowSpeedLimit || currentSpeed > highSpeedLimit) {
                        idleCount++;
                        if (idleCount >= idleLimit) {
                            onJourneyStop();
                            idleCount = 0;
                            break;
                        }
                    } else {
                        idleCount = 0;
                    }

                    //无论上报与否都会记录一条上报的位置
                    LocationBuffer.addLocation(new LocationSample(amapLocation, 1, 0), context);

                    // Only GPS-provider fixes restart the 10 min idle timer, so a run of other
                    // fixes alone lets it end the trip.
                    if (amapLocation.getProvider().equals("gps")) {
                        gpsIdleTimer.cancel();
                        gpsIdleTimer.start();
                    }

                    //3.急加急减判定
                    //充满3个位置点后，计算两段加速度的加权平均值，
                    //判定后抛去头位置点

                    //点的精度限制，50以下的精度才参与验算, 经度和纬度不为0

                    if (gpsPoints.size() < 3) {
                        // Only fixes with accuracy below 50 and non-zero coordinates enter the
                        // acceleration window.
                        if (amapLocation.getAccuracy() < 50
                                && (amapLocation.getLongitude() != 0 && amapLocation.getLatitude() != 0)) {
                            gpsPoints.add(amapLocation);
                        }
                    }

                    if (gpsPoints.size() == 3) {

                        // Seconds with their fraction, so fixes 900 ms apart give 0.9.
                        float deltaTNow = (gpsPoints.get(2).getTime() - gpsPoints.get(1).getTime()) / 1000f;
                        float deltaTPre = (gpsPoints.get(1).getTime() - gpsPoints.get(0).getTime()) / 1000f;

                        // A gap of more than 2 s in either pair drops the whole window, which is
                        // then rebuilt from new fixes.
                        if (deltaTPre > 2 || deltaTNow > 2) {
                            JourneyLogger.log(TAG, "deltaTPre | deltaTNow > 2, clear data");
                            gpsPoints.clear();
                        }

                        if (gpsPoints.size() == 3) {

                            if (!accelCooldown) {

                                float vNow = gpsPoints.get(2).getSpeed();
                                float vPre = gpsPoints.get(1).getSpeed();
                                float vOri = gpsPoints.get(0).getSpeed();

                                float aNow = (vNow - vPre) / deltaTNow;
                                float aPre = (vPre - vOri) / deltaTPre;
                                // Weighting by time gives (vNow − vOri)/(ΔtPre + ΔtNow). For
                                // example, speeds of 10, 13 and 16 m/s at 1 s steps give aMean = 3
                                // and vMean = 14.5. That falls in the lower-speed branch, where 3
                                // ≤ 3.3, so no event is recorded.
                                float aMean = (aPre * deltaTPre + aNow * deltaTNow) / (deltaTNow + deltaTPre);
                                float vMean = (vPre * deltaTPre + vNow * deltaTNow) / (deltaTNow + deltaTPre);


                                JourneyLogger.log(TAG, "aMean == " + aMean);
                                JourneyLogger.log(TAG, "vMean == " + vMean);

                                // Above 15 m/s the thresholds are tighter: above 2.7 is tagged 51
                                // and below −3.5 is tagged 52. At lower speeds the limits are 3.3
                                // and −4.4.
                                if (vMean > 15) {
                                    if (aMean > 2.7) {
                                        LocationBuffer.addLocation(new LocationSample(amapLocation, 51, aMean), context);
                                        accelCooldown = true;
                                        accelCooldownTimer.start();
                                    } else if (aMean < -3.5) {
                                        LocationBuffer.addLocation(new LocationSample(amapLocation, 52, aMean), context);
                                        accelCooldown = true;
                                        accelCooldownTimer.start();
                                    }
                                } else {
                                    if (aMean > 3.3) {
                                        LocationBuffer.addLocation(new LocationSample(amapLocation, 51, aMean), context);
                                        accelCooldown = true;
                                        accelCooldownTimer.start();
                                    } else if (aMean < -4.4) {
                                        LocationBuffer.addLocation(new LocationSample(amapLocation, 52, aMean), context);
                                        accelCooldown = true;
                                        accelCooldownTimer.start();
                                    }
                                }
                            } else {
                                JourneyLogger.log(TAG, "ignore accel");
                            }
                            // Drops the oldest fix, even during cooldown, so the next accurate fix
                            // forms a new triple.
                            gpsPoints.remove(0);
                        }
                    }


                    break;
                case gpsNoJourneyMode:
                    //判定是否行程开始：速度阈值&连续次数
                    currentSpeed = amapLocation.getSpeed();
                    // Requires consecutive speeds between 3.4 and 55 m/s. For example, 4.0 then
                    // 5.0 m/s starts the trip on the second fix, while a slower fix in between
                    // resets the count.
                    if (currentSpeed >= minJourneySpeed && currentSpeed <= highSpeedLimit) {
                        speedCount++;
                        if (speedCount >= gpsConfirmCount) {
                            onJourneyStart();
                            speedCount = 0;
                        }
                    } else {
                        speedCount = 0;
                    }
                    break;
                case netLocationMode:

                    // Collects three network fixes with distinct coordinates. An exact repeat of a
                    // stored latitude and longitude is skipped.
                    if (netPoints.size() < 3) {

                        for (int i = 0; i < netPoints.size(); i++) {
                            if ((netPoints.get(i).getLongitude() == amapLocation.getLongitude()) && (netPoints.get(i).getLatitude() == amapLocation.getLatitude())) {
                                findout = 1;
                                break;
                            }
                        }
                        if (findout == 0) {
                            netPoints.add(amapLocation);
                        }
                    } else {
                        // Once three points are held, the next fix is used only as a trigger; it
                        // is not stored.
                        double a = CoordinateConverter.calculateLineDistance(
                                new DPoint(netPoints.get(0).getLatitude(),netPoints.get(0).getLongitude()),
                                new DPoint(netPoints.get(1).getLatitude(),netPoints.get(1).getLongitude()));
                        double b = CoordinateConverter.calculateLineDistance(
                                new DPoint(netPoints.get(1).getLatitude(),netPoints.get(1).getLongitude()),
                                new DPoint(netPoints.get(2).getLatitude(),netPoints.get(2).getLongitude()));
                        double c = CoordinateConverter.calculateLineDistance(
                                new DPoint(netPoints.get(0).getLatitude(),netPoints.get(0).getLongitude()),
                                new DPoint(netPoints.get(2).getLatitude(),netPoints.get(2).getLongitude()));


                        // The check requires the first-to-third distance to be longer than both
                        // legs. Speed assumes 10 s across two 5 s intervals, so c = 40 m gives 4
                        // m/s, which is at least 3.4 and moves the mode to GPS.
                        if (c > b && c > a) {
                            currentSpeed = (float) (c / 10);

                            if (currentSpeed >= minJourneySpeed) {
                                //进行一次GPS校验

                                JourneyLogger.log(TAG, "a、b、c got, speed = " + currentSpeed + ", switch to GPS position mode" );

                                switchToGpsNoJourneyMode();

                                netPoints.clear();
                            }
                        }
                        // After a switch the list is empty, so this guard skips the removal.
                        // Otherwise the oldest point is dropped to slide the window.
                        if (netPoints.size() > 0) {
                            netPoints.remove(0);
                        }
                    }
                    break;
            }


        }
    }
}
