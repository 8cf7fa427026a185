package com.renlalio.exam.utils;

import java.text.SimpleDateFormat;

public class UserLoginUtil {
    public static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
}
