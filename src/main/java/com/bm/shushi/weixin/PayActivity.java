/*
 * Starts a WeChat payment for one order. It posts the encrypted subid, builds a PayReq from the
 * returned prepay_id and nonce_str, signs it and hands it to the WeChat SDK. Every failure branch
 * here leads to CommonUtils.payFailed: a network error, a failed or empty response, a code other
 * than SUCCESS, or a request that could not be sent.
 */
package com.bm.shushi.weixin;

import android.app.Activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.shushi.bean.BaseData;
import com.bm.shushi.bean.MapData;
import com.bm.shushi.constant.Constant;
import com.bm.shushi.constant.Urls;
import com.bm.shushi.http.HttpVolleyRequest;
import com.bm.shushi.utils.CommonUtils;
import com.bm.shushi.utils.EncryptionMap;
import com.bm.shushi.utils.MD5Tools;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 微信支付: 向服务器取预支付单, 签名后交给微信; 失败时打开支付失败页
 */
public class PayActivity {

	public void weiXinPay(final Activity activity, String subid) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("subid", subid);
		map = EncryptionMap.getInstance().encryptMaps(map, false);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(activity);
		request.HttpVolleyRequestPost(Urls.WEIXIN, map, BaseData.class, null, new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData result) {
				// Order matters here: sendPayReq runs only when data is present and both
				// return_code and result_code equal SUCCESS.
				MapData<?> data = result.data;
				if (data == null || !"SUCCESS".equals(data.return_code) || !"SUCCESS".equals(data.result_code)
						|| !sendPayReq(activity, data)) {
					CommonUtils.payFailed(activity);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				CommonUtils.payFailed(activity);
			}
		});
		request.setOnResposeListener(new HttpVolleyRequest.OnResposeListener() {
			@Override
			public void OnFailData(String msg) {
				CommonUtils.payFailed(activity);
			}

			@Override
			public void OnEmptyData() {
				CommonUtils.payFailed(activity);
			}
		});
	}

	private boolean sendPayReq(Activity activity, MapData<?> data) {
		PayReq req = new PayReq();
		req.appId = Constant.APP_ID;
		req.partnerId = Constant.PARTNER_ID;
		req.prepayId = data.prepay_id;
		req.nonceStr = data.nonce_str;
		// Unix time in seconds as a string; the same value also goes into the signed fields.
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		req.packageValue = "Sign=WXPay";
		// A TreeMap iterates its keys in ascending order, which gives sign the sorted key order it
		// needs.
		TreeMap<String, String> fields = new TreeMap<String, String>();
		fields.put("appid", req.appId);
		fields.put("noncestr", req.nonceStr);
		fields.put("package", req.packageValue);
		fields.put("partnerid", req.partnerId);
		fields.put("prepayid", req.prepayId);
		fields.put("timestamp", req.timeStamp);
		req.sign = sign(fields);
		try {
			IWXAPI api = WXAPIFactory.createWXAPI(activity, Constant.APP_ID);
			api.registerApp(Constant.APP_ID);
			// When WeChat isn't installed, sendReq is never called; a false result here, like any
			// exception, makes the caller open the failure page.
			return api.isWXAppInstalled() && api.sendReq(req);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 按 key 排序的 k=v&... 再加 &key=API_KEY, MD5 后转大写
	 */
	private String sign(TreeMap<String, String> fields) {
		// For the six fields above, the hashed string is
		// appid=…&noncestr=…&package=Sign=WXPay&partnerid=…&prepayid=…&timestamp=…&key= followed
		// by API_KEY.
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : fields.entrySet()) {
			sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
		}
		sb.append("key=").append(Constant.API_KEY);
		return MD5Tools.encodeByMD5(sb.toString()).toUpperCase();
	}
}
