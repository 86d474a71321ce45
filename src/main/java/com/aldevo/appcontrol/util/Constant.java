package com.aldevo.appcontrol.util;

import android.os.Environment;

import java.util.HashMap;

/**
 * Preference keys, default command codes and shared settings; keys here are also looked up as
 * string resource names.
 */
public class Constant
{
    // phone identity key
    public static final String KEY_PHONE_IDENTITY = "phone_identity";
    // cmd send interval key
    public static final String KEY_SEND_CMD_INTERVAL = "send_cmd_interval";
    // car number key
    public static final String KEY_CAR_NUM = "car_num";
    // brand logo
    public static final String KEY_BRAND_LOGO = "brand_logo";
    // app ver
    public static final String KEY_APP_VER = "app_ver";
    // auto index
    public static final String KEY_AUTO_INDEX = "auto_index";
    // shake level index
    public static final String KEY_SHAKE_LEVEL_INDEX = "shake_level_index";
    // shake lock
    public static final String KEY_SHAKE_LOCK = "shake_lock";
    // auto unlock
    public static final String KEY_AUTO_UNLOCK = "auto_unlock";
    // app vibrate
    public static final String KEY_APP_VITERATE = "app_viberate";

    /**
     * Key for the shake-triggered code; its default comes from DEFAULT_CODE below.
     */
    public static final String KEY_SHAKE_CODE = "shake_code";
    // auto unlock code
    public static final String KEY_AUTO_CODE = "auto_code";

    // app splash key
    public static final String KEY_APP_SPLASH = "app_splash";
    // minimum send cmd duration
    public static final int MIN_DURATION_OF_SEND_CMD = 100;

    /**
     * Default list positions for the auto distance and shake level choices, plus the default send
     * interval.
     */
    public static final int DEF_AUTO_DISTANCE_INDEX = 2;
    public static final int DEF_SHAKE_LEVEL_INDEX = 1;
    public static final int DEF_SEND_CMD_INTERVAL = 3;

    // download files
    public static final String DIR_DOWNLOAD =
            Environment.getExternalStorageDirectory() + "/" + "CarAlarm/download";

    // lock code
    public static final String KEY_LOCK_CODE = "lock_code";
    // unlock code
    public static final String KEY_UNLOCK_CODE = "unlock_code";
    // mute code
    public static final String KEY_MUTE_CODE = "mute_code";
    // find car code
    public static final String KEY_FIND_CAR_CODE = "find_car_code";
    // tail box code
    public static final String KEY_TAILBOX_CODE = "tailbox_code";
    // frequency code
    public static final String KEY_FREQ_CODE = "freq_code";
    // study code
    public static final String KEY_STUDY_CODE = "study_code";

    // lock code
    public static final String DEFAULT_LOCK_CODE = "0x80";
    // unlock code
    public static final String DEFAULT_UNLOCK_CODE = "0x40";
    // mute code
    public static final String DEFAULT_MUTE_CODE = "0x80";
    // find car code
    public static final String DEFAULT_FIND_CAR_CODE = "0x10";
    // tail box code
    public static final String DEFAULT_TAILBOX_CODE = "0x20";
    // frequency code
    public static final String DEFAULT_FREQ_CODE = "0x14";
    // study code
    public static final String STUDY_CODE = "0x17";

    /**
     * Maps each code preference key to its fallback when nothing is saved; InputDialog reads it
     * for any type it does not handle by name.
     */
    public static final HashMap<String, String> DEFAULT_CODE = new HashMap<String, String>();

    static {
        DEFAULT_CODE.put(Constant.KEY_LOCK_CODE, Constant.DEFAULT_LOCK_CODE);
        DEFAULT_CODE.put(Constant.KEY_UNLOCK_CODE, Constant.DEFAULT_UNLOCK_CODE);
        DEFAULT_CODE.put(Constant.KEY_MUTE_CODE, Constant.DEFAULT_MUTE_CODE);
        DEFAULT_CODE.put(Constant.KEY_FIND_CAR_CODE, Constant.DEFAULT_FIND_CAR_CODE);
        DEFAULT_CODE.put(Constant.KEY_TAILBOX_CODE, Constant.DEFAULT_TAILBOX_CODE);
        DEFAULT_CODE.put(Constant.KEY_FREQ_CODE, Constant.DEFAULT_FREQ_CODE);
        // The study code default is a fixed value with no DEFAULT_ prefix, but is stored the same
        // way as the others.
        DEFAULT_CODE.put(Constant.KEY_STUDY_CODE, Constant.STUDY_CODE);
        // Auto and shake codes reuse the unlock and lock defaults, so changing those defaults
        // changes these as well.
        DEFAULT_CODE.put(Constant.KEY_AUTO_CODE, Constant.DEFAULT_UNLOCK_CODE);
        DEFAULT_CODE.put(Constant.KEY_SHAKE_CODE, Constant.DEFAULT_LOCK_CODE);
    }

    // test version sign
    public static boolean isTestVersion = false;

    // admin pwd
    public static final String ADMIN_PWD = "112233";
}
