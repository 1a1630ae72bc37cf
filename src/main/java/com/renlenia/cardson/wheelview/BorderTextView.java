/*
 * Draws a six-cell bordered box and fills one circle per stored character, showing at most six, in
 * place of the text itself. appendChar, delLastChar and clearText change the StringBuffer and call
 * invalidate so that onDraw repaints. getText returns the full content, even beyond six
 * characters.
 */
package com.renlenia.cardson.wheelview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.renlenia.cardson.R;
import com.renlenia.cardson.config.SystemConfig;

@SuppressLint("DrawAllocation")
public class BorderTextView extends View {
	private Context mContext;
	//边框线宽
	private int srokeWidth = 1;
	
	private static final int CELL_NUM = 6;
	
	private StringBuffer text = new StringBuffer();

	public BorderTextView(Context context) {
		super(context);
		this.mContext = context;
	}

	public BorderTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public BorderTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}
	
	/**
	 * 添加文字
	 * @param charText
	 */
	public void appendChar(String charText){
		this.text.append(charText);
		invalidate();
	}
	
	
	/**
	 * 获取当前长度
	 * @return
	 */
	public int getTextLength(){
		return this.text.length();
	}
	
	/**
	 * 删除一个字
	 */
	public void delLastChar(){
		// Deleting from empty text does nothing and triggers no redraw.
		if(text.length() > 0){
			text.deleteCharAt(text.length() - 1);
			invalidate();
		}
	}
	
	/**
	 * 清空文字
	 */
	public void clearText(){
		text.setLength(0);
		invalidate();
	}
	

	
	/**
	 * 获取当前的文本内容
	 */
	public String getText(){
		return text.toString();
	}

	/**
	 * 重新设置宽度和高度
	 */
	public void resetLayoutParams(){
        ViewGroup.LayoutParams params = getLayoutParams(); //取控件当前的布局参数
        params.width = SystemConfig.getScreenWidth(mContext) - mContext.getResources().getDimensionPixelSize(R.dimen.custom_text_border_size);
        // The height is a sixth of the width, so each of the six cells is square; a width of 600
        // px gives 100 px cells.
        params.height = params.width/6;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(getResources().getColor(R.color.border_textview_color));
		paint.setTextSize(25f);
		int width = getLayoutParams().width;
		// Integer division drops the remainder, so a 605 px width gives 100 px cells and leaves a
		// 5 px strip before the right border.
		int cellWidth = getWidth()/CELL_NUM;
		int cellHeight = getHeight();
		
		/*为了能够让图纸上的图像变清晰*/
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		
		/* 画矩形 */
		//绘制上边框
		canvas.drawLine(1, 1, getWidth()-srokeWidth, 0, paint);
		
		/*绘制左边框和每个小格的右边框*/
		for(int i=0;i < CELL_NUM ;i++){
			// For i from 0 to 5 this draws the left edge and the divider on the left of each later
			// cell.
			canvas.drawLine(cellWidth * i+ 1 , 0, cellWidth * i, getHeight() - srokeWidth, paint);
		}
		//绘制右边框(和最右侧小格重合了)
		canvas.drawLine(getWidth() - srokeWidth, 0, getWidth() - srokeWidth, getHeight() - srokeWidth, paint);
		
		//绘制底边框
		canvas.drawLine(0, getHeight() - srokeWidth, getWidth() - srokeWidth, getHeight() - srokeWidth, paint);
		
		
		/**绘制文字集合**/
		if(text != null && text.length() > 0){
			String txt = text.toString();
			int len = 	text.length();
			// Characters past the sixth stay in the buffer but are not drawn.
			if(len > CELL_NUM)
				txt = txt.substring(0, CELL_NUM); //截取指定位数
			
			for(int i=0;i < txt.length(); i++){
				// Each circle, radius 15, is centred in its cell: with 100 px cells the third one
				// (i = 2) sits at x = 250, at half the view height.
				canvas.drawCircle(cellWidth * i + cellWidth/2, cellHeight/2, 15f, paint);
			}
		}
		super.onDraw(canvas);
	}

}
