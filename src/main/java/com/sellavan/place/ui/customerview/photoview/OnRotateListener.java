package com.sellavan.place.ui.customerview.photoview;

/**
 * A callback to be invoked when a rotate event is triggered for this view.
 */
interface OnRotateListener {
    /**
     * angle is the rotation amount, and (cx, cy) is the pivot in view coordinates.
     */
    void onRotate(float angle, float cx, float cy);

}
