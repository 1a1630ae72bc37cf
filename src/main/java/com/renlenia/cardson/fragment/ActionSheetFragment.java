/*
 * Builds its whole view in code: a full-screen dimmed layer and, anchored to the bottom, a panel
 * of white buttons that turn grey when pressed. The indexed other buttons come first, and the bold
 * red cancel button sits below them after a wider gap. Builder.show copies the settings into a new
 * fragment and adds it over android.R.id.content as a back stack entry. dismiss pops that entry,
 * and onDestroyView then reports onDismiss to the listener. Each createBuilder call replaces the
 * static builder.
 */
package com.renlenia.cardson.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * iOS-style action sheet: a row of buttons rising from the bottom over a dimmed screen, with a
 * cancel button last. Built with createBuilder(...).set...().show(); the last builder stays
 * reachable through getBuilder(), so a listener can tell sheets apart by its tag. The sheet sits on
 * the back stack, so the back key closes it as a cancel.
 */
public class ActionSheetFragment extends Fragment implements View.OnClickListener {

	/**
	 * Static, so it outlives any sheet and keeps the Context and FragmentManager of the last
	 * createBuilder call until the next call replaces it.
	 */
	private static Builder mBuilder;

	private String cancelButtonTitle;
	private String[] otherButtonTitles;
	private boolean cancelableOnTouchOutside;
	private ActionSheetListener mListener;
	/**
	 * Guards dismiss against popping the back stack twice, which would remove whatever entry lies
	 * below the sheet.
	 */
	private boolean dismissed = false;
	/**
	 * Reported to onDismiss; stays true unless an other-button closed the sheet.
	 */
	private boolean isCancel = true;

	private View bgView;
	private Button cancelButton;

	public interface ActionSheetListener {
		void onDismiss(ActionSheetFragment actionSheet, boolean isCancel);

