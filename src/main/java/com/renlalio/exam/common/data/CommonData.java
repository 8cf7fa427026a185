/*
 * Holds app-wide constants as plain static values: broadcast action strings, process names,
 * preference and extra keys, numeric codes, size limits and fixed strings. Nothing is computed or
 * stored at run time. Each field is a static final primitive or string literal, so the compiler
 * copies its value into every class that reads it, and a changed value only takes effect once
 * those classes are rebuilt.
 */
package com.renlalio.exam.common.data;

public class CommonData {

    // black night mode value
    public static final float NIGHT_MODE_BRIGHTNESS = 0.07f;
    public static final int MIN_NIGHT_MODE_BRIGHTNESS = 10;

    public static final String PROCESS_MAIN = "main";
    public static final String PROCESS_DOWNLOAD = "download";

    /**
     * Prefixing these action and key strings with the app's package name keeps them distinct from
     * actions that other apps broadcast on the same device.
     */
    public static final String DOWNLOAD_UPDATE_LIST = "com.renlalio.exam.download_update_list";


    public static final String NEW_FEATURE_LOGO_VER = "1.1.1.1005";

    // network connect
    public static final String NETWORK_WIFI_CONNECT = "com.renlalio.exam.network_wifi_connect";
    public static final String NETWORK_GPRS_CONNECT = "com.renlalio.exam.network_gprs_connect";
    public static final String NETWORK_ONLY_WIFI_CONNECT = "com.renlalio.exam.network_only_wifi_connect";
    public static final String NETWORK_UN_CONNECT = "com.renlalio.exam.network_un_connect";

    /**
     * This is the only action in the group that is the platform's own connectivity broadcast
     * rather than an app-defined string, so a receiver registered for it gets system network
     * changes.
     */
    public static final String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    public static final String ACTION_SCREEN_LOCKED = "com.renlalio.exam.ACTION_SCREEN_LOCKED";
    public static final String ACTION_NIGHT_MODE_CHANGED = "com.renlalio.exam.ACTION_NIGHT_MODE_CHANGED";
    public static final String ACTION_FULL_SCREEN_CHANGED = "com.renlalio.exam.ACTION_FULL_SCREEN_CHANGED";
    public static final String ACTION_DOWNLOAD_FOLDER_CHANGED = "com.renlalio.exam.ACTION_DOWNLOAD_FOLDER_CHANGED";
    public static final String ACTION_DOWNLOAD_ONLY_WIFI = "com.renlalio.exam.ACTION_DOWNLOAD_ONLY_WIFI";

    public static final String ACTION_REFRESH_WEATHER = "com.renlalio.exam.action_refresh_weather";


    public static final String ACTION_DOWNLOAD_ADD_STATISTICS = "com.renlalio.exam.action_add_download_statistics";
    public static final String ACTION_CLEAR_DOWNLOADED_TASK = "com.renlalio.exam.action_clear_downloaded_task";
    public static final String ACTION_HAS_DOWNLOADING_TASK = "com.renlalio.exam.action_has_downloading_task";
    public static final String ACTION_RECEIVED_LOCATION_OK = "com.renlalio.exam.action_received_location_ok";
    public static final String ACTION_RECEIVED_LOCATION_FAIL = "com.renlalio.exam.action_received_location_fail";



    public static final String AUTH_COMPLETE = "com.renlalio.exam.auth_complete";
    public static final String PAY_COMPLETE = "com.renlalio.exam.pay_complete";
    public static final String VIP_COMPLETE = "com.renlalio.exam.vip_complete";
    public static final String VIDEO_COMPLETE = "com.renlalio.exam.video_complete";
    public static final String MAIN_EXIT = "com.renlalio.exam.main_complete";


    /**
     * Scheme prefix: a script string appended to it forms a javascript: URL, which a web view runs
     * in the current page when that URL is loaded.
     */
    public static final String EXEC_JAVASCRIPT = "javascript:";








    /**
     * The two download location codes are 0 and 1, so any other stored value matches neither of
     * them.
     */
    public static final int DOWN_TYPE_PHONE = 0;
    public static final int DOWN_TYPE_SD_CARD = 1;



