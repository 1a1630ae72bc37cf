/*
 * Full-screen view of the member's large avatar that closes on any tap. On creation it looks in
 * VolleyTool's bitmap cache using a size prefix plus the large image path, and shows the bitmap
 * directly on a hit. On a miss it shows the cached small avatar or a default drawable under the
 * loading overlay, while loadPic fetches the large image through Volley's ImageLoader. The overlay
 * is hidden when the load succeeds, fails or has no path.
 */
package com.renlenia.cardson.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.renlenia.cardson.R;
import com.renlenia.cardson.entity.BitmapMeasurement;
import com.renlenia.cardson.interfaces.OnMemberInfoInterface;
import com.renlenia.cardson.net.tool.VolleyTool;
import com.renlenia.cardson.util.BitmapUtil;
import com.renlenia.cardson.util.Constant;

public class MemberLargeHeadFragment extends BaseFragment implements
		View.OnClickListener {
	
	/**
	 * Assigned in onAttach, which fails if the host activity does not implement
	 * OnMemberInfoInterface.
	 */
	private OnMemberInfoInterface callback;
	private ImageView largeheadimage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final View view = inflater.inflate(R.layout.member_large_head,
				container, false);
		// Clicks on both the root and the image go to onClickEffective, so a tap anywhere closes
		// the screen.
		view.setOnClickListener(this);
		initBgView(view, R.drawable.normal_loading);
		largeheadimage = (ImageView) view.findViewById(R.id.largeheadimage);
		largeheadimage.setOnClickListener(this);
		// Cache keys are the measured-size prefix followed by an image path; every lookup below
		// uses this same prefix.
		int[] measureSize = BitmapUtil.measureBitmap(BitmapMeasurement.SOURCE_WIDTH, BitmapMeasurement.SOURCE_HEIGHT);
		if (VolleyTool.getInstance(getActivity()).getBitmapCache()
				.containsKey(BitmapUtil.getMeasurePrifix(measureSize[0], measureSize[1])+Constant.largeHeadPath)) {
			largeheadimage
					.setImageBitmap(VolleyTool.getInstance(getActivity())
							.getBitmapCache().getBitmap(BitmapUtil.getMeasurePrifix(measureSize[0], measureSize[1])+Constant.largeHeadPath));
		} else {
			showBgView();
			// Placeholder during the download: the cached small avatar under the same prefix, or
			// the bundled default if that is missing too.
			if (VolleyTool.getInstance(getActivity()).getBitmapCache()
					.containsKey(BitmapUtil.getMeasurePrifix(measureSize[0], measureSize[1])+Constant.smallHeadPath)) {
				largeheadimage
						.setImageBitmap(VolleyTool.getInstance(getActivity())
								.getBitmapCache().getBitmap(BitmapUtil.getMeasurePrifix(measureSize[0], measureSize[1])+Constant.smallHeadPath)); 
			} else {
				largeheadimage.setImageResource(R.drawable.head_default_l);
			}
			loadPic();
		}
		return view;

	}

	private void loadPic() {
		// With no large path there is nothing to fetch, so the overlay is hidden and the
		// placeholder stays.
		if (Constant.largeHeadPath != null) {
			ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					hideBgView();
				}

				@Override
				public void onResponse(ImageLoader.ImageContainer container,
						boolean isImmediate) {
					// A null bitmap leaves the placeholder in place, but the overlay is hidden in
					// either case.
					Bitmap bitmap = container.getBitmap();
					if (bitmap != null) {
						largeheadimage.setImageBitmap(bitmap);
					}
					hideBgView();
				}
			};
			VolleyTool.getInstance(getActivity()).getmImageLoader()
					.get(Constant.largeHeadPath, listener);
		} else {
			hideBgView();
		}
	}

	@Override
	public void dismiss() {
		try {
			// Pops the back stack and removes this fragment. A NullPointerException from a missing
			// fragment manager is only logged.
			getFragmentManager().popBackStack();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.remove(this);
			ft.commit();
		} catch (NullPointerException e) {
			Log.e("ProvinceSelectFragment", "fragment has destroy");
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			 callback = (OnMemberInfoInterface) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}

	

	@Override
	public void onClickEffective(View view) {
		// The image and any other clicked view both close the screen.
		switch(view.getId()){
		case R.id.largeheadimage:
			dismiss();
			break;
		default:
			dismiss();
			break;
		}
	}
}
