/*
 * Builds JSON request bodies for reporting advertising-goods events and listing advertising goods,
 * and posts them through one shared AsyncHttpClient. reportAdvertisingGoods and
 * listAdvertisingGoods each fill a body with the app package, the version code and a device id.
 * They then hand the body to postJson, which wraps it in a UTF-8 JSON entity and sends it with a
 * JSON content-type header. The device id comes from the shared commonParams map under "androidId"
 * when callers stored one through putCommonParam or putCommonParams, and from DeviceInfo
 * otherwise. Report replies are parsed and logged; list replies go to the caller's handler.
 */
package app.ads.api;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import com.obteza.applocker.http.ServerConfig;

/**
 * Advertising goods reporting and listing API
 */
public class AdGoodsApi {
	/** HTTP client */
	public static AsyncHttpClient client = new AsyncHttpClient();

	/** Base URL */
	public static String baseUrl = ServerConfig.apiUrl;
	/** Report URL */
	public static String reportUrl = baseUrl + "/app/v1/analysis/advertising_goods/reporting";
	/** List URL */
	public static String listUrl = baseUrl + "/app/v1/analysis/advertising_goods/list";

	/** Common parameter storage */
	public static HashMap<String, String> commonParams = new HashMap<String, String>();

	/**
	 * Writes into the static map shared by all callers; the body builders read only its
	 * "androidId" key, and putting an existing key replaces the value.
	 */
	public static void putCommonParam(String key, String value) {
		commonParams.put(key, value);
	}

	public static void putCommonParams(Map<String, String> map) {
		commonParams.putAll(map);
	}

	/** Handler that only logs the response */
	public static ResponseHandlerInterface createLoggingHandler() {
		// Each call returns a new handler that parses the body into a JSONObject and only logs, so
		// callers that need the data supply their own handler.
		return new BaseJsonHttpResponseHandler<JSONObject>() {
			@Override
			public JSONObject parseResponse(String responseBody,
											   boolean isFailure) throws Throwable {
				MarketUtils.logTagged("HttpUtils parseResponse", responseBody);
				return new JSONObject(responseBody);
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable error, String responseString,
								  JSONObject response) {
				// statusCode + responseString concatenates, so status 500 with body "err" is
				// logged as "500err".
				MarketUtils.logTagged("HttpUtils onFailure", statusCode + responseString);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  String responseString, JSONObject response) {
				MarketUtils.logTagged("HttpUtils", responseString);
			}
		};
	}

	/**
	 * Builds a new one-element array on every call, carrying only a Content-type: application/json
	 * header; all three post helpers send it.
	 */
	public static Header[] jsonHeaders() {
		Header[] headers = new BasicHeader[1];
		headers[0] = new BasicHeader("Content-type", "application/json");
		return headers;
	}

	/**
	 * Report advertising-goods event
	 * @param context Context providing application data
	 * @param goodsConfigId  Advertising goods configure id
	 * @param type  Record type
	 * @param remark  Remark
	 */
	public static void reportAdvertisingGoods(Context context, int goodsConfigId,
											  int type, String remark) {
		JSONObject params = buildReportBody(context, goodsConfigId, type, remark);
		// This handler logs and parses the reply, but its success and failure callbacks are empty,
		// so callers learn nothing of the outcome.
		BaseJsonHttpResponseHandler<JSONObject> handler = new BaseJsonHttpResponseHandler<JSONObject>() {
			@Override
			public JSONObject parseResponse(String responseBody,
											   boolean isFailure) throws Throwable {
				MarketUtils.logTagged("HttpUtils parseResponse", responseBody);
				return new JSONObject(responseBody);
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable error, String responseString,
								  JSONObject response) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  String responseString, JSONObject response) {

			}
		};
		// reportUrl was built from baseUrl when the class was initialised; assigning baseUrl later
		// leaves it unchanged.
		postJson(context, reportUrl, params, handler);
	}

	/**
	 * Every value except remark is sent as a string, e.g. goodsConfigId 12 is sent as "12". A null remark
	 * leaves that key out. A JSONException stops filling at the failing put, and the partly filled
	 * object is returned without throwing.
	 */
	public static JSONObject buildReportBody(Context context, int goodsConfigId, int type, String remark) {
		JSONObject params = new JSONObject();
		try {
			String pkg = context.getPackageName();
			params.put("appPkg", pkg);
			int versionCode = MarketUtils.getVersionCode(context);
			params.put("appVersionCode", String.valueOf(versionCode));
			String androidId = commonParams.get("androidId");
			// A null or empty shared id falls back to the settings id; if that is null too, put
			// removes "deviceAnid" from the body.
			if (TextUtils.isEmpty(androidId)) {
				androidId = DeviceInfo.getAndroidId(context);
			}
			params.put("deviceAnid", androidId);
			params.put("advertisingGoodsConfigureId", String.valueOf(goodsConfigId));
			params.put("recordType", String.valueOf(type));
			params.put("remark", remark);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * List advertising goods
	 * @param context Context
	 * @param position Advertising locate type
	 * @param pageNum Current page
	 * @param pageSize Page size
	 * @param handler Response callback
	 */
	public static void listAdvertisingGoods(Context context, int position,
											int pageNum, int pageSize,
											ResponseHandlerInterface handler) {
		// Arguments are reordered to pageSize, pageNum, position to match buildListBody's
		// signature.
		JSONObject params = buildListBody(context, pageSize, pageNum, position);
		postJson(context, listUrl, params, handler);
	}

	/**
	 * Unlike the report body, pageNum, pageSize and advertisingLocateType go out as JSON numbers,
	 * e.g. "pageNum":2,"pageSize":20, while appVersionCode is text. The androidId fallback matches
	 * buildReportBody's, and a JSONException returns the partly filled object.
	 */
	public static JSONObject buildListBody(Context context, int pageSize, int pageNum, int position) {
		JSONObject params = new JSONObject();
		try {
			params.put("pageNum", pageNum);
			params.put("pageSize", pageSize);
			String pkg = context.getPackageName();
			params.put("appPkg", pkg);
			int versionCode = MarketUtils.getVersionCode(context);
			params.put("appVersionCode", String.valueOf(versionCode));
			String androidId = commonParams.get("androidId");
			if (TextUtils.isEmpty(androidId)) {
				androidId = DeviceInfo.getAndroidId(context);
			}
			params.put("deviceAnid", androidId);
			params.put("advertisingLocateType", position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * The entity carries the JSON text as UTF-8 with an application/json type, which is also
	 * passed to post beside the header. If the entity cannot be built, the trace is printed and no
	 * request is sent, so handler is never called.
	 */
	public static void postJson(Context context, String url,
								 JSONObject params, ResponseHandlerInterface handler) {
		try {
			StringEntity entity = new StringEntity(params.toString(), "application/json", "UTF-8");
			client.post(context, url, jsonHeaders(), entity,
					"application/json", handler);
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
	}

	public static void postParams(Context context, String url,
								   RequestParams params, ResponseHandlerInterface handler) {
		client.post(context, url, jsonHeaders(), params,
				"application/json", handler);
	}

	public static void postEmpty(Context context, String url,
								  ResponseHandlerInterface handler) {
		RequestParams params = new RequestParams();
		params.put("", "");
		// Sends the JSON header with a null content type, and params holding a single entry whose
		// key and value are both empty.
		client.post(context, url, jsonHeaders(), params, null, handler);
	}
}
