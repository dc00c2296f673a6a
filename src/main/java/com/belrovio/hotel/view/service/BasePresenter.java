package com.belrovio.hotel.view.service;

/**
 * Base presenter: loads the data for its view.
 */
public abstract class BasePresenter {
    protected abstract void getData();
}
