/*
 * Presenter for the service fragment; its getData does nothing.
 */
package com.belrovio.hotel.view.service;

public class SortDetailPresenter extends BasePresenter{
    @Override
    protected void getData() {

    }
}
