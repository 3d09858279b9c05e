package com.obrefen.jytvplay.logic;

/**
 * The envelope of every module API reply: {"code":0,"msg":"...","body":{...}}. code 0 is success.
 */
public abstract class BaseResponse {
    public int code = -1;
    public String msg;

    public abstract Object getData();
}
