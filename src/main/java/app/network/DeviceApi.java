package app.network;

import com.brisara.player.data.model.ApiResponse;
import com.brisara.player.data.model.DeviceLoginRequest;
import com.brisara.player.data.model.DeviceLoginResponse;
import com.brisara.player.data.model.HeartbeatRequest;
import com.brisara.player.data.model.HeartbeatResponse;
import com.brisara.player.data.model.ScheduleResponse;

import java.util.Map;

import w6.o_2;
import w6.t_2;

public interface DeviceApi {
    @o_2("device/login")
    Object login(@w6.a_2 DeviceLoginRequest request, c5.c_2<? super ApiResponse<DeviceLoginResponse>> continuation);

    @w6.f_2("device/config")
    Object fetchConfig(c5.c_2<? super ApiResponse<Map<String, Object>>> continuation);

    @w6.f_2("device/schedule")
    Object fetchSchedule(@t_2("_") long timestamp, c5.c_2<? super ApiResponse<ScheduleResponse>> continuation);

    @o_2("device/heartbeat")
    Object sendHeartbeat(@w6.a_2 HeartbeatRequest request, c5.c_2<? super ApiResponse<HeartbeatResponse>> continuation);
}
