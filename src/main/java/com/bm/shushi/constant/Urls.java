/*
 * Builds every service endpoint by joining string literals onto two roots. HOST is the root for
 * web-service methods in the account, personal and project services. IMG is the bare server root,
 * used for the two payment handlers. All values are compile-time constants, so a change to a root
 * reaches its derived endpoints only after recompiling. The SEEK and PMSG endpoints share the same
 * label comment but call different methods.
 */
package com.bm.shushi.constant;

public class Urls {
	/**
	 * Most endpoints below append a service file and a method name to HOST, following the pattern
	 * HOST + "/<service>.asmx/<method>".
	 */
	public static final String HOST="http://oa.service-host.example/service";
	/**
	 * HOST writes out the same server root as its own literal rather than building on IMG.
	 * Changing one root therefore does not change the other, and endpoints built on each must be
	 * kept in step by hand.
	 */
	public static final String IMG="http://oa.service-host.example";
	//登录
	public static final String LOGIN =HOST+"/account.asmx/login";
	/**
	 * WEIXIN and APPLY are built on IMG rather than HOST. They point at handler files on the
	 * server root instead of service methods, so they lack HOST's service path segment.
	 */
	public static final String WEIXIN=IMG+"/ashx/alipay_weixin.ashx";
	public static final String APPLY=IMG+"/ashx/alipay.ashx";
	//意见反馈
	public static final String ADDSEEK = HOST + "/personal.asmx/update_consult";
	//流程
	public static final String DETAIL = HOST + "/project.asmx/get_inst_detail";
 	//注册
	public static final String REGIST = HOST + "/account.asmx/register";
	//修改密码1
	public static final String PWD = HOST + "/account.asmx/set_password";
	//修改密码2
	public static final String UPDATEPWD = HOST + "/account.asmx/update_password";
	//个人信息
	public static final String USERINFO = HOST + "/account.asmx/get_userinfo";
	//获取短信
	public static final String SMS = HOST + "/account.asmx/send_code";
	//修改昵称
	public static final String NICKNAME = HOST + "/account.asmx/update_userinfo";
	//上传头像
	public static final String TOUXIANG = HOST + "/account.asmx/upload_userimg";
	//绑定合同
	public static final String BINDY = HOST + "/account.asmx/get_user_project";
	//提交信息到OA
	public static final String SENTSHARE = HOST + "/project.asmx/update_show_img";
	
	//获取订单(支付宝)
	public static final String SERVICE = HOST + "/personal.asmx/get_service_info";
	
	//获取历史投诉建议
	public static final String SEEK = HOST + "/personal.asmx/get_consult_list";
	//获取投诉建议的分类
	public static final String SEEKTYPE = HOST + "/personal.asmx/get_dictionary";
	
	//获取我的投诉And建议
	public static final String MYSEEK = HOST + "/personal.asmx/get_consult_list_my";
	//获取历史图片
	public static final String IMAGES = HOST + "/project.asmx/get_img_list";
	//图片大图
	public static final String BIGPIC = HOST + "/project.asmx/get_img_detail";
	//图片删除
	public static final String DELETE = HOST + "/project.asmx/delete_img";
	//获取截屏分享信息
	public static final String COMMENTS = HOST + "/project.asmx/get_comment_list";
	//评论截屏分享
	public static final String COMMENT = HOST + "/project.asmx/exec_project_comment";
	//收藏截屏分享
	public static final String PARSE = HOST + "/project.asmx/update_img_num";
	//消息中心
	public static final String MSG = HOST + "/personal.asmx/get_user_msg_list";
	//获取历史投诉建议
	public static final String PMSG = HOST + "/personal.asmx/get_user_consult_msg_list";
	//我的收藏
	public static final String MYCOLLECT = HOST + "/personal.asmx/get_img_num_list";
	//流程分类
	public static final String PROJECTLIST = HOST + "/project.asmx/get_project_inst";
	//获取累计加扣分
	public static final String AMOUNTLIST = HOST + "/personal.asmx/get_amount_list";
	//截屏分享分类
	public static final String SHAREDETAIL = HOST + "/project.asmx/get_show_img";
	//获取分享信息
	public static final String SHARELIST = HOST + "/project.asmx/get_show_img_list";
	//获取步骤详情
	public static final String DICLIST = HOST + "/project.asmx/get_project_inst_ok";
	//获取class
	public static final String SCORETYPE = HOST + "/project.asmx/get_project_score";
	//改变状态
	public static final String CHECK = HOST + "/project.asmx/update_node_check";
	
	/**
	 * WEIXINBG and CASE have no label comment. Both call project-service methods on HOST.
	 */
	public static final String WEIXINBG = HOST + "/project.asmx/weixin_tongyi";
	
	public static final String CASE = HOST + "/project.asmx/get_node_sub";
	
	/**
	 * CONTRACT is an account-service method separate from BINDY, which is the endpoint
	 * BindyActivity posts to.
	 */
	public static final String CONTRACT =HOST + "/account.asmx/get_user_contract";
}
