/*
 * Turns an HTTP response body into one object of a given class with XStream, mapping the root
 * element named by the alias to that class. Before parsing, it limits which types XStream may
 * create to basic values, collections, maps, the target class and its subtypes, and classes in the
 * target's package.
 */
package com.ralterix.api;

import android.support.annotation.NonNull;

import com.lzy.okgo.callback.AbsCallback;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Map;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class XmlCallbackExpand<T> extends AbsCallback<T> {

    private Class<T> mClass;
    private String mAlias;

    public XmlCallbackExpand(@NonNull String alias , Class<T> clazz){
        mAlias = alias;
        mClass = clazz;
    }

    @Override
    public T convertResponse(Response response) throws Throwable {
        ResponseBody body = response.body();
        if (body == null) {
            return null;
        }
        T data = null;
        InputStream instream = body.byteStream();
        try {
            XStream xstream = new XStream();
            // With no class given, nothing is parsed and the result is null; a parse exception
            // also leaves it null.
            if(mClass != null){
                restrictTypes(xstream);
                xstream.alias(mAlias , mClass);
                data = (T)xstream.fromXML(instream);
            }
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

    private void restrictTypes(XStream xstream) {
        // NONE is added first to clear all permissions, so only the types allowed after it can be
        // built from the XML.
        xstream.addPermission(NoTypePermission.NONE);
        xstream.addPermission(NullPermission.NULL);
        xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xstream.addPermission(ArrayTypePermission.ARRAYS);
        xstream.allowTypes(new Class[]{String.class});
        xstream.allowTypeHierarchy(Collection.class);
        xstream.allowTypeHierarchy(Map.class);
        xstream.allowTypeHierarchy(mClass);
        String name = mClass.getName();
        int dot = name.lastIndexOf('.');
        // The single-star wildcard covers classes directly in the package, not subpackages: a
        // class a.b.Info yields a.b.*. A class with no package has no dot, so dot is -1 and no
        // wildcard is added.
        if (dot > 0) {
            xstream.allowTypesByWildcard(new String[]{name.substring(0, dot) + ".*"});
        }
    }

}
