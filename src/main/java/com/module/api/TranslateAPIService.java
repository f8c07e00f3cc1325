package com.module.api;

import com.google.gson.JsonObject;
import com.module.model.Resp;
import com.module.model.TranslateSend;
import com.module.model.TranslateText;
import com.module.model.TranslatedLanguage;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Language detection and translation, served under translate/ of the API base URL.
 */
public interface TranslateAPIService {

    @POST("translate/detect")
    Call<Resp<TranslatedLanguage>> getCodeLanguage(@Body JsonObject message);

    @POST("translate/translate")
    Call<Resp<TranslateText>> translate(@Body TranslateSend send);
}
