/*
 * Title bar that inflates R.layout.title into itself and keeps references to its title text, back
 * area and next area, so callers can set texts, attach click listeners and reveal the back or next
 * area. Every constructor calls init, so those references are set before any setter can run.
 */
package com.renlenia.cardson.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlenia.cardson.R;

public class TitleView extends BaseView {
    private View backlayout;
    private View backview;
    private View nextlayout;
    private TextView nextview;
    private TextView mytext;
    private Context mContext;

    public TitleView(Context context) {
        super(context);
        this.init(context);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }

    /**
     * The layout is inflated with no parent, so its root's own layout attributes are dropped and
     * replaced by the fill-parent, centered params below. The lookups must follow addView: before
     * it, findViewById finds nothing and the setters would throw on null fields.
     */
    public void init(Context context) {
        this.mContext = context;
        View v = LayoutInflater.from(context).inflate(R.layout.title, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        addView(v, params);
        mytext = (TextView) findViewById(R.id.mytext);
        backlayout = findViewById(R.id.backlayout);
        backview = findViewById(R.id.backview);
        nextlayout = findViewById(R.id.nextlayout);
        nextview = (TextView) findViewById(R.id.nextview);
    }

    public void setNextText(String text) {
        nextview.setText(text);
    }

    /**
     * The same listener goes on the container and the view inside it, so a tap on either one fires
     * it.
     */
    public void setBackClickListener(OnClickListener listener) {
        backlayout.setOnClickListener(listener);
        backview.setOnClickListener(listener);
    }

    public void setNextClickListener(OnClickListener listener) {
        nextlayout.setOnClickListener(listener);
        nextview.setOnClickListener(listener);
    }

    /**
     * This only makes the area visible, and nothing in this class hides it again.
     */
    public void showBack() {
        backlayout.setVisibility(VISIBLE);
    }

    public void showNext() {
        nextlayout.setVisibility(VISIBLE);
    }

    public void setTitle(String title) {
        mytext.setText(title);
    }

    /**
     * This does the same as setNextText, since both write to nextview.
     */
    public void setNext(String title) {
        nextview.setText(title);
    }

    /**
     * Left empty, so this view adds no click handling of its own beyond the listeners passed to
     * the setters.
     */
    @Override
    public void onClickEffective(View v) {

    }
}
