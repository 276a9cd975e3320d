/*
 * Holds process-wide settings as public static, non-final fields. The values here are only
 * defaults: any code can overwrite them at run time, and every reader then sees the changed value.
 */
package com.evvirix.journey.utils;

import com.evvirix.journey.R;

public class JourneyConfig {
    public static String RiskJourneyJson = "RiskJourneyJson.txt";

    public static String ConfigNotificationTitle = "TripMonitor";

    public static String ConfigNotificationMessage = "In Journey";

    /**
     * The small and large notification icons default to the same drawable resource.
     */
    public static int ConfigNotificationSmallIcon = R.drawable.ic_notify;

    public static int ConfigNotificationLargeIcon = R.drawable.ic_notify;

    public static int JourneyServiceNotificationId = 7321;

    public static boolean isAutoMode = true;

    public static boolean isLogEnnable = true;

    public static boolean isForeground = true;

    public static float ConfBrakingThreshold = 0.375f;

    public static int ConfAccelerationExceedTime = 1000;

    public static int ConfAccelerationIgnoreTime = 9000;

    /**
     * 校正模块校正次数
     */
    public static int ConfAccelCalibrationCounter = 20;

    /**
     * 校正模块判定静止阈值
     */
    public static float ConfAccelCalibrationGravityThreshold = 0.95f;

    public static int ConfigGpsInterval = 3000;

    public static int ConfigAccelSensorInterval = 20000;

    public static float ConfigLowPassFilter = 0.99f;

    public static float ConfigAccelSpeedDiffence = 2.5f;

    /**
     * This is a plain string with no package prefix, so a receiver matching on it must use exactly
     * this text.
     */
    public static String REFRESH_DATA_MESSAGE_ACTION = "RiskRefreshDataMessage_PJ";

}
