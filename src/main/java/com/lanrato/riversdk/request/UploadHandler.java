/*
 * Uploads the local file named by a NetMessage's path, paired with the message's file name and
 * sent with its params, and reports the server's reply through the message callback. execute
 * validates the message and turns exceptions raised while building the request into fail calls.
 * upload checks that the file exists, builds a ResultCallback that reads the reply with
 * StringResponseConverter, and enqueues the request tagged with its URL. On success the reply must
 * parse as a JSON object, which goes to callbackSuccess; parse errors and callback type mismatches
 * are both rerouted to onFailure and from there to onRequestError.
 */
package com.lanrato.riversdk.request;

import android.util.Pair;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.NetMessage;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;
import com.lanrato.riversdk.proxy.RequestProxy;
import com.lanrato.riversdk.netcallback.ResultCallback;
import com.lanrato.riversdk.netparser.StringResponseConverter;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 文件上传
 */
public class UploadHandler extends RequestHandler {

    private static final String TAG ="UploadRequest";

    public UploadHandler(RequestProxy requestProxy) {
        super(requestProxy);
    }

    private void upload(final NetMessage message){
        String filePath = message.getFilePath();
        File mFile = new File(filePath);
        // A missing file is reported before any request is made.
        if (!mFile.exists()) {
            message.getCallback().callbackError("file does not exist!");
            return;
        }
        // Pairs the message's file name with the file for the request builder's file call.
        Pair<String, File> path = new Pair<String, File>(message.getFileName(), mFile);
        ResultCallback<String> resultCallback = new ResultCallback<String>(new StringResponseConverter()) {
            @Override
            public void onUIStart() {
                // The loading indicator is keyed by the URL, and onUIFinish hides it with the same
                // key.
                if(message!=null&& message.isShowLoading()){
                    UploadHandler.this.showLoading(message.getContext(),message.getUrl());
                }
            }

            @Override
            public void onUIFinish() {
                if(message!=null&& message.isShowLoading()) {
                    UploadHandler.this.hideLoading(message.getUrl());
                }
            }

            @Override
            public void onUIProgress(Progress progress) {
                long current = progress.getCurrentBytes();
                long total = progress.getTotalBytes();
                // Gives an integer percentage. Example: 300 of 1200 bytes gives 30000 / 1200 = 25.
                long progressInt = current * 100 / total;

                LogHelper.i(TAG, "-------------UploadRequest onUIProgress------------");
                LogHelper.i(TAG, "url=" + message.getUrl());
                LogHelper.w(TAG,"progress:"+progressInt+"%");
            }

            @Override
            public void onFailure(Throwable e) {
                e.printStackTrace();
                LogHelper.exception(TAG,e);
                LogHelper.i(TAG, "-------------UploadRequest onFailure------------");
                LogHelper.i(TAG, "url=" + message.getUrl());
                // Without a callback, the error is only logged and onRequestError is skipped.
                if (message.getCallback() == null) {
                    LogHelper.e("UploadRequest","callback is null!!!!");
                    return;
                }

                UploadHandler.this.onRequestError(message, e);
            }

            @Override
            public void onSuccess(int code, String resultStr) {
                LogHelper.i(TAG, "-------------UploadRequest onSuccess------------");
                LogHelper.i(TAG, "url=" + message.getUrl());
                LogHelper.i(TAG,"code="+code);
                LogHelper.i(TAG,"resultStr="+resultStr);

                if (message.getCallback() == null) {
                    LogHelper.e("UploadRequest","callback is null!!!!");
                    return;
                }
                try{
                    // The reply must be a JSON object: text starting with a brace parses, while an
                    // array or plain text throws JSONException and is sent to onFailure.
                    JSONObject jsonObject = new JSONObject(resultStr);
                    message.getCallback().callbackSuccess(jsonObject);
                }catch(JSONException jsonError){
                    LogHelper.e("UploadRequest","return success but parse error!!!!");
                    onFailure(jsonError);
                }catch(ClassCastException e){
                    LogHelper.e("UploadRequest","callback error!!!!");
                    onFailure(e);
                }
            }

        };
        // Tagged with the URL, the same key used for the loading indicator.
        httpClient.upload().url(message.getUrl())
                .tag(message.getUrl())
                .file(path)
                .params(message.getParams())
                .enqueue(resultCallback);
    }

    @Override
    public void execute(final NetMessage message) {
        LogHelper.d(TAG,"request message="+message);
        if(isValid(message)){
            //执行真正的上传
            try {
                // Only exceptions thrown while building and enqueueing the request are caught
                // here; errors that come later arrive through onFailure.
                upload(message);
            } catch (Exception e) {
                e.printStackTrace();
                fail(message, e.toString());
            }
        }else{
            LogHelper.e(TAG,"invalid netMessage!!!!!");
            fail(message,"invalid netMessage");
        }
    }

}
