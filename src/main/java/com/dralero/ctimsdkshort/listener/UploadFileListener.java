/*
 * Upload outcome callbacks; success and failure both hand back a BaseNewBody rather than an error
 * code.
 */
package com.dralero.ctimsdkshort.listener;

import com.dralero.ctimsdkshort.bean.BaseNewBody;

public interface UploadFileListener {

    /**
     * 上传成功
     *
     * @param uploadFile
     */
    void onUploadSuccess(BaseNewBody uploadFile);

    /**
     * 上传失败
     *
     * @param baseNewBody
     */
    void onUploadFail(BaseNewBody baseNewBody);
}
