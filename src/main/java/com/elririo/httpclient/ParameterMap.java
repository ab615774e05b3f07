package com.elririo.httpclient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters, kept in the order they were put.
 */
public class ParameterMap extends LinkedHashMap<String, String> {

    /**
     * Joins the parameters as name=value pairs separated by '&', each side URL-encoded as UTF-8.
     */
    public String urlEncode() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : entrySet()) {
                // '&' goes only between pairs, so an empty map gives an empty string.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // URLEncoder turns spaces into '+' and throws on a null key or value. For example
                // {q="a b", n="1"} gives "q=a+b&n=1".
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                sb.append('=');
                sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
            throw new RuntimeException(e);
        }
        return sb.toString();
    }
}
