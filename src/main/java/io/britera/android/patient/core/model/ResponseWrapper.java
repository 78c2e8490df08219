/*
 * Holds one okhttp3 response in a final field and hands out copies or rebuilt versions of it
 * rather than altering it. Body reads go through copyBody, which clones the buffered source, so
 * bodyToJsonArray and bodyToJsonObject parse a fresh copy on every call. overrideBody and
 * copyWithBodySubcontent rebuild the stored response with a replaced body and wrap the result
 * again. Status code, request and URL are read straight from the stored response.
 */
package io.britera.android.patient.core.model;

import com.google.gson.g_2;

import e9.a_2;

import java.io.IOException;

import okhttp3.b0_2;
import okhttp3.c0_2;
import okhttp3.s_2;
import okhttp3.z_2;

import rc.e_2;

public final class ResponseWrapper {
    private final b0_2 response;

    private ResponseWrapper(b0_2 response) {
        this.response = l9.k_2.b(response, "Wrapped response should not be null.");
    }

    /**
     * Keeps the original body's r() value for the new text. It needs a non-null body, which is
     * what hasBody tests.
     */
    private c0_2 bodyWithContent(String content) {
        return c0_2.C(
            this.response.g().r(),
            content);
    }

    private static c0_2 copyBody(c0_2 responseBody) throws IOException {
        e_2 source = responseBody.J();
        // The exception message ties a true result here to a body too long to copy, and in that
        // case the copy is refused.
        if (source.f(Long.MAX_VALUE)) {
            throw new IOException("Could not copy response's body - it's too long! > Long.MAX_VALUE");
        }
        // Gives the new body its own clone of source.d() and carries over the original's r() and
        // p() values.
        c0_2 bodyCopy = c0_2.z(responseBody.r(), responseBody.p(), source.d().clone());
        return bodyCopy;
    }

    private static b0_2 copyResponse(b0_2 response) throws IOException {
        return response.W()
            .b(copyBody(response.g()))
            .c();
    }

    public g_2 bodyToJsonArray() throws b9.g_2 {
        try {
            com.google.gson.j_2 parsedElement = new com.google.gson.o_2().a(getResponseCopy().g().g());
            if (parsedElement.q()) {
                return parsedElement.j();
            } else {
                // This b9.g_2 is itself caught by the catch below and rethrown as "Could not parse
                // response" with this one as its cause.
                throw new b9.g_2("Expected to be JsonArray but actually it does not. Failed to parse: " + parsedElement);
            }
        } catch (Exception e) {
            throw new b9.g_2("Could not parse response ", e);
        }
    }

    public com.google.gson.m_2 bodyToJsonObject() throws b9.g_2 {
        try {
            com.google.gson.j_2 parsedElement = new com.google.gson.o_2().a(getResponseCopy().g().g());
            if (parsedElement.s()) {
                return parsedElement.m();
            } else {
                throw new b9.g_2("Expected to be JsonObject but actually it does not. Failed to parse: " + parsedElement);
            }
        } catch (Exception e) {
            throw new b9.g_2("Could not parse response ", e);
        }
    }

    public l9.j_2<ResponseWrapper> copyWithBodySubcontent(String contentName) throws b9.g_2 {
        // Picks the contentName object out of the parsed body through JsonUtils.getAsJsonObj, then
        // m turns it into a new wrapper whose body is that object's JSON text. For example,
        // {"data":{"a":1}} with "data" gives a body of {"a":1}.
        return JsonUtils.getAsJsonObj(bodyToJsonObject(), contentName)
            .m(json -> ResponseWrapper.wrap(this.response.W()
                .b(bodyWithContent(json.toString()))
                .c()));
    }

    public l9.j_2<c0_2> getBody() {
        try {
            // Any IOException from copyBody, including the too-long case, becomes l9.j_2.b() here
            // instead of propagating.
            return l9.j_2.n(copyBody(this.response.g()));
        } catch (IOException exc) {
            return l9.j_2.b();
        }
    }

    public ResponseWrapper overrideBody(com.google.gson.m_2 bodyJson) {
        return ResponseWrapper.wrap(this.response.W()
            .b(c0_2.C(
                response.g().r(),
                bodyJson.toString()))
            .c());
    }

    public static ResponseWrapper wrap(b0_2 response) {
        return new ResponseWrapper(response);
    }

    public z_2 getRequest() {
        return this.response.f0();
    }

    public s_2 getRequestUrl() {
        return this.response.f0().i();
    }

    public l9.j_2<a_2> getResponseCode() {
        // Maps the numeric status from getResponseCodeAsInt through a_2.fromIntCode.
        return a_2.fromIntCode(getResponseCodeAsInt());
    }

    public int getResponseCodeAsInt() {
        return this.response.r();
    }

    public b0_2 getResponseCopy() throws IOException {
        return copyResponse(this.response);
    }

    public boolean hasBody() {
        return this.response.g() != null;
    }

    public boolean isSuccessful() {
        return this.response.N();
    }
}
