package com.nortadex.britera.framework.core.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nortadex.britera.framework.core.api.rest.exception.ResponseParseException;
import com.nortadex.britera.framework.core.api.rest.response.errorhandler.HttpStatusCode;
import com.nortadex.britera.framework.core.func.Function1;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.func.Preconditions;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

/**
 * Readers work on copies of the wrapped body, so the same response can be parsed or copied any
 * number of times without consuming it.
 */
public final class ResponseWrapper {

  private final Response response;

  public static ResponseWrapper wrap(Response response) {
    return new ResponseWrapper(response);
  }

  private ResponseWrapper(Response response) {
    this.response = Preconditions.checkNotNull(response, "Wrapped response should not be null.");
  }

  /**
   * The status, headers and request are kept, and so is the original content type. Only the body
   * text is replaced.
   */
  public ResponseWrapper overrideBody(JsonObject jsonObject) {
    Response newResponse =
        response.newBuilder()
            .body(ResponseBody.create(response.body().contentType(), jsonObject.toString()))
            .build();
    return wrap(newResponse);
  }

  /**
   * @return response's request.
   */
  public Request getRequest() {
    return response.request();
  }

  /**
   * The whole body is loaded into memory to make the copy.
   */
  public Response getResponseCopy() throws IOException {
    return copyResponse(response);
  }

  /**
   * @return response's body as JsonObject
   * @throws ResponseParseException if could not parse response's body as JsonObject
   */
  public JsonObject bodyToJsonObject() throws ResponseParseException {
    final String jsonParseError = "Could not parse response ";
    final JsonParser parser = new JsonParser();
    JsonElement element;

    try {
      // Parsing a copy leaves the wrapped body unread for later calls.
      element = parser.parse(getResponseCopy().body().charStream());

      if (!element.isJsonObject()) {
        throw new ResponseParseException(
            "Expected to be JsonObject but actually it does not. Failed to parse: " + element);
      }

      return element.getAsJsonObject();
    } catch (Exception e) {
      throw new ResponseParseException(jsonParseError, e);
    }
  }

  /**
   * @return response's body as JsonArray
   * @throws ResponseParseException if could not parse response's body as JsonArray
   */
  public JsonArray bodyToJsonArray() throws ResponseParseException {
    final String jsonParseError = "Could not parse response ";
    final JsonParser parser = new JsonParser();
    JsonElement element;

    try {
      // Same copy-then-parse rule as bodyToJsonObject.
      element = parser.parse(getResponseCopy().body().charStream());

      if (!element.isJsonArray()) {
        throw new ResponseParseException(
            "Expected to be JsonArray but actually it does not. Failed to parse: "
                + element);
      }

      return element.getAsJsonArray();
    } catch (Exception e) {
      throw new ResponseParseException(jsonParseError, e);
    }
  }

  /**
   * @return response's status code.
   */
  public int getResponseCodeAsInt() {
    return response.code();
  }

  public Optional<HttpStatusCode> getResponseCode() {
    return HttpStatusCode.fromIntCode(getResponseCodeAsInt());
  }

  /**
   * @return response's URL.
   */
  public HttpUrl getRequestUrl() {
    return response.request().url();
  }

  /**
   * @return true if the code is in [200..300), which means the request was successfully received,
   * understood, and accepted.
   */
  public boolean isSuccessful() {
    return response.isSuccessful();
  }

  /**
   * @return Optional which contains body.
   */
  public Optional<ResponseBody> getBody() {
    Optional<ResponseBody> optional;

    try {
      // An IOException during the copy gives absent rather than an exception.
      optional = Optional.of(copyBody(response.body()));
    } catch (IOException e) {
      optional = Optional.absent();
    }

    return optional;
  }

  public boolean hasBody() {
    return response.body() != null;
  }

  /**
   * The new wrapper keeps this response's status, headers and request, and swaps only the body for
   * the selected sub-object's JSON text. The whole body must parse as a JSON object first, or
   * ResponseParseException is thrown.
   */
  public Optional<ResponseWrapper> copyWithBodySubcontent(String subcontent) throws ResponseParseException {
    return JsonUtils.getAsJsonObj(bodyToJsonObject(), subcontent).map(new Function1<JsonObject, ResponseWrapper>() {
      @Override
      public ResponseWrapper call(JsonObject input) {
        return ResponseWrapper.wrap(response.newBuilder().body(bodyWithContent(input.toString())).build());
      }
    });
  }

  private static Response copyResponse(Response from) throws IOException {
    return from.newBuilder()
        .body(copyBody(from.body()))
        .build();
  }

  private static ResponseBody copyBody(ResponseBody from) throws IOException {
    // Source is any location via which content is read.
    BufferedSource fromSource = from.source();
    // Requesting Long.MAX_VALUE bytes buffers the whole body. Returns true if the source has at least
    // the requested bytes left to read, i.e. the body is too long to copy.
    if (fromSource.request(Long.MAX_VALUE)) {
      throw new IOException("Could not copy response's body - it's too long! > Long.MAX_VALUE");
    }
    // Buffer is the default implementation of both BufferedSource and BufferedSink.
    Buffer fromBuffer = fromSource.buffer();
    // clone copies the buffered bytes without reading them, so the source still holds the full
    // body for the next reader.
    Buffer toBuffer = fromBuffer.clone();

    // The original content length is reused, so the copy reports the same length as the source.
    return ResponseBody.create(from.contentType(), from.contentLength(), toBuffer);
  }

  private ResponseBody bodyWithContent(String content) {
    return ResponseBody.create(response.body().contentType(), content);
  }
}
