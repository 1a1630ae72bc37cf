/*
 * Base class for fragments here. It adds a repeated-click filter, a confirm-then-call helper, a
 * dismiss that both pops and removes the fragment, and a loading overlay. Subclasses put their
 * click handling in onClickEffective instead of onClick. The overlay methods must be called in
 * order: initBgView first, with the inflated layout, to find bgview and attach the frame
 * animation. After that, showBgView or showBgViewNotCheckNetwork reveals it, setBgText changes its
 * caption and hideBgView hides it again and stops the animation. Every overlay method does nothing
 * when the layout has no bgview.
 */
package com.renlenia.cardson.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlenia.cardson.R;
import com.renlenia.cardson.receiver.TANetworkStateReceiver;
import com.renlenia.cardson.util.ClickEffectUtil;
import com.renlenia.cardson.util.DialogHelper;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    /**
     * Stays null until initBgView finds R.id.bgview, and stays null if the layout lacks one, which
     * turns the show, hide and text methods into no-ops.
     */
    protected View bgview;
    /**
     * Loaded only once per fragment; a second initBgView call keeps the first animation and does
     * not attach it to the new gifview.
     */
    private AnimationDrawable frameAnim;
    
    /**
     * @param tel 有-
     */
    protected void ringUp(final String tel){
    	// The dialog shows the number as typed; on confirm, dashes are removed, so "12-34-56" is
    	// dialled as "tel:123456".
    	DialogHelper.showConfirmDialog(getActivity(), getResources().getString(R.string.prompt), tel,
                getResources().getString(R.string.ring_up_btn_text),getResources().getString(R.string.cancel),  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	// ACTION_CALL places the call directly rather than opening the dialer,
                    	// which on Android needs the CALL_PHONE permission.
                    	Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel.replace("-","")));
                 	    getActivity().startActivity(intent);
                        dialog.dismiss();
                        
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, null, null, false,
                true, 0);
    }
    
    @Override
    public void onClick(View arg0) {
        // onClickEffective runs only when ClickEffectUtil.isRepeatedClick() returns false.
        if (!ClickEffectUtil.isRepeatedClick()) {
            onClickEffective(arg0);
        }
    }
    
    /**
     * Subclasses handle clicks here; it runs only for clicks that onClick has not filtered out as
     * repeats.
     */
    public abstract void onClickEffective(View view);
    
	public void dismiss() {
		try {
			// popBackStack is asynchronous, so removing this fragment in a separate transaction
			// takes it off the screen as well.
			getFragmentManager().popBackStack();
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			transaction.remove(this);
			transaction.commit();
		} catch (NullPointerException e) {
			Log.e("ProvinceSelectFragment", "fragment has destroy");
		}
	}
    
    protected void initBgView(View frameView, int loadId) {
        bgview = frameView.findViewById(R.id.bgview);
        if (bgview != null) {
        	// Consuming every touch on the overlay blocks taps on the content beneath while
        	// loading is shown.
        	bgview.setOnTouchListener( new View.OnTouchListener() {
    			@Override
    			public boolean onTouch(View arg0, MotionEvent arg1) {
    				return true;
    			}
    		});
            View gview = bgview.findViewById(R.id.gifview);
            if (gview != null) {
                ImageView gifview = (ImageView) gview;
                if (frameAnim == null) {
                    // The resource must be an animation-list drawable, or this cast throws
                    // ClassCastException.
                    frameAnim = (AnimationDrawable) getResources().getDrawable(loadId);
                    gifview.setBackgroundDrawable(frameAnim);
                }
            }
        }
    }

    /**
     * 有网络时显示加载动画
     *
     * @return boolean:是否能显示调用此方法那个view
     * 显示的是一个自定义的覆盖在调用此方法的那个view上的一个view动画
     */
    protected boolean showBgView() {
        if (bgview != null) {
            // Without a network the overlay stays hidden and false is returned, so callers can
            // tell that nothing was shown.
            if (TANetworkStateReceiver.isNetworkAvailable(getActivity())) {
                bgview.setVisibility(View.VISIBLE);
                if (frameAnim != null) {
                    // frameAnim is null when the layout had no gifview; then only the visibility
                    // changes.
                    frameAnim.start();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 显示加载view,不过此方法没有检查网络情况
     *
     * @return boolean:是否能显示调用此方法那个view
     */
    protected boolean showBgViewNotCheckNetwork() {
        if (bgview != null) {
            // Unlike showBgView, this never starts the frame animation.
            bgview.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    /**
     * 请求网络数据返回后隐藏调用showBgView()方法显示的view
     */
    protected void hideBgView() {
        if (bgview != null) {
            bgview.setVisibility(View.GONE);
            if (frameAnim != null) {
                frameAnim.stop();
            }
        }
    }

    /**
     * 设置loadingView的显示文字
     */
    protected void setBgText(String text) {
        if (bgview != null) {
            // The caption changes only if the overlay contains a loadingtext view.
            TextView tview = (TextView) bgview.findViewById(R.id.loadingtext);
            if (tview != null) {
                tview.setText(text);
            }
        }
    }

}
