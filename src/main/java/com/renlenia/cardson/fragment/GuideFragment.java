/*
 * Shows the images found in the "guide" assets folder as swipeable ViewPager pages with a row of
 * dot indicators. On the last page it also reveals a start control, whose click calls
 * startPasswordLogin on the host activity. The dot for the current page is the disabled one, and
 * setCurrentDot swaps that state as pages change. onDestroy drops the page bitmaps, the adapter
 * data and the dots.
 */
package com.renlenia.cardson.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renlenia.cardson.R;
import com.renlenia.cardson.adapter.GuideViewPagerAdapter;
import com.renlenia.cardson.interfaces.OnFrontCoverFinishInterface;
import com.renlenia.cardson.util.AssetsFileUtil;

import java.util.Collections;
import java.util.List;

public class GuideFragment extends BaseFragment implements ViewPager.OnPageChangeListener,View.OnTouchListener,View.OnClickListener{
	
	private OnFrontCoverFinishInterface callback;
	private ViewPager viewPager;
	private GuideViewPagerAdapter vpAdapter;
	private ImageView[] dotsView;
	private LinearLayout dotsLayout;
	private View guidestartlayout;
	private int currentIndex;
		
	@Override
    public boolean onTouch(View v, MotionEvent event) {
        //默认到达该层只处理touch事件，穿透该层后的touch，click事件将不再响应
		return true;
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		//需要遍历各个viewGroup回收图片资源
		if (viewPager != null){
			// Only pages currently attached as ViewPager children are visited here; the adapter
			// list is cleared separately below.
			for(int i = 0; i< viewPager.getChildCount(); i++){
				View relativeLayout = viewPager.getChildAt(i);
				if(relativeLayout != null){
					ImageView image = (ImageView) relativeLayout.findViewById(R.id.guideimage);
					if(image !=null){
						image.destroyDrawingCache();
						image.setImageBitmap(null);
					}
				}
			}
			viewPager.removeAllViews();
		}
		
		if(vpAdapter !=null) {
			vpAdapter.clear();
			vpAdapter.notifyDataSetChanged();
		}
		if(dotsLayout != null){
			dotsLayout.removeAllViews();
		}
		if(dotsView != null){
			for(int i = 0; i < dotsView.length; i++){
				dotsView[i] = null;
			}
		}
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        View view = inflater.inflate(R.layout.guide, container, false);
        view.setOnTouchListener(this);
        guidestartlayout = view.findViewById(R.id.guidestartlayout);
        guidestartlayout.setOnClickListener(this);
        viewPager = (ViewPager)view.findViewById(R.id.viewpager); 
        vpAdapter= new GuideViewPagerAdapter(getActivity());//导航页面左右滑动的adapter
        viewPager.setAdapter(vpAdapter);
        viewPager.setOnPageChangeListener(this);
      
        List<String> nameList = AssetsFileUtil.getAllImageNameFromAssetsFile(getActivity(), "guide");    
        if(null != nameList){
        	// Sorting uses String order, comparing character by character, so "g10.png" comes
        	// before "g2.png".
        	Collections.sort(nameList);
        	vpAdapter.addAll(nameList);
        	vpAdapter.notifyDataSetChanged();	
                /*
                 *  点容器
                 */
                dotsLayout = (LinearLayout) view.findViewById(R.id.dots);
                dotsView = new ImageView[nameList.size()];
               
                //先清空
                dotsLayout.removeAllViews();
                /**给Imageview数组添值*/
                for(int i = 0; i < nameList.size(); i ++){
                    	// Because this inflates with a null parent, the dot gets LinearLayout's
                    	// default layout params when it is added below.
                    	dotsView[i] = (ImageView) LayoutInflater.from(getActivity()).inflate(R.layout.dots_image, null);
                    	dotsView[i].setEnabled(true);                    	 	 
                        dotsLayout.addView(dotsView[i]);
                }          
                // Page 0 starts selected, so its dot is disabled and every other dot is enabled.
                currentIndex = 0;
                dotsView[currentIndex].setEnabled(false);
        }
        return view;     
    }
	
	//设置导航的小点
    private void setCurrentDot(int position) {
        // Out-of-range positions and the current position are ignored. Example: moving from 0 to 2
        // disables dot 2, enables dot 0 again and sets currentIndex to 2.
        if (position < 0 || position > dotsView.length - 1 || currentIndex == position) {
            return;
        }
        dotsView[position].setEnabled(false);
        dotsView[currentIndex].setEnabled(true);
        currentIndex = position;
    }
	

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
		}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {  
	
    }
	
	@Override
	public void onPageSelected(int arg0) {
		// With four images getCount() is 4, so only page 3 shows the start control and every other
		// page hides it.
		if(arg0 == vpAdapter.getCount() - 1) {
			dotsLayout.setVisibility(View.VISIBLE);
			guidestartlayout.setVisibility(View.VISIBLE);
		}else {
			dotsLayout.setVisibility(View.VISIBLE);
			guidestartlayout.setVisibility(View.GONE);			
		}
		setCurrentDot(arg0);
	}
	
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnFrontCoverFinishInterface, or attaching fails
            // with a ClassCastException.
            callback = (OnFrontCoverFinishInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

	@Override
	public void onClickEffective(View v) {
		switch(v.getId()){
			case R.id.guidestartlayout:
				callback.startPasswordLogin();
				break;
		}
	}
}