		void onOtherButtonClick(ActionSheetFragment actionSheet, int index);
	}

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		mBuilder = new Builder(context, fragmentManager);
		return mBuilder;
	}

	/**
	 * The builder of the sheet shown last.
	 */
	public static Builder getBuilder() {
		return mBuilder;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();
		FrameLayout root = new FrameLayout(context);
		// Touches never reach the screen below the sheet.
		root.setClickable(true);

		bgView = new View(context);
		// An alpha of 136 out of 255 gives black at a little over half opacity (about 0.53).
		bgView.setBackgroundColor(Color.argb(136, 0, 0, 0));
		// Taps on the dimmed area reach onClick as bgView, and they close the sheet only when
		// cancelableOnTouchOutside is set.
		bgView.setOnClickListener(this);
		root.addView(bgView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		int padding = dp(10);
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setPadding(padding, padding, padding, padding);
		// With no other titles set, the panel holds only the cancel button.
		if (otherButtonTitles != null) {
			for (int i = 0; i < otherButtonTitles.length; i++) {
				Button button = createButton(context, otherButtonTitles[i], Color.rgb(0, 122, 255));
				// The tag holds the button's position in otherButtonTitles, which onClick reads
				// back for onOtherButtonClick; the second title reports 1.
				button.setTag(i);
				button.setOnClickListener(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, dp(45));
				if (i > 0) {
					// A 1 px gap between neighbouring buttons lets the dimmed layer show through
					// as a thin divider.
					lp.topMargin = 1;
				}
				panel.addView(button, lp);
			}
		}
		// If no cancel title was set, the text is null and the cancel button shows blank.
		cancelButton = createButton(context, cancelButtonTitle, Color.rgb(255, 59, 48));
		cancelButton.setTypeface(Typeface.DEFAULT_BOLD);
		cancelButton.setOnClickListener(this);
		LinearLayout.LayoutParams cancelLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, dp(45));
		cancelLp.topMargin = padding;
		panel.addView(cancelButton, cancelLp);

		// Gravity.BOTTOM in the FrameLayout params keeps the panel at the bottom edge, and its
		// height wraps the buttons.
		root.addView(panel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		return root;
	}

	private Button createButton(Context context, String text, int textColor) {
		Button button = new Button(context);
		button.setText(text);
		button.setTextColor(textColor);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		StateListDrawable background = new StateListDrawable();
		// The pressed state is added first because StateListDrawable picks the first matching
		// entry, and the empty state set below matches every state.
		background.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(Color.rgb(221, 221, 221)));
		background.addState(new int[] {}, new ColorDrawable(Color.WHITE));
		button.setBackgroundDrawable(background);
		return button;
	}

	private int dp(int value) {
		// Rounds to the nearest pixel: at density 1.5, dp(45) is 45 × 1.5 + 0.5 = 68.0, giving 68,
		// and dp(10) is 15.5, truncated to 15.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	public void onClick(View v) {
		// Clicks are told apart by view identity: the dimmed layer, the cancel button, or
		// otherwise one of the indexed buttons.
		if (v == bgView) {
			if (cancelableOnTouchOutside) {
				dismiss();
			}
		} else if (v == cancelButton) {
			dismiss();
		} else {
			// Set before dismiss, so the onDismiss fired during the pop reports false; the
			// listener therefore gets onDismiss before onOtherButtonClick.
			isCancel = false;
			// The sheet is off the back stack before the listener runs, so fragments the listener
			// adds stay.
			dismiss();
			if (mListener != null) {
				mListener.onOtherButtonClick(this, (Integer) v.getTag());
			}
		}
	}

	/**
	 * Closes the sheet; a second call does nothing.
	 */
	public void dismiss() {
		// getFragmentManager returns null once the fragment is detached, and then there is no
		// entry to pop.
		if (dismissed || getFragmentManager() == null) {
			return;
		}
		dismissed = true;
		getFragmentManager().popBackStack();
		// Executing the pop at once tears the view down before dismiss returns, so onDismiss has
		// already run by then.
		getFragmentManager().executePendingTransactions();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Marks the sheet closed even when the back key popped it, so a later dismiss call does
		// not pop another entry.
		dismissed = true;
		if (mListener != null) {
			mListener.onDismiss(this, isCancel);
		}
	}

	/**
	 * Holds settings until show; each show builds a fresh fragment from the current values, so one
	 * builder can show the same sheet again.
	 */
	public static class Builder {
		private Context mContext;
		private FragmentManager mFragmentManager;
		private String mCancelButtonTitle;
		private String[] mOtherButtonTitles;
		/**
		 * Used as the fragment's tag when it is added; a listener can compare it through
		 * getBuilder().getTag().
		 */
		private String mTag = "actionSheet";
		private boolean mCancelableOnTouchOutside;
		private ActionSheetListener mListener;

		public Builder(Context context, FragmentManager fragmentManager) {
			mContext = context;
			mFragmentManager = fragmentManager;
		}

		public Builder setCancelButtonTitle(String title) {
			mCancelButtonTitle = title;
			return this;
		}

		public Builder setCancelButtonTitle(int strId) {
			// Resolves the string resource through the Context the builder was created with.
			return setCancelButtonTitle(mContext.getString(strId));
		}

		public Builder setOtherButtonTitles(String... titles) {
			mOtherButtonTitles = titles;
			return this;
		}

		public Builder setTag(String tag) {
			mTag = tag;
			return this;
		}

		public String getTag() {
			return mTag;
		}

		public Builder setListener(ActionSheetListener listener) {
			mListener = listener;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			mCancelableOnTouchOutside = cancelable;
			return this;
		}

		/**
		 * Lays the sheet over the whole window.
		 */
		public ActionSheetFragment show() {
			ActionSheetFragment actionSheet = new ActionSheetFragment();
			actionSheet.cancelButtonTitle = mCancelButtonTitle;
			actionSheet.otherButtonTitles = mOtherButtonTitles;
			actionSheet.cancelableOnTouchOutside = mCancelableOnTouchOutside;
			actionSheet.mListener = mListener;
			// android.R.id.content is the activity's content root, so the sheet covers its views;
			// the unnamed back stack entry is what dismiss and the back key pop.
			mFragmentManager.beginTransaction().add(android.R.id.content, actionSheet, mTag)
					.addToBackStack(null).commit();
			return actionSheet;
		}
	}
}
