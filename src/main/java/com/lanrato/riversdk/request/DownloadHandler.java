/*
 * Downloads a NetMessage's URL into the directory named by its file path, under its file name, and
 * reports the outcome through the message's callback. execute validates the message and turns any
 * exception thrown while starting the download into a fail call. The FileDownloadCallback shows
 * and hides a loading indicator when the message asks for one, logs progress, and passes the
 * finished File to callbackSuccess. Errors from the client, and callbacks that reject a File, both
 * end in onRequestError.
 */
package com.lanrato.riversdk.request;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.net.NetMessage;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;
import com.lanrato.riversdk.proxy.RequestProxy;
import com.lanrato.riversdk.netcallback.FileDownloadCallback;

import java.io.File;

/**
 *
 * 文件下载
 */
public class DownloadHandler extends RequestHandler {

    private static final String TAG ="DownloadReuqest";

    public DownloadHandler(RequestProxy requestProxy) {
        super(requestProxy);
    }

    @Override
    public void execute(final NetMessage message) {
        LogHelper.d(TAG,"request message="+message);
        if(isValid(message)){
            //执行真正的Download
            try {
                download(message);
            } catch (Exception e) {
                e.printStackTrace();
                fail(message, e.toString());
            }
        }else{
            LogHelper.e(TAG,"invalid netMessage!!!!!");
            fail(message,"invalid netMessage");
        }
    }

    public void download(final NetMessage message){
        String downloadDir = message.getFilePath();
        // An empty path is reported as an error at once, and no request is made.
        if (StringUtils.isEmpty(downloadDir)) {
            String rst = "file does not exist!";
            message.getCallback().callbackError(rst);
            return;
        }
        File file = new File(downloadDir);
        // Creates the target directory and any missing parents before the request.
        if (!file.exists()) {
            file.mkdirs();
        }

        httpClient.download(message.getUrl(),new FileDownloadCallback(message.getFilePath(), message.getFileName()) {
            @Override
            public void onUIStart() {
                // The loading indicator is keyed by the URL, and onUIFinish hides it with the same
                // key.
                if(message!=null&& message.isShowLoading()){
                    DownloadHandler.this.showLoading(message.getContext(),message.getUrl());
                }
            }

            @Override
            public void onUIFinish() {
                if(message!=null&& message.isShowLoading()) {
                    DownloadHandler.this.hideLoading(message.getUrl());
                }
            }

            @Override
            public void onUIProgress(Progress progress) {
                long current = progress.getCurrentBytes();
                long total = progress.getTotalBytes();
                // Gives an integer percentage. Example: 512 of 2048 bytes gives 51200 / 2048 = 25;
                // multiplying before dividing keeps the fraction from truncating to 0.
                long progressInt = current * 100 / total;

                LogHelper.i(TAG, "-------------DownloadReuqest onUIProgress------------");
                LogHelper.i(TAG, "url=" + message.getUrl());
                LogHelper.w(TAG,"progress:"+progressInt+"%");
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                LogHelper.exception(TAG,e);
                LogHelper.i(TAG, "-------------DownloadReuqest onFailure------------");
                LogHelper.i(TAG, "url=" + message.getUrl());
                // Without a callback, the error is only logged and onRequestError is skipped.
                if (message.getCallback() == null) {
                    LogHelper.e("DownloadReuqest","callback is null!!!!");
                    return;
                }

                DownloadHandler.this.onRequestError(message, e);
            }

            @Override
            public void onSuccess(File file) {
                LogHelper.i(TAG, "-------------DownloadReuqest onSuccess------------");
                LogHelper.i(TAG, "url=" + message.getUrl());

                if (message.getCallback() == null) {
                    LogHelper.e("DownloadReuqest","callback is null!!!!");
                    return;
                }
                // A ClassCastException means the callback expected a type other than File; it is
                // rerouted to onFailure so the error path runs instead.
                try {
                    message.getCallback().callbackSuccess(file);
                }catch(ClassCastException e){
                    onFailure(e);
                }
            }
        });
    }
}
