package com.renlenia.cardson.interfaces;

/**
 * FrontCoverFragment 中的相关接口方法
 *
 */
public interface OnFrontCoverFinishInterface {

    /**
     * 跳转手势密码或密码页前的动画完成后，调用该接口
     */
	void startPasswordLogin();
	
}
