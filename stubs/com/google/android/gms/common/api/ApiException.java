// Stand-in for Play services' ApiException, which can't be had here.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    /**
     * The real ApiException takes a Status and gives getStatusCode().
     */
    public ApiException(String message) {
        super(message);
    }
}
