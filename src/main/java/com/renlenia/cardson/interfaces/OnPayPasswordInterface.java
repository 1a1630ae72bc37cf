/*
 * Callbacks for setting, checking, confirming and recovering the payment password and for showing
 * or hiding loading; the three string constants name which password flow is running.
 */
package com.renlenia.cardson.interfaces;

public interface OnPayPasswordInterface {
	/**
	 * Implicitly static and final as interface fields, so these can serve as switch labels.
	 */
	public String ACTION_PAY_PASSWORD_EDIT = "editpaypwd";
	public String ACTION_PAY_PASSWORD_SET = "setpaypwd";
	public String ACTION_PAY_PASSWORD_FIND = "findeditpaypwd";

	void setPayPassword(String pwd,String mobile, String payPwdSetType, String type);

	void checkOldPayPassword(String oldpassword);
	
	void inputOldPayPassword();
	
	void repeatPayPassword(String confirmPassword,String payPassword, String payPwdSetType);
	
	void startCheckCodeInputFragment(String type, String formMobile, String formCheckCode);
	
	void findPayPassword();
	
	void hidelLoading();
	
	void showLoading(String type);
	
	void openFindPayPasswordByOtherMethod();
}
