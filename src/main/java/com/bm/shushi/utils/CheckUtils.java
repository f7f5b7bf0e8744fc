/*
 * Static validators for the phone, login, registration and password forms. Each one checks its
 * rules in a fixed order, shows a Toast for the first rule that fails, and returns false. The
 * later rules are then not checked. True is returned only when every rule passes.
 */
package com.bm.shushi.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class CheckUtils {
	public static boolean isPhone(String phone, Context context) {
		// Accepts 11 digits starting with 1, then 3, 4, 5, 7 or 8, then any nine digits. So
		// 13812345678 passes and 12812345678 fails.
		String telRegex = "^(1([34578][0-9]))\\d{8}$";
		boolean flag = true;
		if (TextUtils.isEmpty(phone)) {
			flag = false;
			Toast.makeText(context, "手机号码不能为空，请重新输入", Toast.LENGTH_SHORT).show();
		} else if (!phone.matches(telRegex)) {
			flag = false;
			Toast.makeText(context, "手机号码不正确，请重新输入", Toast.LENGTH_SHORT).show();
		}
		return flag;
	}

	/**
	 * 登录验证
	 */
	public static boolean isLogin(String phone, String pass, Context context) {
		String telRegex = "^(1([34578][0-9]))\\d{8}$";
		boolean flag = true;
		if (TextUtils.isEmpty(phone)) {
			flag = false;
			Toast.makeText(context, "手机号码不能为空，请重新输入", Toast.LENGTH_SHORT).show();
		} else if (!phone.matches(telRegex)) {
			flag = false;
			Toast.makeText(context, "手机号码不正确，请重新输入", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(pass)) {
			flag = false;
			Toast.makeText(context, "密码不能为空，请重新输入", Toast.LENGTH_SHORT).show();
		} else if (pass.length() < 6 || pass.length() > 16) {
			flag = false;
			Toast.makeText(context, "密码长度不对，请重新输入", Toast.LENGTH_SHORT).show();
		}
		return flag;
	}

	/**
	 * 注册验证
	 */
	public static boolean isRegist(String phone, String code1, String code2, String sendText,boolean check,
			Context context) {
		String telRegex = "^(1([34578][0-9]))\\d{8}$";
		boolean flag = true;
		if (TextUtils.isEmpty(phone)) {
			flag = false;
			Toast.makeText(context, "手机号码不能为空，请重新输入", Toast.LENGTH_SHORT).show();
		} else if (!phone.matches(telRegex)) {
			flag = false;
			Toast.makeText(context, "手机号码不正确，请重新输入", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(code1)) {
			flag = false;
			Toast.makeText(context, "验证码不能为空，请重新输入", Toast.LENGTH_SHORT).show();
		} else if(sendText.equals("重新发送")){
			flag = false;
			Toast.makeText(context, "验证码已过期，请重新获取", Toast.LENGTH_SHORT).show();
		}else if (!code1.equals(code2)) {
			flag = false;
			Toast.makeText(context, "验证码不对，请重新输入", Toast.LENGTH_SHORT).show();
		} else if(!check){
			flag = false;
			Toast.makeText(context,"请先同意注册协议", Toast.LENGTH_SHORT).show();
		}
		return flag;
	}
	
	/**
	 * 注册验证
	 */
	public static boolean isRegist(String phone, String code1, String code2, String sendText,
			Context context) {
		String telRegex = "^(1([34578][0-9]))\\d{8}$";
		boolean flag = true;
		if (TextUtils.isEmpty(phone)) {
			flag = false;
			Toast.makeText(context, "手机号码不能为空，请重新输入", Toast.LENGTH_SHORT).show();
		} else if (!phone.matches(telRegex)) {
			flag = false;
			Toast.makeText(context, "手机号码不正确，请重新输入", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(code1)) {
			flag = false;
			Toast.makeText(context, "验证码不能为空，请重新输入", Toast.LENGTH_SHORT).show();
		}else if ("重新发送".equals(sendText)) {
			flag = false;
			Toast.makeText(context, "验证码已过期，请重新获取", Toast.LENGTH_SHORT).show();
		} else if (!code1.equals(code2)) {
			flag = false;
			Toast.makeText(context, "验证码不对，请重新输入", Toast.LENGTH_SHORT).show();
		}
		return flag;
	}
	/**
	 * 设置密码验证
	 */
	public static boolean isSetPass(String pass, String again, Context context) {
		boolean flag = true;
		// Both fields are checked for emptiness before either length is tested. So an empty
		// confirmation is reported even when the first password is too short.
		if (TextUtils.isEmpty(pass)) {
			flag = false;
			Toast.makeText(context, "密码不能为空，请重新输入", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(again)) {
			flag = false;
			Toast.makeText(context, "密码不能为空，请重新输入", Toast.LENGTH_SHORT).show();
		} else if (pass.length() < 6 || pass.length() > 16) {
			flag = false;
			Toast.makeText(context, "密码长度不对，请重新输入", Toast.LENGTH_SHORT).show();
		} else if (again.length() < 6 || again.length() > 16) {
			flag = false;
			Toast.makeText(context, "密码长度不对，请重新输入", Toast.LENGTH_SHORT).show();
		} else if (!pass.equals(again)) {
			flag = false;
			Toast.makeText(context, "两次输入密码不一致，请检查后重新输入", Toast.LENGTH_SHORT).show();
		}
		return flag;
	}

	/**
	 * 设置密码验证
	 */
	public static boolean isSetPass(String name, String pass, String again, Context context) {
		boolean flag = true;
		if (TextUtils.isEmpty(name)) {
			flag = false;
			Toast.makeText(context, "昵称不能为空，请重新输入", Toast.LENGTH_SHORT).show();
		} else if (name.length() < 2 || name.length() > 8) {
			flag = false;
			Toast.makeText(context, "昵称长度不正确，请重新输入", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(pass)) {
			flag = false;
			Toast.makeText(context, "密码不能为空，请重新输入", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(again)) {
			flag = false;
			Toast.makeText(context, "密码不能为空，请重新输入", Toast.LENGTH_SHORT).show();
		} else if (pass.length() < 6 || pass.length() > 16) {
			flag = false;
			Toast.makeText(context, "密码长度不对，请重新输入", Toast.LENGTH_SHORT).show();
		} else if (again.length() < 6 || again.length() > 16) {
			flag = false;
			Toast.makeText(context, "密码长度不对，请重新输入", Toast.LENGTH_SHORT).show();
		} else if (!pass.equals(again)) {
			flag = false;
			Toast.makeText(context, "两次输入密码不一致，请检查后重新输入", Toast.LENGTH_SHORT).show();
		}
		return flag;
	}
	/**
	 * 发送验证码验证
	 */
	public static boolean isSendCode(String phone, Context context) {
		String telRegex = "^(1([34578][0-9]))\\d{8}$";
		boolean flag = true;
		if (TextUtils.isEmpty(phone)) {
			flag = false;
			Toast.makeText(context, "手机号码不能为空，请重新输入", Toast.LENGTH_SHORT).show();
		} else if (!phone.matches(telRegex)) {
			flag = false;
			Toast.makeText(context, "手机号码不正确，请重新输入", Toast.LENGTH_SHORT).show();
		}
		return flag;
	}
}
