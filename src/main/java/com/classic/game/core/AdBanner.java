package com.classic.game.core;

import com.hlsdk.HualeFacade;
import com.hlsdk.ad.IAd;
import com.hlsdk.ad.IAdListener;

/**
 * 广告横幅显示。
 * 封装横幅广告的申请和显示。
 */
public final class AdBanner {
    /** 广告事件监听器 */
    public static IAdListener adListener;

    /**
     * 请求并显示顶部横幅广告。
     */
    public static void showBannerAd() {
        // 请求屏幕顶部中央的横幅广告
        HualeFacade.Instance().showAd(IAd.AD_MODE.BANNER, IAd.AD_POS.MIDDLE_TOP);
    }
}
