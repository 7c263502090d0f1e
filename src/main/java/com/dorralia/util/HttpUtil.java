/*
 * Posts xUtils RequestParams and reports through HttpResultListener: onSendHttpSuccess with the
 * body text, or onSendHttpFail. post sets a 10-second connect timeout and then delegates to
 * postSetConnectTime, which sends the params unchanged. Cancellation is silent, so a cancelled
 * request calls neither listener method.
 */
package com.dorralia.util;

import com.alibaba.fastjson.JSON;
import com.dorralia.chat.HttpResultListener;
import com.dorralia.model.ClickStatistics;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Sends a request through xUtils and answers on the main thread. A non-2xx reply or an I/O error
 * is a failure. The listener may be null when nobody wants the answer.
 */
public class HttpUtil {
	private static final int CONNECT_TIMEOUT = 10 * 1000;

	public static void post(RequestParams params, HttpResultListener listener) {
		// This overwrites any connect timeout already set on params; use postSetConnectTime to
		// keep it.
		params.setConnectTimeout(CONNECT_TIMEOUT);
		postSetConnectTime(params, listener);
	}

	/**
	 * Like post, but keeps the connect timeout the caller set on params.
	 */
	public static void postSetConnectTime(RequestParams params, final HttpResultListener listener) {
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				if (listener != null) {
					listener.onSendHttpSuccess(result);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (listener != null) {
					listener.onSendHttpFail();
				}
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	/**
	 * Logs a tap on an item of the given type (advert, banner, notice); nobody waits for the answer.
	 */
	public static void statistics(String type, String id) {
		RequestParams params = new RequestParams("https://www.insureapp.example/php2/behavior_statistic/log_behavior.php");
		// The stored session cookie is sent as a plain header. CookieUtil gives "" when signed
		// out.
		params.setHeader("cookie", CookieUtil.getCookie());
		params.addQueryStringParameter("behavior", type);
		// The id goes inside a JSON-encoded ClickStatistics whose first argument is "", passed as
		// the query parameter "data".
		params.addQueryStringParameter("data", JSON.toJSONString(new ClickStatistics("", id)));
		post(params, null);
	}
}
