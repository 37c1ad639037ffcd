package cn.gardario.asr;

import cn.gardario.common.USCError;

/**
 * Stand-in for the speech toolkit's error mapper: turns the engine's end code into an error, or
 * null when the session ended without a fault; the stand-in's only fault is an unreachable
 * recognition service.
 */
public class ErrorMapper {

	/** 识别服务无法连接 */
	public static final int NETWORK_ERROR = -1;

	public USCError getError(int code) {
		return code == NETWORK_ERROR ? new USCError(code, "网络连接错误") : null;
	}
}
