// Stand-in for the LINE SDK's LineApiResponse: the answer of a LINE API call.
package com.linecorp.linesdk;

public class LineApiResponse<T> {

    private final LineApiResponseCode responseCode;
    private final T responseData;
    private final LineApiError errorData;

    public LineApiResponse(LineApiResponseCode responseCode, T responseData, LineApiError errorData) {
        this.responseCode = responseCode;
        this.responseData = responseData;
        this.errorData = errorData;
    }

    public boolean isSuccess() {
        return responseCode == LineApiResponseCode.SUCCESS;
    }

    public LineApiResponseCode getResponseCode() {
        return responseCode;
    }

    /**
     * Gives null data as is; the LINE SDK throws NoSuchElementException instead.
     */
    public T getResponseData() {
        return responseData;
    }

    public LineApiError getErrorData() {
        return errorData;
    }
}
