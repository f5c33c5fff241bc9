package app.network;

import com.brisara.player.data.model.ApiResponse;
import com.brisara.player.data.model.DeviceLoginRequest;
import com.brisara.player.data.model.DeviceLoginResponse;
import com.brisara.player.data.model.HeartbeatRequest;
import com.brisara.player.data.model.HeartbeatResponse;
import com.brisara.player.data.model.ScheduleResponse;

import java.util.Map;

import kotlin.coroutines.Continuation;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

// Retrofit runs a method whose last parameter is a Continuation as a suspend call, and Kotlin
// callers see it as a suspend function.
public interface DeviceApi {
    /**
     * Paths are relative and resolve against the Retrofit base URL, which must end with "/".
     */
    @POST("device/login")
    Object login(@Body DeviceLoginRequest request, Continuation<? super ApiResponse<DeviceLoginResponse>> continuation);

    @GET("device/config")
    Object fetchConfig(Continuation<? super ApiResponse<Map<String, Object>>> continuation);

    /**
     * The "_" value makes each call's URL differ, so a cache keyed on the URL cannot return an
     * earlier schedule.
     */
    @GET("device/schedule")
    Object fetchSchedule(@Query("_") long timestamp, Continuation<? super ApiResponse<ScheduleResponse>> continuation);

    @POST("device/heartbeat")
    Object sendHeartbeat(@Body HeartbeatRequest request, Continuation<? super ApiResponse<HeartbeatResponse>> continuation);
}
