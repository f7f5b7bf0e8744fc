/*
 * Generic payload carried in BaseData.data. A paged result uses page and a list of T with optional
 * imglist and comlist, while other results fill the flat string fields such as login user,
 * contract, message counts, SMS code and payment-order fields. Any field a response lacks stays
 * null.
 */
package com.bm.shushi.bean;

import java.io.Serializable;
import java.util.List;

public class MapData<T> implements Serializable {
	/**
	 * Differs from the other beans' 1L; changing it breaks deserialization of instances serialized
	 * earlier.
	 */
	private static final long serialVersionUID = 2L;
	public PageBean page;
	public List<T> list;
	public List<ImageBean> imglist;
	public List<CommentBean> comlist;
	//登录数据
	public String userid;
	public String username;

	public String sex;
	public String mobile;
	public String score;// 贡献度
	
	public String addtime;
	public String content;
	public String comment;
	public String title;

	public String contractid;
	public String contractcode;
	public String projectid;
	public String sysmsg;
	public String dicid;
	public String newmsg;
	public String fukuanmsg;
	public String commsg;
	public String showid;
	public String img;

	public String nickname;
	public String explain;
	public String telcode;// 短信验证码

	public String prepay_id;// 返回微信prepay_id
	public String mch_id;// 商户号
	public String err_code;
	public String err_code_des;
	public String nonce_str;//【随机字符串】后台生成的随机字符串，长度要求在32位以内
	public String appid;//【应用ID】应用唯一标识，在微信开放平台提交应用审核通过后获得
	public String result_code;
	public String sign;
	public String return_code;
	public String return_msg;
	
	public String dicname;
	public String mobile1;
	public String mobile2;
}
