package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import org.junit.Test;
import retrofit2.HttpException;
import retrofit2.Response;

/** Error bodies to messages, and which failures mark the session revoked. */
public class ApiErrorsTest {
    /**
     * Every case goes through a Retrofit HttpException whose body is labelled JSON, whatever the
     * body really holds.
     */
    private static Failure failure(int code, String body) {
        ResponseBody errorBody = ResponseBody.create(body, MediaType.get("application/json"));
        return ApiErrors.parseFailure(new HttpException(Response.error(code, errorBody)), GsonProvider.gson);
    }

    @Test
    public void serverMessageIsTakenFromStringOrFirstNonBlankArrayItem() {
        assertEquals("Invalid device credential.", failure(401, "{\"message\":\"Invalid device credential.\"}").serverMessage);
        // An array message yields its first non-blank item. A blank string or a non-JSON body
        // yields null.
        assertEquals("code is required", failure(400, "{\"message\":[\" \",\"code is required\",\"x\"]}").serverMessage);
        assertNull(failure(400, "{\"message\":\"  \"}").serverMessage);
        assertNull(failure(502, "<html>Bad gateway</html>").serverMessage);
    }

    @Test
    public void userMessageHidesInternalsAndFallsBackByStatus() {
        // For a 500 the server's text is never shown to the user. The caller's fallback is used
        // instead.
        assertEquals("Login failed", failure(500, "{\"message\":\"SQLSTATE 23505 duplicate key\"}").toUserMessage("Login failed"));
        assertEquals("Server error. Try again later.", failure(503, "").toUserMessage("Login failed"));
        assertEquals("Device session expired. Log in again.", failure(401, "").toUserMessage("Login failed"));
        // A status with no fixed text gets the fallback with the code appended.
        assertEquals("Login failed (418).", failure(418, "oops").toUserMessage("Login failed"));
    }

    @Test
    public void revokedOn401AndOnJson403Only() {
        assertTrue(failure(401, "").sessionRevoked);
        // A 403 counts as revoked only when its body is JSON. A 400 never counts.
        assertTrue(failure(403, "{\"message\":\"Session released\"}").sessionRevoked);
        assertFalse(failure(403, "forbidden").sessionRevoked);
        assertFalse(failure(400, "{\"message\":\"bad\"}").sessionRevoked);
    }
}
