/*
 * Shows a member card image full screen, taking its URL from the "pic" key of the launch intent's
 * "bundle" extra. onCreate looks the image up in the shared Volley bitmap cache first and shows it
 * at once on a hit. On a miss it shows the loading background and calls loadPic, whose listener
 * fills the ImageView and hides the background. A missing URL or a failed load shows a prompt
 * dialog, and dismissing it closes the page; tapping the image also closes it.
 */
package com.renlenia.cardson;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.renlenia.cardson.entity.BitmapMeasurement;
import com.renlenia.cardson.net.tool.VolleyTool;
import com.renlenia.cardson.util.BitmapUtil;
import com.renlenia.cardson.util.DialogHelper;

/**
 * 会员卡图片展现页面
 */
public class MemberFaceCardActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private ImageView faceimage;
    /**
     * Image URL from the launch bundle; when it is null there is nothing to show and the page only
     * offers to close.
     */
    private String pic;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.face_card);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        pic = bundle.getString("pic");
        // Sets the loading drawable before any path can call showBgView.
        setLoading(R.drawable.normal_loading);
        faceimage = (ImageView) findViewById(R.id.faceimage);
        faceimage.setOnClickListener(this);
        if (pic != null) {
            // The bitmap cache key is the measured size prefix followed by the image URL
            int[] size = BitmapUtil.measureBitmap(BitmapMeasurement.SOURCE_WIDTH, BitmapMeasurement.SOURCE_HEIGHT);
            // A cache hit is shown synchronously, so no loading background or network request is
            // started.
            if (VolleyTool.getInstance(this).getBitmapCache().containsKey(BitmapUtil.getMeasurePrifix(size[0], size[1]) + pic)) {
                faceimage.setImageBitmap(VolleyTool.getInstance(this).getBitmapCache().getBitmap(BitmapUtil.getMeasurePrifix(size[0], size[1]) + pic));
            } else {
                // Only onResponse calls hideBgView; onErrorResponse does not, so the error dialog
                // opens over the background.
                showBgView();
                loadPic();
            }
        } else {
            // The listener fires on any kind of dismissal, so the page never stays open without an
            // image URL.
            DialogHelper.showDialog(MemberFaceCardActivity.this, getResources().getString(R.string.prompt), getResources().getString(R.string.load_image_error_text), getResources().getString(R.string.confirm), null, null, new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    ScreenManager.getScreenManager().popActivity(MemberFaceCardActivity.this);
                }
            });
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    private void loadPic() {
        if (pic != null) {
            ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {

                @Override
                public void onErrorResponse(VolleyError arg0) {
                    // Any Volley error ends the page the same way as a missing URL: the prompt is
                    // shown and its dismissal pops the activity.
                    DialogHelper.showDialog(MemberFaceCardActivity.this, getResources().getString(R.string.prompt), getResources().getString(R.string.load_image_error_text), getResources().getString(R.string.confirm), null, null, new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            ScreenManager.getScreenManager().popActivity(MemberFaceCardActivity.this);
                        }
                    });
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    Bitmap bitmap = response.getBitmap();
                    // Volley's ImageLoader calls onResponse right away with isImmediate true, and
                    // with a null bitmap when the image is not cached yet, then again when it
                    // arrives; the null check keeps the view unchanged on that first call.
                    if (bitmap != null) {
                        faceimage.setImageBitmap(bitmap);
                    }
                    hideBgView();
                }
            };
            // Requests the image by its plain URL through the shared ImageLoader, which delivers
            // both callbacks on the main thread.
            VolleyTool.getInstance(this).getmImageLoader().get(pic, listener);
        } else {
            hideBgView();
            DialogHelper.showDialog(MemberFaceCardActivity.this, getResources().getString(R.string.prompt), getResources().getString(R.string.no_image_text), getResources().getString(R.string.confirm), null, null, new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    ScreenManager.getScreenManager().popActivity(MemberFaceCardActivity.this);
                }
            });
        }

    }

    @Override
    public void onClickEffective(View v) {
        switch (v.getId()) {
            case R.id.faceimage:
                // Tapping the card image closes the page.
                ScreenManager.getScreenManager().popActivity(this);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
