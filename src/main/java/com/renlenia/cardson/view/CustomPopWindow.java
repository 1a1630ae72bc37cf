/*
 * Shows a full-screen share popup with four targets: Sina, WeChat, WeChat Moments and Renren. Each
 * target posts through the shared Umeng controller in ShareEntity.mController. The constructor
 * inflates the layout, sizes the window and wires every tap handler, and showPopupwindow displays
 * it centred with animations. setShareContent must run before a share tile is tapped, because each
 * handler passes one of the four content fields to setShareMedia. destroy sets those fields back
 * to null. A share tap checks the network, clears the controller's listeners, sets that platform's
 * media and posts. When the post completes, the popup shows a toast chosen by the response code
 * and closes.
 */
package com.renlenia.cardson.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.renlenia.cardson.R;
import com.renlenia.cardson.entity.ShareEntity;
import com.renlenia.cardson.receiver.TANetworkStateReceiver;
import com.renlenia.cardson.util.AnimationUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.RenrenShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class CustomPopWindow extends PopupWindow {
	private Activity activity;
	/**
	 * contentView is the inflated root that fills the whole window. parentView is the inner panel
	 * (R.id.parentlayout), which gets its own slide-in animation in showPopupwindow.
	 */
	private View contentView, parentView;
	/**
	 * The four per-platform payloads are built by setShareContent. They stay null until that call
	 * and become null again after destroy.
	 */
	private SinaShareContent sinaShareContent;
	private WeiXinShareContent weixinContent;
	private CircleShareContent circleContent;
	private RenrenShareContent renrenContent;
	

	public CustomPopWindow(final Activity context) {
		this.activity = context;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		contentView = inflater.inflate(R.layout.share_layout, null);
		parentView = (View) contentView.findViewById(R.id.parentlayout);
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		int w = context.getWindowManager().getDefaultDisplay().getWidth();

		// 设置弹出窗口的View
		this.setContentView(contentView);
		// 设置弹出窗口的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗口的高
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗口可点击
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// update() applies the size and focus settings made above to the window.
		this.update();
		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗口的背景
		this.setBackgroundDrawable(dw);

		// 设置按钮监听
		setPopViewClick(context);
		// Nothing runs on dismiss, so the share content fields keep their values until destroy or
		// the next setShareContent.
		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
			}

		});

	}
	/**
	 * 销毁弹出框时销毁对象
	 */
	public void destroy(){
		// After this, setShareContent has to be called again before the next share tap, or the
		// handlers hand null media to the controller.
		sinaShareContent = null;
		weixinContent = null;
		renrenContent = null;
		circleContent = null;
	}
	/**
	 * Builds one content object per platform from the same text, link and image. For Sina the link
	 * is appended to the text after a space, so content "Nice shop" with target "u" becomes "Nice
	 * shop u". For Moments, the app name is the body and content becomes the title.
	 */
	public void setShareContent(String shareUrl,String content,String targetUrl,UMImage umImage){
		sinaShareContent = new SinaShareContent();
		sinaShareContent.setShareContent(content + " " + targetUrl);
		sinaShareContent.setTargetUrl(targetUrl);
		sinaShareContent.setShareImage(umImage);
		sinaShareContent.setAppWebSite(targetUrl);
		
		weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(content);
		weixinContent.setTargetUrl(targetUrl);
		weixinContent.setShareImage(umImage);
		
		circleContent = new CircleShareContent();
		circleContent.setShareContent(activity.getResources().getString(R.string.app_name));
		circleContent.setTitle(content);
		circleContent.setTargetUrl(targetUrl);
		circleContent.setShareImage(umImage);
		
		renrenContent = new RenrenShareContent();
		renrenContent.setShareContent(content);
		renrenContent.setTargetUrl(targetUrl);
		renrenContent.setShareImage(umImage);
	}

	/**
	 * Wires the handlers: a tap on the root closes the popup, the four tiles share, and the inner
	 * panel swallows touches.
	 */
	private void setPopViewClick(final Activity mContext) {
		// The root fills the window, so a tap on the dimmed area around the panel reaches this
		// listener and dismisses the popup.
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		View sharesinalayout = contentView.findViewById(R.id.sharesinalayout);
		sharesinalayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the network is unavailable, only the prompt_net_unused toast is shown and
				// the popup stays open.
				if (TANetworkStateReceiver.isNetworkAvailable(mContext)) {
					// The controller is a static shared by every share tap, so its configured
					// listeners are cleared before each new post.
					ShareEntity.mController.getConfig().cleanListeners();
					// The media must be set before postShare, because the post sends whatever
					// media the controller currently holds.
					ShareEntity.mController.setShareMedia(sinaShareContent);
					ShareEntity.mController.postShare(activity,
							SHARE_MEDIA.SINA, new SocializeListeners.SnsPostListener() {

								@Override
								public void onStart() {
								}

								@Override
								public void onComplete(SHARE_MEDIA platform,
										int eCode, SocializeEntity entity) {
									// Code 200 shows the success text, 40000 the cancel text, and
									// any other code the failure text. The popup is dismissed in
									// all three cases.
									if (eCode == 200) {
										ResultToast.show(activity,activity.getResources()
									 				.getString(R.string.prompt_share_success),-1,0);
									}else if(eCode == 40000){
										ResultToast.show(activity,activity.getResources()
									 				.getString(R.string.prompt_share_cancel),-1,0);
									}else{
										ResultToast.show(activity,activity.getResources()
									 				.getString(R.string.prompt_share_failure),-1,0);
									}
									dismiss();
								}
					});
				}else{
					ResultToast.show(activity,
							activity.getResources().getString(
									R.string.prompt_net_unused),-1,0);
				}
				
			}
		});
		// WeChat follows the same flow as Sina, using weixinContent, and also logs the response
		// code.
		View shareweixinlayout = contentView.findViewById(R.id.shareweixinlayout);
		shareweixinlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TANetworkStateReceiver.isNetworkAvailable(mContext)) {
					ShareEntity.mController.getConfig().cleanListeners();
					ShareEntity.mController.setShareMedia(weixinContent);
					ShareEntity.mController.postShare(activity,
							SHARE_MEDIA.WEIXIN, new SocializeListeners.SnsPostListener() {

								@Override
								public void onStart() {
								}

								@Override
								public void onComplete(SHARE_MEDIA platform,
										int eCode, SocializeEntity entity) {
									
									Log.d("CustomPopWindow", "share response code:" + eCode);
									if (eCode == 200) {
										ResultToast.show(activity,activity.getResources()
									 				.getString(R.string.prompt_share_success),-1,0);
									}else if(eCode == 40000){
										ResultToast.show(activity,activity.getResources()
									 				.getString(R.string.prompt_share_cancel),-1,0);
									}else{
										ResultToast.show(activity,activity.getResources()
									 				.getString(R.string.prompt_share_failure),-1,0);
									}
									dismiss();
								}
					});
				}else{
					ResultToast.show(activity,
							activity.getResources().getString(
									R.string.prompt_net_unused),-1,0);
				}
			}
		});
		// Moments posts circleContent under WEIXIN_CIRCLE, with the app name as body and the
		// content as title.
		View sharecirclelayout = contentView.findViewById(R.id.sharecirclelayout);
		sharecirclelayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TANetworkStateReceiver.isNetworkAvailable(mContext)) {
					ShareEntity.mController.getConfig().cleanListeners();
					ShareEntity.mController.setShareMedia(circleContent);
					ShareEntity.mController.postShare(activity,
							SHARE_MEDIA.WEIXIN_CIRCLE, new SocializeListeners.SnsPostListener() {

								@Override
								public void onStart() {
								}

								@Override
								public void onComplete(SHARE_MEDIA platform,
										int eCode, SocializeEntity entity) {
									if (eCode == 200) {
										ResultToast.show(activity,activity.getResources()
									 				.getString(R.string.prompt_share_success),-1,0);
									}else if(eCode == 40000){
										ResultToast.show(activity,activity.getResources()
									 				.getString(R.string.prompt_share_cancel),-1,0);
									}else{
										ResultToast.show(activity,activity.getResources()
									 				.getString(R.string.prompt_share_failure),-1,0);
									}
									dismiss();
								}
					});
				}else{
					ResultToast.show(activity,
							activity.getResources().getString(
									R.string.prompt_net_unused),-1,0);
				}
			}
		});
		// Renren posts renrenContent with the same network check and response-code handling.
		View sharerenrenlayout = contentView.findViewById(R.id.sharerenrenlayout);
		sharerenrenlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TANetworkStateReceiver.isNetworkAvailable(mContext)) {
					ShareEntity.mController.getConfig().cleanListeners();
					ShareEntity.mController.setShareMedia(renrenContent);
					ShareEntity.mController.postShare(activity,
							SHARE_MEDIA.RENREN, new SocializeListeners.SnsPostListener() {

								@Override
								public void onStart() {
								}

								@Override
								public void onComplete(SHARE_MEDIA platform,
										int eCode, SocializeEntity entity) {
									if (eCode == 200) {
										ResultToast.show(activity,activity.getResources()
									 				.getString(R.string.prompt_share_success),-1,0);
									}else if(eCode == 40000){
										ResultToast.show(activity,activity.getResources()
									 				.getString(R.string.prompt_share_cancel),-1,0);
									}else{
										ResultToast.show(activity,activity.getResources()
									 				.getString(R.string.prompt_share_failure),-1,0);
									}
									dismiss();
								}
					});
				}else{
					ResultToast.show(activity,
							activity.getResources().getString(
									R.string.prompt_net_unused),-1,0);
				}
			}
		});
		// 拦截内容区域的触摸事件，避免触发外层的关闭
		View parentlayout = contentView.findViewById(R.id.parentlayout);
		// Child tiles still get their clicks, because children handle a touch before this parent
		// listener sees it.
		parentlayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

	}

	/**
	 * Shows the window centred over the parent's window. It then fades in the whole content and
	 * slides in the inner panel, and calls update() afterwards.
	 */
	public void showPopupwindow(View parent) {
		// 显示窗口
		this.showAtLocation(parent, Gravity.CENTER, 0, 0);
		contentView.startAnimation(AnimationUtil.createAlphaInAnimation());
		parentView.startAnimation(AnimationUtil.createTranslationInAnimation());
		this.update();
	}
}
