/*
 * Defines reactive HTTP calls: one GET and three POST forms, each taking a resolved URL, a header
 * map and an ApiCallErrorHandler. The Single variants convert the JSON response into E through the
 * supplied converter, while the Completable variants only report success or failure.
 * RetriableRxHttpClient both implements this interface and wraps another implementation of it.
 */
package com.nortadex.britera.framework.core.api.rest.client;

import com.nortadex.britera.framework.core.api.rest.QueryParams;
import com.nortadex.britera.framework.core.api.rest.response.converter.JsonResponseToEntityConverter;
import com.nortadex.britera.framework.core.api.rest.response.errorhandler.handler.ApiCallErrorHandler;
import com.nortadex.britera.framework.core.serializer.JsonSerializable;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.RequestBody;

public interface RxHttpClient {
    <E> Single<E> get(HttpUrl url, QueryParams queryParams, Map<String, String> headers, JsonResponseToEntityConverter<E> jsonConverter, ApiCallErrorHandler errorHandler);

    <E> Single<E> post(HttpUrl url, JsonSerializable jsonSerializable, Map<String, String> headers, JsonResponseToEntityConverter<E> jsonDeserializerOptional, ApiCallErrorHandler errorHandler);

    /**
     * Serializes the JsonSerializable as the request body and discards the response content.
     */
    Completable post(HttpUrl url, JsonSerializable jsonSerializable, Map<String, String> headers, ApiCallErrorHandler errorHandler);
    /**
     * Sends a prebuilt RequestBody unchanged and reports only completion or failure.
     */
    Completable post(HttpUrl url, RequestBody requestBody, Map<String, String> headers, ApiCallErrorHandler errorHandler);
}
