package com.renlalio.exam.common.data;

/**
 * The display settings: image mode, night mode and a third display flag.
 */
public class ConfigData {
    public final int typeOfImgNo;
    public final boolean isNightMode;
    public final int flag;

    public ConfigData(int typeOfImgNo, boolean isNightMode, int flag) {
        this.typeOfImgNo = typeOfImgNo;
        this.isNightMode = isNightMode;
        this.flag = flag;
    }
}
