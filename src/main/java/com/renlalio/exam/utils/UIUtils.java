package com.renlalio.exam.utils;

public class UIUtils extends DensityUtil {
}
