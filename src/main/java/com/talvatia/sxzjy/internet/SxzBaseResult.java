/*
 * Base holder for the api envelope's status, code and data. status is a boxed Boolean, so a
 * missing field stays null, and unboxing it would throw.
 */
package com.talvatia.sxzjy.internet;

/**
 * Envelope of every api answer: {"status":true,"code":"200","data":"..."}.
 */
public class SxzBaseResult {

    private Boolean status;
    private String code;
    private String data;

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
