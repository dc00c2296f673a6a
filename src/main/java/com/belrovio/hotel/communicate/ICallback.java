/*
 * Carries the code, message and content of one host reply.
 */
package com.belrovio.hotel.communicate;

public interface ICallback {
    void onSuccess(int resultCode, String message, String content);

    void onFailure(int errorCode, String message, String content);
}
