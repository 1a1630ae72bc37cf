/*
 * Shows one item's comments split over five tabs: total, top, middle, bottom and picture comments,
 * each a separate view in the layout. onCreate reads the item id and a shop-or-card value from the
 * intent bundle, then setTabs builds the tabs and hands every view this activity and one shared
 * OprateChildAction. The views read the id through that object and write their counts back into
 * the tab labels. A tap on a tab shows only the matching view and calls its loadDataIfNull.
 * Pending requests tagged TAG are cancelled on stop, and every view is destroyed with the
 * activity.
 */
package com.renlenia.cardson;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.renlenia.cardson.util.RequestHelper;
import com.renlenia.cardson.view.CommentBottomView;
import com.renlenia.cardson.view.CommentMiddleView;
import com.renlenia.cardson.view.CommentPicView;
import com.renlenia.cardson.view.CommentTopView;
import com.renlenia.cardson.view.CommentTotalView;
import com.renlenia.cardson.view.TitleView;

public class CommentListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Request tag that onStop passes to RequestHelper.cancelRequest.
	 */
	private final String TAG = "CommentListActivity";
	
	private TitleView title;
	private TabWidget tabWidget;
	
	private CommentTotalView commentTotalView;
	private CommentTopView commentTopView;
	private CommentMiddleView commentMiddleView;
	private CommentBottomView commentBottomView;
	private CommentPicView commentPicView;

	/**
	 * Both stay 0 when the intent has no "bundle" extra. The comment views read them only through
	 * OprateChildAction.
	 */
	private int id;
	private int shopOrCard;

	
	@Override
	public void onStop() {
		super.onStop();
		// Cancels outstanding requests carrying this screen's tag once it leaves the foreground.
		RequestHelper.cancelRequest(mContext, TAG);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Each view is null-checked because the fields stay null if onCreate never reached
		// setTabs.
		if (commentTotalView != null)
			commentTotalView.destroy();
		if (commentTopView != null)
			commentTopView.destroy();
		if (commentMiddleView != null)
			commentMiddleView.destroy();
		if (commentBottomView != null)
			commentBottomView.destroy();
		if (commentPicView != null)
			commentPicView.destroy();
	}
	
	@Override
	public void onClickEffective(View v) {
	}	

	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);

		baseSetContentView(R.layout.activity_user_comment);
		baseSetTitleView(R.layout.title_normal);

		// Must be created before setTabs, which hands this same instance to all five views.
		childAction = new OprateChildAction();

		// Keys "commentid" and "shoporcard". getInt returns 0 for a missing key.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if(bundle != null) {
			this.id = bundle.getInt("commentid");
			this.shopOrCard = bundle.getInt("shoporcard");
		}
		tabWidget = (TabWidget)findViewById(R.id.tabwidget);
		tabWidget.setStripEnabled(false);

		// setTabs must run before the click simulated below, because the listener uses the view
		// fields and the tab indicators it creates.
		setTabs();
		
		title = (TitleView) findViewById(R.id.title);
		title.showBack();
		title.setTitle(getResources().getString(R.string.comment_list_title));
		title.setBackClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View arg0) {
				ScreenManager.getScreenManager().popActivity(CommentListActivity.this);	
			}
			
		});
		
		// Simulates a tap on the first tab so the total view is shown and asked to load as soon as
		// the screen opens.
		mTabClickListener.onClick(tabWidget.getChildTabViewAt(0));
	}

	/**
	 * One listener serves all five indicators. It finds the tab by identity against the child
	 * index. Indices follow the addTab order in setTabs: 0 total, 1 top, 2 middle, 3 bottom, 4
	 * pictures. A view that is not one of those children changes nothing.
	 */
	private View.OnClickListener mTabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v == tabWidget.getChildAt(0)) {
				tabWidget.setCurrentTab(0);
				commentTotalView.setVisibility(View.VISIBLE);
				commentTopView.setVisibility(View.GONE);
				commentMiddleView.setVisibility(View.GONE);
				commentBottomView.setVisibility(View.GONE);
				commentPicView.setVisibility(View.GONE);
				
				commentTotalView.loadDataIfNull();
			} else if(v == tabWidget.getChildAt(1)) {
				tabWidget.setCurrentTab(1);
				commentTotalView.setVisibility(View.GONE);
				commentTopView.setVisibility(View.VISIBLE);
				commentMiddleView.setVisibility(View.GONE);
				commentBottomView.setVisibility(View.GONE);
				commentPicView.setVisibility(View.GONE);
				
				commentTopView.loadDataIfNull();
			} else if(v == tabWidget.getChildAt(2)) {
				tabWidget.setCurrentTab(2);
				commentTotalView.setVisibility(View.GONE);
				commentTopView.setVisibility(View.GONE);
				commentMiddleView.setVisibility(View.VISIBLE);
				commentBottomView.setVisibility(View.GONE);
				commentPicView.setVisibility(View.GONE);
				
				commentMiddleView.loadDataIfNull();
			} else if(v == tabWidget.getChildAt(3)) {
				tabWidget.setCurrentTab(3);
				commentTotalView.setVisibility(View.GONE);
				commentTopView.setVisibility(View.GONE);
				commentMiddleView.setVisibility(View.GONE);
				commentBottomView.setVisibility(View.VISIBLE);
				commentPicView.setVisibility(View.GONE);
				
				commentBottomView.loadDataIfNull();
			} else if(v == tabWidget.getChildAt(4)) {
				tabWidget.setCurrentTab(4);
				commentTotalView.setVisibility(View.GONE);
				commentTopView.setVisibility(View.GONE);
				commentMiddleView.setVisibility(View.GONE);
				commentBottomView.setVisibility(View.GONE);
				commentPicView.setVisibility(View.VISIBLE);
				
				commentPicView.loadDataIfNull();
			}
		}
	};

	/**
	 * The addTab order below fixes the child indices that both the click listener and
	 * setCommentCount rely on. Reordering these calls would show the wrong view and put counts on
	 * the wrong labels.
	 */
	private void setTabs() {
		commentTotalView = (CommentTotalView)findViewById(R.id.commenttotalview);
		commentTopView = (CommentTopView)findViewById(R.id.commenttopview);
		commentMiddleView = (CommentMiddleView)findViewById(R.id.commentmiddleview);
		commentBottomView = (CommentBottomView)findViewById(R.id.commentbottomview);
		commentPicView = (CommentPicView)findViewById(R.id.commentpicview);

		commentTotalView.setActivity(this);
		commentTopView.setActivity(this);
		commentMiddleView.setActivity(this);
		commentBottomView.setActivity(this);
		commentPicView.setActivity(this);

		commentTotalView.setChildAction(childAction);
		commentTopView.setChildAction(childAction);
		commentMiddleView.setChildAction(childAction);
		commentBottomView.setChildAction(childAction);
		commentPicView.setChildAction(childAction);

		addTab(R.string.comment_list_total);
		addTab(R.string.comment_list_top);
		addTab(R.string.comment_list_middle);
		addTab(R.string.comment_list_bottom);
		addTab(R.string.comment_list_pic);

		// Highlights the first indicator. The views' visibility is set only by the tab listener.
		tabWidget.setCurrentTab(0);
	}
	
	/**
	 * Inflates a tab_comment indicator with no parent, sets its title from the string resource and
	 * appends it to the widget. The same indicator also holds the commentcount text filled by
	 * setCommentCount.
	 */
	private void addTab(int labelId) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View tabIndicator = inflater.inflate(R.layout.tab_comment, null, false);
		TextView tabTitle = (TextView)tabIndicator.findViewById(R.id.commenttitle);
		tabTitle.setText(mContext.getResources().getString(labelId));
		tabWidget.addView(tabIndicator);
		tabIndicator.setOnClickListener(mTabClickListener);
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {}
	
	private OprateChildAction childAction;
	
	/**
	 * Bridge handed to each comment view. Being an inner class, it reads the activity's current id
	 * and shopOrCard fields.
	 */
	public class OprateChildAction {
		public int getId() {
			return id;
		}
		public int getShopOrCard() {
			return shopOrCard;
		}
		/**
		 * Parameters map to tab indices 0 to 4 in order, and each count is wrapped in parentheses.
		 * For example, commentTopCount 7 makes the second tab's count read "(7)".
		 */
		public void setCommentCount(int commentTotalCount, int commentTopCount, int commentMiddleCount, int commentBottomCount, int commentShowCount) {
			TextView tvCommmenttotalCount = (TextView)(tabWidget.getChildAt(0).findViewById(R.id.commentcount));
			tvCommmenttotalCount.setText("(" + commentTotalCount + ")");
			
			TextView tvCommmenttopCount = (TextView)(tabWidget.getChildAt(1).findViewById(R.id.commentcount));
			tvCommmenttopCount.setText("(" + commentTopCount + ")");
			
			TextView tvCommmentmiddleCount = (TextView)(tabWidget.getChildAt(2).findViewById(R.id.commentcount));
			tvCommmentmiddleCount.setText("(" + commentMiddleCount + ")");
			
			TextView tvCommmentbottomCount = (TextView)(tabWidget.getChildAt(3).findViewById(R.id.commentcount));
			tvCommmentbottomCount.setText("(" + commentBottomCount + ")");
			
			TextView tvCommmentshowCount = (TextView)(tabWidget.getChildAt(4).findViewById(R.id.commentcount));
			tvCommmentshowCount.setText("(" + commentShowCount + ")");
		}
	}
}
