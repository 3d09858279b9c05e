/*
 * Carries an error code and a message as strings; each setter stores its argument directly, with
 * no checks.
 */
package com.cyredex.jynews.entity;

public class ErrorEntity {

    private String errcode;
    private String errmsg;

    public String getErrmsg(){
        return errmsg;
    }

    public void setErrmsg(String _errormsg){
        errmsg = _errormsg;
    }
    public String getErrcode() {
        return errcode;
    }

    public void setErrcode(String _errcode) {
        errcode = _errcode;
    }
}
