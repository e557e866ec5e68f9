/*
 * Login outcome callback: success or failure, each with a code and a message.
 */
package com.peltetra.framework;

public interface ILoginCallback {
    void onSuccessed(int code, String msg);

    void onFailed(int code, String msg);
}
