// Stand-in for the MIUI system ad (msa) splash SDK: splash options.
package com.miui.msa.api;

public class SplashSdkConfig {
    public boolean isShowDefaultImage = true;
}
