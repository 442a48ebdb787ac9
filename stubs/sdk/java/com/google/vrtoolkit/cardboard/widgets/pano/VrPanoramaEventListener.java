// Stand-in for an outside SDK that no registry serves (see README.md, "Stand-ins"); the class comment says what it does.
package com.google.vrtoolkit.cardboard.widgets.pano;

import com.google.vrtoolkit.cardboard.widgets.common.VrEventListener;

/**
 * Stand-in for the Cardboard VR SDK's VrPanoramaEventListener: the panorama view's events, as
 * declared by the app's own VrEventListener.
 */
public class VrPanoramaEventListener extends VrEventListener {
}
