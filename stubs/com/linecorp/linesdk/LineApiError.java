// Stand-in for the LINE SDK's LineApiError: why a LINE call or login failed; toString() is the message.
package com.linecorp.linesdk;

public class LineApiError {

    private final String message;

    public LineApiError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
