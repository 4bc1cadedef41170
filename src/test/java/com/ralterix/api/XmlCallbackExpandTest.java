/*
 * Builds an OkHttp response carrying an XML body and checks that XmlCallbackExpand.convertResponse
 * turns it into an UpgradePackageInfo. onSuccess is empty because no request is sent and only the
 * conversion runs.
 */
package com.ralterix.api;

import static org.junit.Assert.assertEquals;

import com.lzy.okgo.model.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class XmlCallbackExpandTest {

    @Test
    public void anAnswerBecomesTheAliasedBean() throws Throwable {
        // The alias "package" matches the XML root element, which maps the document to the bean
        // class.
        XmlCallbackExpand<UpgradePackageInfo> callback = new XmlCallbackExpand<UpgradePackageInfo>("package",
                UpgradePackageInfo.class) {
            @Override
            public void onSuccess(Response<UpgradePackageInfo> response) {
            }
        };
        String xml = "<package><versionCode>18</versionCode><versionName>V1.1.10700_20180401</versionName>"
                + "<updateMode>1</updateMode><description>Faster video</description>"
                + "<url>http://127.0.0.1:8663/app.apk</url><md5>0123abcd</md5></package>";
        // Response.Builder throws unless request, protocol, code and message are all set; the
        // request URL is never fetched.
        okhttp3.Response answer = new okhttp3.Response.Builder()
                .request(new Request.Builder().url("http://127.0.0.1:8663/package.xml").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("text/xml"), xml)).build();

        UpgradePackageInfo info = callback.convertResponse(answer);

        // Version name and url are parsed too but not checked here.
        assertEquals(18, info.getVersionCode());
        assertEquals(1, info.getUpdateMode());
        assertEquals("Faster video", info.getDescription());
        assertEquals("0123abcd", info.getMd5());
    }
}
