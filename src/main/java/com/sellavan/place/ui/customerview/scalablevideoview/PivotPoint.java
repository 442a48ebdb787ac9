/*
 * Nine anchor points: left, center or right, each with top, center or bottom.
 */
package com.sellavan.place.ui.customerview.scalablevideoview;

public enum PivotPoint {

  LEFT_TOP,

  LEFT_CENTER,

  LEFT_BOTTOM,

  CENTER_TOP,

  CENTER,

  CENTER_BOTTOM,

  RIGHT_TOP,

  RIGHT_CENTER,

  RIGHT_BOTTOM,

  ;

}
