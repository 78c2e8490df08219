/*
 * Tests how the SlsV1 error handler turns raw HTTP responses into API errors. Each response is
 * built in memory with a given status and JSON body, and the result of extractErrorFromResponse is
 * checked. Bodies under 401, 403 and 500 become BriteraApiRubyV3Exception codes. Statuses 409 and
 * 200, a 400 body with neither message nor code, and a non-JSON 404 all yield absent.
 */
package com.nortadex.britera.framework.core.api.rest.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nortadex.britera.framework.core.api.rest.exception.BriteraApiRubyV3Exception;
import com.nortadex.britera.framework.core.api.rest.exception.RestApiException;
import com.nortadex.britera.framework.core.api.rest.host.ApiService;
import com.nortadex.britera.framework.core.api.rest.response.errorhandler.BriteraErrorCode;
import com.nortadex.britera.framework.core.api.rest.response.errorhandler.handler.ApiCallErrorHandler;
import com.nortadex.britera.framework.core.api.rest.response.errorhandler.handler.BriteraApiCallErrorHandler;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.model.ResponseWrapper;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiErrorParsingTest {

    private final ApiCallErrorHandler handler = BriteraApiCallErrorHandler.of(ApiService.SlsV1);

    @Test
    public void errorBodiesOfHandledStatusesBecomeTheirCodes() {
        // A 401 gives AuthTokenMalformedOrExpired even though the body also carries an error_code
        // field.
        assertEquals(BriteraErrorCode.AuthTokenMalformedOrExpired, code(401, "{\"message\":\"expired\",\"error_code\":\"1001\"}"));
        // This body has the same error_code 1001 as the 401 case, yet it gives MembershipExpired,
        // so that field is not what picks the code here.
        assertEquals(BriteraErrorCode.MembershipExpired, code(403, "{\"code\":\"112\",\"error_code\":\"1001\"}"));
        // An unrecognised code under 500 still yields an error, with code Unknown. The next line
        // shows that the body's message is kept on the exception.
        assertEquals(BriteraErrorCode.Unknown, code(500, "{\"message\":\"boom\",\"code\":\"999\"}"));
        assertEquals("boom", extract(500, "{\"message\":\"boom\"}").get().getMessage());
    }

    @Test
    public void otherStatusesAndBodiesWithoutAnErrorGiveNoApiError() {
        // The same code 112 gives no error under 409 or 200, so the status must be one the handler
        // deals with.
        assertTrue(extract(409, "{\"code\":\"112\"}").isAbsent());
        assertTrue(extract(200, "{\"code\":\"112\"}").isAbsent());
        // A body with neither message nor code, and an HTML body that is not JSON, both give
        // absent instead of throwing.
        assertTrue(extract(400, "{\"success\":false}").isAbsent());
        assertTrue(extract(404, "<html>not found</html>").isAbsent());
    }

    private BriteraErrorCode code(int status, String body) {
        // The cast and get hold only when an error was extracted; on absent, get throws
        // IllegalStateException.
        return ((BriteraApiRubyV3Exception) extract(status, body).get()).getErrorCode();
    }

    private Optional<? extends RestApiException> extract(int status, String body) {
        Request request = new Request.Builder().url("http://localhost/sls1/x").build();
        // OkHttp's Response.Builder needs a request, protocol, code and message, so each one is
        // set. The body is declared as application/json and wrapped with ResponseWrapper.wrap
        // before it reaches the handler.
        return handler.extractErrorFromResponse(ResponseWrapper.wrap(new Response.Builder()
                .request(request).protocol(Protocol.HTTP_1_1).code(status).message("status")
                .body(ResponseBody.create(MediaType.parse("application/json"), body)).build()));
    }
}
