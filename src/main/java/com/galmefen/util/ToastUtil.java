/*
 * Shows long toasts from a string, from a string resource id, or from a result code. showerror
 * maps each listed code to a fixed message. For most codes it throws an AMapException carrying the
 * text and shows the caught exception's message; codes 11, 12 and 14 show their text directly.
 * Codes not listed show nothing.
 */
package com.galmefen.util;

import android.content.Context;
import android.widget.Toast;

import com.amap.api.services.core.AMapException;

public class ToastUtil {

	public static void show(Context context, String info) {
		// Both overloads use Toast.LENGTH_LONG and must be called on a thread with a Looper, as
		// Toast requires.
		Toast.makeText(context, info, Toast.LENGTH_LONG).show();
	}

	public static void show(Context context, int info) {
		// Toast.makeText takes this int as a string resource id rather than showing the number, so
		// it must name an existing resource.
		Toast.makeText(context, info, Toast.LENGTH_LONG).show();
	}

	/**
	 * 根据结果码得出结果
	 */
	public static void showerror(Context mContext, int rCode) {
		switch (rCode) {
		case 23:
			try {
				// The throw and catch pass the text through the exception's getMessage into the
				// toast, and nothing leaves the method.
				throw new AMapException("socket 连接超时 - SocketTimeoutException");
			} catch (Exception e) {
				Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG)
						.show();
			}
			break;
		case 11:
			try {
				// The surrounding try shows the failure's own message instead if building or
				// showing this toast throws.
				Toast.makeText(mContext, "两次单次上传的间隔低于 5 秒", Toast.LENGTH_LONG)
						.show();
			} catch (Exception e) {
				Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG)
						.show();
			}
			break;
		case 12:
			try {
				Toast.makeText(mContext, "Uploadinfo 对象为空", Toast.LENGTH_LONG)
						.show();
			} catch (Exception e) {
				Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG)
						.show();
			}
			break;
		case 14:
			try {
				Toast.makeText(mContext, "Point 为空，或与前次上传的相同",
						Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG)
						.show();
			}
			break;
		case 21:
			try {
				throw new AMapException("IO 操作异常 - IOException");
			} catch (Exception e) {
				Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG)
						.show();
			}
			break;
		case 22:
			try {
				throw new AMapException("socket 连接异常 - SocketException");
			} catch (Exception e) {
				Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG)
						.show();
			}
			break;
		case 24:
			try {
				throw new AMapException("无效的参数 - IllegalArgumentException");
			} catch (Exception e) {
				Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG)
						.show();
			}
			break;
		case 25:
			try {
				throw new AMapException("空指针异常 - NullPointException");
			} catch (Exception e) {
				Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG)
						.show();
			}
			break;
		case 26:
			try {
				throw new AMapException("url异常 - MalformedURLException");
			} catch (Exception e) {
				Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG)
						.show();
			}
			break;
		case 27:
			try {
				throw new AMapException("未知主机 - UnKnowHostException");
			} catch (Exception e) {
				Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG)
						.show();
			}
			break;
		case 28:
			try {
				throw new AMapException("服务器连接失败 - UnknownServiceException");
			} catch (Exception e) {
				Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG)
						.show();
			}
			break;
		case 29:
			try {
				throw new AMapException("协议解析错误 - ProtocolException");
			} catch (Exception e) {
				Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG)
						.show();
			}
			break;
		case 30:
			try {
				throw new AMapException("http连接失败 - ConnectionException");
			} catch (Exception e) {
				Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG)
						.show();
			}
			break;
		case 31:
			try {
				throw new AMapException("未知的错误");
			} catch (Exception e) {
				Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG)
						.show();
			}
			break;
		case 32:
			try {
				throw new AMapException("key鉴权失败");
			} catch (Exception e) {
				Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG)
						.show();
			}
			break;
		case 33:
			try {
				throw new AMapException("服务器返回的错误");
			} catch (Exception e) {
				Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG)
						.show();
			}
			break;
		default:
			// Any code not listed does nothing.
			break;
		}
	}
}
