/*
 * Callback that hands a view an int type and a value of type V.
 */
package com.belrovio.hotel.view.service;

public interface ViewCallBack<V> {
    //处理回调方面的提示信息
    void refreshView(int type, V value);
}
