/*
 * Lists the fitting modes that setScalableType accepts, of which FIT_CENTER is the only one.
 */
package com.sellavan.place.ui.customerview.scalablevideoview;

/**
 * How ScalableVideoView fits the video into the view.
 */
public enum ScalableType {

  /**
   * The whole video is shown at its own aspect ratio, centred in the view.
   */
  FIT_CENTER,

  ;

}