    public static final String CITY_NOT_FIND = "notfind";


    /**
     * The two user type values are 1 and 2, so a value of 0 matches neither type.
     */
    public static final String USER_TYPE = "user_type";
    public static final int USER_TYPE_UNSENSITIVE = 1;
    public static final int USER_TYPE_SENSITIVE = 2;


    // 屏幕分辨率定义
    public static final int SCREEN_RESOLUTION_480_320 = 1;
    public static final int SCREEN_RESOLUTION_800_480 = 2;
    public static final int SCREEN_RESOLUTION_854_480 = 3;
    public static final int SCREEN_RESOLUTION_960_540 = 4;
    public static final int SCREEN_RESOLUTION_1184_720 = 5;
    public static final int SCREEN_RESOLUTION_1280_720 = 6;
    public static final int SCREEN_RESOLUTION_1280_800 = 7;
    public static final int SCREEN_RESOLUTION_1920_1080 = 8;
    public static final int SCREEN_RESOLUTION_2K = 9;
    /**
     * The catch-all code comes after the nine named resolutions, so 10 is the highest value in
     * this group.
     */
    public static final int SCREEN_RESOLUTION_OTHER = 10;

    public static final String SCREENSHOT_FILENAME = "screenshot.jpg";

    public static final String MIME_TYPE_JPEG = "image/jpeg";

    public static final int RESULT_CODE_SELECT_CITY = 1000;

    public static final String GET_WEATHER_BY_LOCATION = "get_weather_by_location";

    public static final String CITY_NAME = "city";
    public static final String DISTRICT_NAME = "district";
    public static final String LOCATION_CITY_NAME = "location_city";
    public static final String LOCATION_DISTRICT_NAME = "location_district";

    public static final String KEY_BRIGHTNESS = "key_brightness";
    public static final String KEY_PROCESS = "key_process";
    public static final String KEY_UA = "key_ua";
    public static final String KEY_DOWN_TYPE = "key_down_type";
    public static final String KEY_DOWN_ROOT = "key_down_root";
    public static final String KEY_CURRENT_DOWN_FOLDER = "key_current_down_folder";
    public static final String KEY_ONLY_WIFI_DOWNLOAD = "key_only_wifi_download";



    /**
     * In bytes these are 512 * 1024 = 524288 for JSON and news images and 200 * 1024 = 204800 for
     * the welcome image.
     */
    public static final int QUERY_JSON_MAX_SIZE = 512 * 1024; // 512KB
    public static final int QUERY_NEWS_IMAGE_MAX_SIZE = 512 * 1024; // 512KB
    public static final int QUERY_WELCOME_IMAGE_MAX_SIZE = 200 * 1024; // 200KB

    public static final String ICON_DIR_NAME = "icon";
    public static final String LOGO_DIR_NAME = "logo_dir";
    public static final String LOGO_DIR_DRAW = "logo_draw";

    /**
     * Evaluates to 1001, so ids counted up from here stay above RESULT_CODE_SELECT_CITY's 1000.
     */
    public static final int BUSINESS_URL_ID_START = 1000 + 1;

    public static final String WELCOME_FILE = "welcome_file";
    public static final String WEATHER_JSON = "weather_json";
    public static final String WEATHER_QUARY_KEY = "weather_quary_key";



    /**
     * Fixed user-agent strings, one for a phone browser and one for a desktop browser, for code
     * that needs a page to see a particular kind of client.
     */
    public static final String UA_IPHONE6 = "Mozilla/5.0 (iPhone; CPU iPhone OS 8_0 like Mac OS X) AppleWebKit/600.1.3 (KHTML, like Gecko) Version/8.0 Mobile/12A4345d Safari/600.1.4";
    public static final String UA_PC = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/43.0.2357.124 Safari/537.36";

    public static final String VIDEO_ITEM = "video_item";
    public static final String VIDEO_URL = "video_url";

    public static final String USER_ADD_LOGO_LIST = "user_add_logo_list";

    public static final String SWITCH_SUBJECT = "com.renlalio.exam.switch_subject";

}
