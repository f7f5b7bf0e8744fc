/*
 * Serializable payment-order reply: return_code and return_msg, result_code with err_code and
 * err_code_des, plus app id, merchant id, prepay_id, nonce and sign; mirrors the matching MapData
 * fields.
 */
package com.bm.shushi.bean;

import java.io.Serializable;

public class WeixinBean implements Serializable{
	private static final long serialVersionUID = 1L;
	//【mch_id】商户号
	public String mch_id;
	public String sign;
	
	public String result_code;
	public String err_code;
	public String err_code_des;
	public String return_code;
	public String return_msg;
	public String appid;//【应用ID】应用唯一标识，在微信开放平台提交应用审核通过后获得
	public String prepay_id;// 返回微信prepay_id
	public String nonce_str;
}
