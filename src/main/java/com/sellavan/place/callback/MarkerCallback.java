/*
 * Callback that hands the chosen FlagItem marker back to its listener.
 */
package com.sellavan.place.callback;

import com.sellavan.place.entity.FlagItem;

public interface MarkerCallback {
    void marker(FlagItem flagItem);
}
