package com.fenranex.aconyx.mcf.workflow;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface WorkFlowService {

    /**
     * Takes a raw body and returns the raw response, so the caller does its own JSON encoding and
     * parsing.
     */
    @POST
    Call<ResponseBody> getWorkFlows(@Url String URL, @Body RequestBody body);
}
