/*
 * Draws a ring of 74 tick marks that fill clockwise from the top in proportion to progress/max,
 * with a label, today's date and a whole-number percentage stacked inside. onMeasure derives the
 * sizes once and onDraw reuses them. progress and max are the shared state, set through setMax,
 * setProgress (animated on a worker thread) or setProgressSync. calColor blends two #AARRGGBB
 * strings to produce the fill color.
 */
package com.cyredex.jynews.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ProgressBarView2 extends View {

    /**
     * 每根线条的长度.
     */
    private int ARC_LINE_LENGTH;
    
    /**
     * 每根线条的宽度.
     */
    private int ARC_LINE_WIDTH ;
    
    /**
     * 每一次进度增加的角度.
     */
    private static final float ARC_EACH_PROGRESS = 4.864865f;

    /**
     * The step constant above equals 360/74, so stepping from 1.6 gives exactly 74 ticks, the last
     * near 356.7 degrees.
     */
    private static final int ARC_FULL_DEGREE = 360;
    private static final int COUNT = 75;

    private Paint progressPaint;
    private Paint textBgPaint;
    private Paint textPaint;

    private int width;
    private int height;
    private int centerX;
    private int centerY;
    
    private int circleRadius;

    private float progress;
    private float max;

    private Rect textBounds = new Rect();

    public ProgressBarView2(Context context) {
        super(context);
        init();
    }

    public ProgressBarView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressBarView2(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);

        textBgPaint = new Paint();
        textBgPaint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Sizes are computed only while a cached dimension is still zero and then kept, so a later
        // resize leaves them unchanged; 300x300 gives radius 150, tick length 25, width 3, center
        // (150,150).
        if (width == 0 || height == 0) {
            width = getWidth();
            height = getHeight();
            circleRadius = Math.min(width, height) / 2;
            ARC_LINE_LENGTH = circleRadius / 6;
            ARC_LINE_WIDTH = ARC_LINE_LENGTH/8;
            centerX = width / 2;
            centerY = height / 2;
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float start = 180;
        
        // Dividing by max means setMax must come first; progress 30 of max 120 gives 90 degrees of
        // colored ticks.
        float sweep = ARC_FULL_DEGREE * (progress / max);
        
        // Both colors are the same, so the fill stays #9900a600 at any fraction.
        int color = Color.parseColor(calColor(progress / max,"#9900a600","#9900a600"));
        progressPaint.setColor(color);
        progressPaint.setStrokeWidth(ARC_LINE_WIDTH);
        for (float currentSweep = 1.6f; currentSweep <= ARC_FULL_DEGREE; currentSweep += ARC_EACH_PROGRESS) {
            // Angle 180+sweep puts sweep 0 at the top (cx, cy-r) and moves clockwise, 270 landing
            // at the right edge; each tick runs inward from the rim by the tick length.
            double progressArc = (start + currentSweep) / 180 * Math.PI;
            float drawStartX = centerX - circleRadius * (float)Math.sin(progressArc);
            float drawStartY = centerY + circleRadius * (float)Math.cos(progressArc);
            
            float drawEndX = drawStartX + ARC_LINE_LENGTH * (float)Math.sin(progressArc);
            float drawEndY = drawStartY - ARC_LINE_LENGTH * (float)Math.cos(progressArc);
            // The grey color is never reset inside the loop, so every tick past the sweep stays
            // grey; the stroke width is set here for each tick, 15 filled and 12 grey.
            if(currentSweep > sweep){
                progressPaint.setColor(Color.parseColor("#50aaaaaa"));
                progressPaint.setStrokeWidth(12.0f);
            }else{
                progressPaint.setStrokeWidth(15.0f);                 
            }
            canvas.drawLine(drawStartX, drawStartY, drawEndX, drawEndY,
                    progressPaint);
        }

        // Text sizes follow the radius: for r = 150 the label is 30 px at cy-30, the date sits one
        // '8' height plus 10 below, and the percent is 50 px at cy+55.
        textPaint.setTextSize(circleRadius/5);
        String text = "今日步数";
        float textWidth = textPaint.measureText(text);
        textPaint.getTextBounds("8", 0, 1, textBounds);
        textPaint.setColor(Color.parseColor("#80000000"));
        
        float now_to_bottom = textBounds.height();
        canvas.drawText(text, centerX - textWidth / 2, centerY -circleRadius/5, textPaint);
        
        SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd");
        textPaint.setTextSize(circleRadius/6);
        text = df.format(new Date());
        textWidth = textPaint.measureText(text);
        canvas.drawText(text, centerX - textWidth / 2, centerY -circleRadius/5 + now_to_bottom+10, textPaint);
        
        textPaint.setTextSize(circleRadius / 3);
        // Truncates, so 37.9 of 100 shows 37.
        int   percent = (int)( 100.0f * progress / max) ;
        text = String.valueOf(percent);
        textWidth = textPaint.measureText(text);
        textPaint.setColor(Color.parseColor("#ff8000"));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        canvas.drawText(text, centerX - textWidth / 2, centerY -circleRadius/2 + circleRadius-20, textPaint);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }
    
    /**
     * Runs 100 linear steps 20 ms apart (about 2 s) on a new thread, hence postInvalidate; going
     * from 20 to 60, step 25 sets 30.
     */
    public void setProgress(final float _progress) { 
    	new Thread(new Runnable() {
	 		@Override
	 		public void run() {
	 			float old_progress = progress;
	 			// 分100步从旧进度过渡到新进度
	 			for (int i = 1; i <= 100; i++) {
	 				progress = old_progress + (_progress - old_progress)*(1.0f * i / 100);
	 				postInvalidate();
	 				SystemClock.sleep(20);
	 			}
	 		}
		}).start();
    }
    
    /**
     * Jumps straight to the value; invalidate must be called on the UI thread.
     */
    public void setProgressSync(float _progress) { 
		progress = _progress; 
        invalidate();
    }
    
    //ARGB
    public String calColor(float fraction, String startValue, String endValue) {  
        int start_a = getIntValue(startValue, 1, 3);  
        int start_r = getIntValue(startValue, 3, 5);  
        int start_g = getIntValue(startValue, 5, 7);  
        int start_b = getIntValue(startValue, 7, 9);  
          
        int end_a = getIntValue(endValue, 1, 3);  
        int end_r = getIntValue(endValue, 3, 5);  
        int end_g = getIntValue(endValue, 5, 7);  
        int end_b = getIntValue(endValue, 7, 9);  
          
          
        int current_a = (int)(start_a + (end_a - start_a) * fraction);  
        int current_r = (int)(start_r + (end_r - start_r) * fraction);  
        int current_g = (int)(start_g + (end_g - start_g) * fraction);  
        int current_b = (int)(start_b + (end_b - start_b) * fraction);  
          
        return "#" + getHexString(current_a) + getHexString(current_r)  
                + getHexString(current_g) + getHexString(current_b);  
    }  
    
    private int getIntValue(String hexValue,int start ,int end){  
        int value = Integer.parseInt(hexValue.substring(start, end), 16);  
        return value;  
    }  
    
    /**
     * Pads single digits so each channel takes two characters (10 becomes 0a); channels must stay
     * within 0..255, which holds for fractions between 0 and 1.
     */
    private String getHexString(int value){  
        String hexString = Integer.toHexString(value);  
        if(hexString.length() == 1){  
            hexString = "0" + hexString;  
        }  
        return hexString;  
    }  
}
