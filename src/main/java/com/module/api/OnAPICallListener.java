package com.module.api;

import retrofit2.Call;

/**
 * Result of an API call made through LFragment, delivered on the main thread.
 */
public interface OnAPICallListener<T> {

    void onResponse(Call<T> call, T response);

    /**
     * @param code    HTTP code, the body's status code, or -1 when the server could not be reached
     * @param message the server's message, or the exception message
     * @param detail  the raw error body or the exception
     */
    void onFailure(int code, String message, String detail);
}
