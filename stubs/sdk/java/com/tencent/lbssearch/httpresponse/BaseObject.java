// Stand-in for the Tencent search SDK's BaseObject (not the SDK): the status of an answer.
package com.tencent.lbssearch.httpresponse;

public class BaseObject {
    public int status;
    public String message;

    public boolean isStatusOk() {
        return status == 0;
    }
}
