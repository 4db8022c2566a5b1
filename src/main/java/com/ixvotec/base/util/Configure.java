package com.ixvotec.base.util;

public class Configure {
    /**
     * This app's cloud function type. Its cloud data keys are "<type>_<section>", such as
     * "1_section_banner".
     */
    private static final int CLOUD_FUNCTION_TYPE = 1;

    public static int getCloudFunctionType() {
        return CLOUD_FUNCTION_TYPE;
    }
}
