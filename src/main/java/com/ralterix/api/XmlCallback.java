/*
 * Turns an HTTP response body into a list by handing its byte stream to
 * PullXmlService.getUpgradePackageInfoList.
 */
package com.ralterix.api;

import com.lzy.okgo.callback.AbsCallback;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class XmlCallback<T> extends AbsCallback<List<T>> {

    @Override
    public List<T> convertResponse(Response response) throws Throwable {
        ResponseBody body = response.body();
        // A missing body, or a parse exception below, yields null rather than a list.
        if (body == null) {
            return null;
        }
        List<T> data = null;
        InputStream instream = body.byteStream();
        try {
            data = PullXmlService.getUpgradePackageInfoList(instream);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (instream != null) {
                try {
                    instream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        response.close();
        return data;
    }

}
