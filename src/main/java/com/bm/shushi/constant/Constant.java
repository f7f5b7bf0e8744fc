/*
 * Holds app-wide constants: cache and crash folder paths, preference keys for the saved login,
 * fixed label arrays for categories and feedback types, and payment identifiers. It also holds one
 * mutable static flag.
 */
package com.bm.shushi.constant;

public class Constant {
	
	public final static String CACHE_JSON_DATA_PATH = "/shushi/json/";
	public final static String CACHE_IMAGE_PATH = "/shushi/cache";
	public final static String CRASH_ERROR_FILE_PATH = "/shushi/crash/";
	public final static String SP_KEY_NAME= "name";
	public final static String SP_KEY_PWD= "password";
	public final static String SP_LOGIN_NAME = "login";
	/**
	 * This flag is not final, so any class can change it, and the change is seen by every other
	 * reader in the process.
	 */
	public static boolean isRefresh=false;
	public static final String SP_USERREMIND = "msgReminder"; //tuisong
	public static final String[] LEIBIE=new String[]{"中央空调氟机","中央空调水机","地源热泵",
		"地暖","暖气片","新风系统","净水系统","明装暖气片","太阳能","除尘系统"};
	
	public static final String[] ONLINE=new String[]{"咨询","投诉","建议"};
	
	public static final String API_KEY="YOUR_API_KEY";
	public static final String APP_ID="YOUR_APP_ID";
	public static final String PARTNER_ID="YOUR_PARTNER_ID";
	
	
}
