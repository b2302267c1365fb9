/*
 * Success callback receives a URL and file name; failure receives nothing.
 */
package com.dralero.ctimsdkshort.listener;

public interface FileChunkDoneListener {
    void suc(String url,String fileName);
    void failed();
}
