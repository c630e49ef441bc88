package com.hy.game.toutiao;

/**
 * Stand-in for the TouTiao ad-tracking SDK, which is not part of this project: like
 * GDTActionUpdataHelper, the report does nothing.
 */
public class HY_TouTiaoTrack {

    //注册上报
    public static void setTouTiaoCreate(String userId){}
}
