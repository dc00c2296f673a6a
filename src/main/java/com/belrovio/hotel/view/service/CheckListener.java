package com.belrovio.hotel.view.service;

/**
 * Sort selection callback: isCheck is true for a tap on a sort, false when scrolling the details
 * reached another sort.
 */
public interface CheckListener {
    void check(int position, boolean isCheck);
}
