package com.obbedex.services.external.hex;

/**
 * 回应 JS 的结果：code 0 为成功
 */
public class JsResult {
    public int code;
    public String msg;
}
