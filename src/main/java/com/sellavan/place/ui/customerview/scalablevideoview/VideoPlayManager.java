/*
 * Holds one current ScalableVideoView reference, starting null; no methods act on it.
 */
package com.sellavan.place.ui.customerview.scalablevideoview;

/**
 * 管理video的播放
 */
public class VideoPlayManager {
    private ScalableVideoView mCurrentPlayer = null;

}
