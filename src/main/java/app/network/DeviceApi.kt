package app.network

import com.brisara.player.data.model.ApiResponse
import com.brisara.player.data.model.DeviceLoginRequest
import com.brisara.player.data.model.DeviceLoginResponse
import com.brisara.player.data.model.HeartbeatRequest
import com.brisara.player.data.model.HeartbeatResponse
import com.brisara.player.data.model.ScheduleResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface DeviceApi {
    @POST("device/login")
    suspend fun login(@Body request: DeviceLoginRequest): ApiResponse<DeviceLoginResponse>

    @GET("device/config")
    suspend fun fetchConfig(): ApiResponse<Map<String, Any>>

    @GET("device/schedule")
    suspend fun fetchSchedule(@Query("_") timestamp: Long): ApiResponse<ScheduleResponse>

    @POST("device/heartbeat")
    suspend fun sendHeartbeat(@Body request: HeartbeatRequest): ApiResponse<HeartbeatResponse>
}
