/*
 * Holds app-wide settings as static fields: server endpoint URLs, build flags, and mutable runtime
 * values such as screen metrics and guide flags. Every URL is built by appending a path to
 * SERVER_API_ADDRESS, which comes from the system property "exam.api.address" or a default. The
 * final URL fields are computed once, when the class initializes, so assigning SERVER_API_ADDRESS
 * later does not change them.
 */
package com.renlalio.exam.env;

public class AppEnv {
    /**
     * The property must be set before this class is first touched. It must end with "/" because
     * paths are concatenated directly with no separator.
     */
    public static String SERVER_API_ADDRESS = System.getProperty("exam.api.address", "http://api.quiz-service.example/");
    /**
     * The order insert and paid-update endpoints use the same base, so they are fixed at class
     * initialization.
     */
    public static final String Sign_Url =SERVER_API_ADDRESS + "order/insert";
    public static final String Finish_Url =SERVER_API_ADDRESS + "order/updatePaid";
    /** Url for fetch lesson list **/
    public static final String URL_LESSON = SERVER_API_ADDRESS + "questions/home/lessonsList";
    /**
     * This is the "open" path counterpart of URL_LESSON, on the same base address.
     */
    public static final String URL_OPENLESSON = SERVER_API_ADDRESS + "questions/open/lessonsList";
     /** URL for login **/
    public static final String URL_LOGIN = SERVER_API_ADDRESS + "auth/oauth/login/phoneToken";

    /**
     * This endpoint checks a login token and shares the "auth/oauth" prefix with URL_LOGIN.
     */
    public static final String URL_LOGIN_CHECK = SERVER_API_ADDRESS + "auth/oauth/checkToken";

    /** LoginUserInfo **/
    public static final String URL_MYINFO = SERVER_API_ADDRESS + "questions/my/info";
    /** Url for check app version update **/
    public static final String CHECK_VERSION_URL = SERVER_API_ADDRESS + "questions/open/resource/getAppVersion?";
    /** Url for log upload **/
    public static final String UPLOAD_URL = SERVER_API_ADDRESS + "questions/open/resource/uploadLog?";
    /**
     * Unlike the other URLs, this one already carries a full query string, so callers should
     * append further parameters with "&".
     */
    public static final String FEED_BACK_URL = SERVER_API_ADDRESS + "func.php?mp=android&type=feedback";
    /** Statistics switch open flag **/
    public static final boolean sIsStatSwitchOpen = true;

    /**
     * These are compile-time constants, so code guarded by them is fixed at build time.
     */
    public static final boolean DEBUG = false;
    public static final boolean ENABLE_STRICT_MODE = false;
    /**
     * These fields are non-final and start as null or 0. Nothing in this class assigns them, so
     * they keep those defaults until set at runtime.
     */
    public static String CHANNEL_ID;
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;

    public static int MIN_SLIDE_BORDER;
    public static int MIN_SLIDE_OFF_SET;
    public static int MIN_SLIDING;
    public static int STATUS_BAR_HEIGHT;

    public static boolean sIsFullScreen = false;
    public static int sNightModeBrightness = 0x0;
    public static int sMinNightModeBrightness = -0x1;

    // Expected signature MD5
    public static byte[] signmd5 = new byte[] { 0x33, (byte) 0xdf, (byte) 0x83, 0x5a, 0x36, (byte) 0xcb, 0x4a, 0xc,
            0x76, (byte) 0xa7, 0x11, 0x2c, 0x1, 0x5a, (byte) 0xb1, (byte) 0xdf };

    /**
     * This flag starts false and can be changed at runtime.
     */
    public static boolean sIsShownSlideGuide = false;

    public static boolean sIsShownEditLogoGuide = false;
}
