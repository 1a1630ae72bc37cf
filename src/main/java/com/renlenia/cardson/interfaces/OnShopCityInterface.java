package com.renlenia.cardson.interfaces;

/**
 * ShopCityFragment的相关回调
 *
 */
public interface OnShopCityInterface {

    /**
     * 切换城市
     *
     * @param cityId
     */
    void showChangeCity(String cityId);
}
