/*
 * Callbacks a member profile screen uses to have its host open sub-screens, save the login
 * password, bound mobile, city, name and birthday, and show or hide loading.
 */
package com.renlenia.cardson.interfaces;

public interface OnMemberInfoInterface {
    /**
     * Interface fields are implicitly static and final, so both action values are compile-time
     * constants.
     */
    public String ACTION_SELECT_PHOTO = "photo";
    public String ACTION_SELECT_SEX = "sex";

    void openGestureLockPassword();

    void setLoginPassword(String pwd1, String mobile);

    void showBindPhoneEditFragment();

    void setBindMobile(String mobile, String checkCode, String type);

    void openCityFragment(String provinceId);

    void selectCity(String fristCityId, String secondCityId);

    void setMemberName(String action);

    void setMemberBirthday(String action);
    
    void showLoading(String type);
    
    void hidelLoading();

}
