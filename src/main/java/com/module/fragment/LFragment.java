/*
 * Base fragment that holds the created view so findViewById works, then calls eventBus before
 * initFragment. callAPI and callAPIBaseModel both hand off to enqueue. enqueue sorts each Retrofit
 * result into one of three cases: a body with status "200", a body with any other status, or an
 * HTTP or transport error. parseCode turns a text status into the failure code, falling back to
 * the HTTP code.
 */
package com.module.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.module.api.APIClient;
import com.module.api.APIService;
import com.module.api.OnAPICallListener;
import com.module.api.TranslateAPIService;
import com.module.model.BaseModel;
import com.module.model.Resp;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base fragment: runs eventBus and initFragment once the view exists, and makes API calls whose
 * results arrive on the main thread.
 */
public abstract class LFragment extends Fragment {

    /**
     * Stays null until onViewCreated runs.
     */
    private View mView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mView = view;
        // eventBus gets the saved state and runs first, so whatever it sets up already exists when
        // initFragment runs.
        eventBus(savedInstanceState);
        initFragment();
    }

    protected abstract void initFragment();

    protected void eventBus(Bundle savedInstanceState) {
    }

    public View findViewById(int id) {
        // Returns null instead of throwing when called before onViewCreated.
        return mView == null ? null : mView.findViewById(id);
    }

    public APIService initAPI() {
        // getClient reuses one Retrofit per base URL, but each call here builds a new service
        // proxy.
        return APIClient.getClient().create(APIService.class);
    }

    public TranslateAPIService initTranslateAPI() {
        return APIClient.getClient().create(TranslateAPIService.class);
    }

    /**
     * Resp<T> extends BaseModel, which meets enqueue's bound.
     */
    public <T> void callAPI(Call<Resp<T>> call, OnAPICallListener<Resp<T>> listener) {
        enqueue(call, listener);
    }

    public <T extends BaseModel> void callAPIBaseModel(Call<T> call, OnAPICallListener<T> listener) {
        enqueue(call, listener);
    }

    /**
     * Success is HTTP 2xx with body status "200"; anything else goes to onFailure.
     */
    private static <T extends BaseModel> void enqueue(Call<T> call, final OnAPICallListener<T> listener) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                T body = response.body();
                // For example, HTTP 200 with body status "200" goes to onResponse, while HTTP 200
                // with status "404" falls to the next branch.
                if (response.isSuccessful() && body != null && "200".equals(body.getStatus())) {
                    listener.onResponse(call, body);
                } else if (response.isSuccessful() && body != null) {
                    // A body with status "404" and no message gives "Error 404" as the text.
                    String message = body.getMessage() == null ? "Error " + body.getStatus() : body.getMessage();
                    // Status "404" yields code 404. A non-numeric status such as "E1" falls back
                    // to the HTTP code, for example 200. The same text is passed as both message
                    // and detail.
                    listener.onFailure(parseCode(body.getStatus(), response.code()), message, message);
                } else {
                    String error = "";
                    String message = response.message();
                    try {
                        // If reading the error body throws, error stays "". If the text is not a
                        // JSON object, error keeps the raw text and message keeps the HTTP reason.
                        error = response.errorBody() == null ? "" : response.errorBody().string();
                        JsonObject json = new JsonParser().parse(error).getAsJsonObject();
                        if (json.has("message") && !json.get("message").isJsonNull()) {
                            message = json.get("message").getAsString();
                        }
                    } catch (Exception ignored) {
                        // Not a JSON error body: keep the HTTP reason.
                    }
                    // For example, HTTP 500 with an empty reason and a non-JSON body reports the
                    // message "HTTP 500".
                    listener.onFailure(response.code(), message == null || message.isEmpty() ? "HTTP " + response.code() : message, error);
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // Transport failures such as no connection or an unparsable body report code -1.
                // The message falls back to toString() when the throwable has no message.
                listener.onFailure(-1, t.getMessage() == null ? t.toString() : t.getMessage(), t.toString());
            }
        });
    }

    private static int parseCode(String status, int fallback) {
        try {
            // Integer.parseInt also throws NumberFormatException on null, so a missing status
            // takes the fallback too.
            return Integer.parseInt(status);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
