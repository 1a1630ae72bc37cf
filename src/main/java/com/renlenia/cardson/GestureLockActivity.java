/*
 * Hosts a gesture-lock fragment set to action "open" and source "openpage" inside the content
 * container, and turns off both the enter and exit transition animations. The back key does
 * nothing here, and the click and password-login callbacks are empty.
 */
package com.renlenia.cardson;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.renlenia.cardson.fragment.GestureLockFragment;
import com.renlenia.cardson.interfaces.OnFrontCoverFinishInterface;

public class GestureLockActivity extends BaseActivity implements OnFrontCoverFinishInterface,View.OnClickListener{
	
    private static final String TAG = "GestureLockActivity";
	private GestureLockFragment gestureLockFragment;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// 关闭退出动画
		overridePendingTransition(0, 0);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 关闭进入动画
		this.overridePendingTransition(0, 0);

		baseSetContentView(R.layout.gesture_lock_open);
		
		FragmentManager fm=getSupportFragmentManager();
		FragmentTransaction transaction=fm.beginTransaction();
		
		// The action and source are set on the fragment before the transaction commits, so they
		// are in place before the fragment is attached.
		gestureLockFragment=new GestureLockFragment();
		gestureLockFragment.setAction("open");
		gestureLockFragment.setFrom("openpage");
		transaction.replace(R.id.content, gestureLockFragment);
		transaction.commit();
		
	}

	@Override
	public void onClickEffective(View v) {
		
	}

	@Override
	public void startPasswordLogin() {

	}

	
	/**
	 * Because super is not called, the system back press is swallowed and the lock screen cannot
	 * be left with the back key.
	 */
	@Override
	public void onBackPressed() {
	}
}
