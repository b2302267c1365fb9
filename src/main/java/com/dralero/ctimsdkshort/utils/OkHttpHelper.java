/*
 * Helpers for HTTP requests. One maps a failed request's error to a RequestException with a
 * localized message. The other builds a URL query string from a parameter map.
 */
package com.dralero.ctimsdkshort.utils;

import android.content.Context;
import android.net.Uri;

import com.dralero.ctimsdkshort.R;
import com.dralero.ctimsdkshort.exception.RequestException;

import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

public class OkHttpHelper {

    /**
     * getNetException:(根据网络获得异常，类型包括网络断开、网络超时、网络错误)
     */
    public static Exception getNetException(Context context,Throwable e){
        // Connectivity is checked first, so a timeout while offline is still reported as no
        // network.
        if(!NetworkHelper.isNetworkAvailable(context)){
            return new RequestException(context.getString(R.string.errormsg_requesterror_notnet));
        } else if (e instanceof TimeoutException || e instanceof ConnectTimeoutException || e instanceof SocketTimeoutException){
            return new RequestException(context.getString(R.string.errormsg_requesttimeout));
        }else {
            // Any other throwable, including null, gets the generic request error message.
            return new RequestException(context.getString(R.string.errormsg_requesterror));
        }
    }
    
    /**
     * getUrlParamsByMap:(根据参数Map 获得url参数 )
     */
    public static String getUrlParamsByMap(Map<String, Object> params){
        // A null map gives an empty string, and so does an empty map, since the loop adds nothing.
        if (params == null) {
            return "";
        }
        
        StringBuffer sb = new StringBuffer();
        // Names and values are URL-encoded. A null value is written as "null", and order follows the
        // map's iteration.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            sb.append(Uri.encode(entry.getKey()) + "=" + Uri.encode(String.valueOf(entry.getValue())));
            sb.append("&");
        }
        String s = sb.toString();
        // Removes the "&" left after the last pair, e.g. {a=1, b="x y"} gives "a=1&b=x%20y".
        if (s.endsWith("&")) {
            s = s.substring(0, s.length() - 1);
        }
        
        return s;
    }

}
