/*
 * Implements the ad SDK's listener by showing a short toast for each of four ad lifecycle events
 * (click, failure, close and show), ignoring any arguments passed with them.
 */
package com.classic.game.core;

import com.hlsdk.ad.IAdListener;
import com.hlsdk.utils.CommonUtil;

/**
 * 广告事件监听器。
 * 以提示消息显示广告生命周期事件（显示、关闭、失败、点击）。
 */
public final class AdEventLogger implements IAdListener {

    @Override
    public void onAdClick(Object... args) {
        CommonUtil.Toast("On Ad click!", false);
    }

    @Override
    public void onAdFailed(Object... args) {
        CommonUtil.Toast("On Ad failed!", false);
    }

    @Override
    public void onAdHide(Object... args) {
        CommonUtil.Toast("On Ad closed!", false);
    }

    @Override
    public void onAdShow(Object... args) {
        CommonUtil.Toast("On Ad show!", false);
    }
}
