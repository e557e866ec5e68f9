/*
 * Reports an authorisation outcome: a typed result, a cancel, or a failure code and message.
 */
package com.lanrato.riversdk.r1.callback;

public interface AuthResultListener<T> {

    void onSuccess(T result);

    void onCancel();

    void onFailure(int code, String msg);
}
