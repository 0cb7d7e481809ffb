package com.rallavex.bigmeta.controller.web.global;

import lombok.Data;

/**
 * Envelope of every JSON reply: success, and either the data or the error code and message of a
 * failed call.
 */
@Data
public class BaseResponse<T> {

    private Boolean success;

    private String errorCode;

    private String errorMsg;

    private T data;

    public static <T> BaseResponse<T> success(T data) {
        BaseResponse<T> response = new BaseResponse<>();
        response.setSuccess(true);
        response.setData(data);
        return response;
    }

    public static <T> BaseResponse<T> failed(String errorCode, String errorMsg) {
        BaseResponse<T> response = new BaseResponse<>();
        response.setSuccess(false);
        response.setErrorCode(errorCode);
        response.setErrorMsg(errorMsg);
        return response;
    }
}
