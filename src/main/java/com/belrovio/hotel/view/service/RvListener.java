/*
 * Callback for item clicks that reports the clicked view's id and its position.
 */
package com.belrovio.hotel.view.service;

public interface RvListener {
    void onItemClick(int viewId, int position);
}
