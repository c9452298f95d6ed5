// Stand-in for Fast Android Networking's ANError (not served by the registries): the error a
// request hands to onError, with the answer's body text, a short detail naming what went wrong
// ("connectionError", "responseFromServerError", "parseError") and the HTTP code (0 when no
// answer came).
package com.androidnetworking.error;

public class ANError extends Exception {

    public static final String CONNECTION_ERROR = "connectionError";
    public static final String RESPONSE_FROM_SERVER_ERROR = "responseFromServerError";
    public static final String PARSE_ERROR = "parseError";

    private final String errorBody;
    private final String errorDetail;
    private final int errorCode;

    public ANError(String errorDetail, int errorCode, String errorBody, Throwable cause) {
        super(errorDetail, cause);
        this.errorDetail = errorDetail;
        this.errorCode = errorCode;
        this.errorBody = errorBody;
    }

    public String getErrorBody() {
        return errorBody;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
