/*
 * Business-ok callback that passes whatever the caller stored in data to run; data is "" if it was
 * never set.
 */
package com.quaralia.mobileoa.actys;

import com.quaralia.frame.support.ResponseHandler;

/**
 * 业务成功回调，run()收到业务数据（无数据时为""）
 */
public abstract class ResponseData implements ResponseHandler.BusinessOkCallback {

    public Object data = "";

    public abstract void run(Object data);

    @Override
    public void deal() {
        run(data);
    }
}
