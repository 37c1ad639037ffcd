package cn.gardario.common;

/**
 * Stand-in for the speech toolkit's error: a code and the message the dialog shows.
 */
public class USCError {
	public final int code;
	public final String msg;

	public USCError(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}
}
