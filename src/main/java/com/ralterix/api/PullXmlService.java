/*
 * Parses the app-upgrade description, newest package first:
 *   <packages>
 *     <package>
 *       <versionCode>18</versionCode>
 *       <versionName>V1.1.10700_20180401</versionName>
 *       <updateMode>0</updateMode>
 *       <description>What is new</description>
 *       <url>http://host/app.apk</url>
 *       <md5>hex MD5 of the apk</md5>
 *     </package>
 *   </packages>
 * Other elements are skipped.
 */
package com.ralterix.api;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PullXmlService {

    /** The packages as UpgradePackageInfo; T is UpgradePackageInfo at every caller. */
    @SuppressWarnings("unchecked")
    public static <T> List<T> getUpgradePackageInfoList(InputStream in) throws Exception {
        // The pull parser reads the stream as UTF-8 and produces one event per call to next.
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        List<UpgradePackageInfo> list = new ArrayList<>();
        // Non-null only between a package start tag and its end tag, so known child elements
        // outside a package are ignored.
        UpgradePackageInfo info = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("package".equals(name)) {
                    // A second package start tag before an end tag replaces the unfinished entry,
                    // which is then lost.
                    info = new UpgradePackageInfo();
                } else if (info != null) {
                    if ("versionCode".equals(name)) {
                        // nextText returns the element's text and moves to its end tag. A value
                        // such as "18a" makes parseInt throw, and the whole call fails with no
                        // list.
                        info.setVersionCode(Integer.parseInt(parser.nextText().trim()));
                    } else if ("versionName".equals(name)) {
                        info.setVersionName(parser.nextText().trim());
                    } else if ("updateMode".equals(name)) {
                        info.setUpdateMode(Integer.parseInt(parser.nextText().trim()));
                    } else if ("description".equals(name)) {
                        info.setDescription(parser.nextText().trim());
                    } else if ("url".equals(name)) {
                        info.setUrl(parser.nextText().trim());
                    } else if ("md5".equals(name)) {
                        info.setMd5(parser.nextText().trim());
                    }
                }
            } else if (event == XmlPullParser.END_TAG && "package".equals(parser.getName()) && info != null) {
                // Entries keep document order. Elements missing from a package leave 0 for the
                // ints and null for the strings.
                list.add(info);
                info = null;
            }
        }
        // The double cast through List<?> lets the method return any List<T> without copying. A
        // caller asking for another T would fail only when it reads an element.
        return (List<T>) (List<?>) list;
    }
}
