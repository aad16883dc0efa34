/*
 * Draws one day of voltage readings as a line chart on a grid of 24 hours by five voltage levels,
 * and lets the user touch the chart to pick a reading. setData sorts each reading into one of 720
 * two-minute slots by its time of day. onSizeChanged works out the margins, grid spacing and
 * origin that every draw step reads. onDraw paints the grid, the labels, the line and then the
 * selection. drawData rebuilds the points list, which both the selection marker and the touch
 * handling read.
 */
package com.elsavan.battery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HistoryGraphView extends View {

	/**
	 * One slot per two minutes of a day (720 × 2 = 1440 minutes), and -1 marks a slot with no
	 * reading. A reading at 13:07 goes to slot (13 * 60 + 7) / 2 = 393.
	 */
	private float[] datas = new float[720];

	/**
	 * Last list passed to setData; each element holds a Float voltage at [0] and a Long
	 * epoch-millisecond time at [1].
	 */
	private List<Object[]> list;

	public HistoryGraphView(Context context) {
		super(context);
		init();
	}

	public HistoryGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HistoryGraphView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * sWidth and sHeight are the left and bottom label margins: one eighth of the padded width and
	 * one sixth of the padded height.
	 */
	private float sWidth;
	private float sHeight;
	/**
	 * The grid size left after the margins; xDistance is the pixel width of one hour and yDistance
	 * the gap between two voltage lines.
	 */
	private float areaWidth;
	private float areaHeight;
	private float xDistance;
	private float yDistance;

	private Paint gridPaint;

	private Paint textPaint;

	private Paint graphPaint;


	private Paint selectedPaint;

	private Paint selectedValPaint;


	/**
	 * Bottom-left corner of the grid; plotted y values are found by subtracting from y0.
	 */
	private float x0;
	private float y0;


	/**
	 * Multipliers on the grid steps; nothing here changes them from 1, so the grid exactly fills
	 * its area.
	 */
	private float scaleRateX = 1f;
	private float scaleRateY = 1f;


	/**
	 * 25 vertical lines bound 24 hour columns, so xDistance = areaWidth / 24.
	 */
	private int xCount = 25;

	private String[] xScaleText = new String[] { "0", "1", "2", "3", "4", "5",
			"6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17",
			"18", "19", "20", "21", "22", "23", "24" };
	/**
	 * The labels sit on evenly spaced lines although their steps are 2, 1, 1 and 2 volts;
	 * drawData's piecewise mapping follows this uneven scale.
	 */
	private String[] yScaleText = new String[] { "9.0v", "11.0v", "12.0v","13.0v", "15.0v"};
	private int yCount = yScaleText.length;


	private void init() {

		// A clickable view gets true back from View.onTouchEvent, so ACTION_MOVE events keep
		// arriving after ACTION_DOWN.
		setClickable(true);

		gridPaint = new Paint();
		gridPaint.setAntiAlias(true);
		gridPaint.setColor(0x77FFFFFF);

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(0x77FFFFFF);
		textPaint.setStrokeWidth(8f);
		// A throwaway TextView turns sp sizes into pixels for the current display; it is reused
		// below for the 14sp and 16sp paints.
		TextView textview = new TextView(getContext());
		textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		textPaint.setTextSize(textview.getTextSize());

		graphPaint = new Paint();
		graphPaint.setAntiAlias(true);
		graphPaint.setStrokeWidth(3f);
		graphPaint.setStyle(Paint.Style.STROKE);
		graphPaint.setColor(0xFF6BC129);

		selectedPaint = new Paint();
		selectedPaint.setAntiAlias(true);
		selectedPaint.setStrokeWidth(2f);
		textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		selectedPaint.setTextSize(textview.getTextSize());
		selectedPaint.setColor(0xFFEA5910);

		selectedValPaint = new Paint();
		selectedValPaint.setAntiAlias(true);
		selectedValPaint.setStrokeWidth(3);
		textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		selectedValPaint.setTextSize(textview.getTextSize());
		selectedValPaint.setColor(0xFFEA5910);

		for (int i = 0; i < datas.length; i++) {
			datas[i] = -1;
		}

	}

	/**
	 * The order matters: the grid size needs the margins, the spacing needs the grid size, and the
	 * origin needs the margins.
	 */
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		calculateScaleArea();
		calculateGridSize();
		calculateGridDistance();
		calculateZeroPoint();

	}


	/**
	 * Rebuilds every slot from scratch. A later reading in the same slot overwrites an earlier
	 * one, and the catch skips a reading whose fields have the wrong type. Slots depend only on
	 * time of day, so readings from different dates share slots.
	 */
	public void setData(List<Object[]> vols) {
		this.list = vols;
		for (int i = 0; i < datas.length; i++) {
			datas[i] = -1;
		}
		Calendar ca = Calendar.getInstance();
		if (vols != null && !vols.isEmpty()) {
			for (int i = 0; i < vols.size(); i++) {
				try {
					ca.setTime(new Date((Long) vols.get(i)[1]));
					int hour = ca.get(Calendar.HOUR_OF_DAY);
					int min = ca.get(Calendar.MINUTE);

					datas[(hour * 60 + min) / 2] = (Float) vols.get(i)[0];
				} catch (Exception e) {
				}
			}
			// Clears every slot after the last element's slot, so the line ends there; later
			// readings placed earlier in the list are erased. For example, a last reading at 10:31
			// gives slot 315, and slots 316 to 719 become -1.
			ca.setTime(new Date((Long) vols.get(vols.size()-1)[1]));
			int count = 0;
			for (int i = (ca.get(Calendar.HOUR_OF_DAY) * 60 + ca
					.get(Calendar.MINUTE)) / 2 + 1; i < datas.length; i++) {
				datas[i] = -1;
				count++;
			}
			Log.d("DataSync", "data size=" + datas.length + " count=" + count);

		} else {
			for (int i = 0; i < datas.length; i++)
				datas[i] = -1;
		}

		invalidate();
	}

	// 计算横轴每分钟像素数
	private float calculateXPerMinute() {
		// xDistance covers one hour, so this is pixels per minute; each slot moves twice this far.
		return xDistance / 60;
	}

	// 计算竖轴四格的总像素数
	private float calculateGridHeight() {
		// Dividing by 0.25 multiplies by 4, so this equals areaHeight, the span from 9 V to 15 V.
		return yDistance / 0.25f;
	}

	private void calculateScaleArea() {
		sWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / 8f;
		sHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / 6f;
	}

	private void calculateGridSize() {
		areaWidth = getWidth() - getPaddingLeft() - getPaddingRight()
				- sWidth;
		areaHeight = getHeight() - getPaddingTop() - getPaddingBottom()
				- sHeight;
	}

	private void calculateGridDistance() {
		xDistance = areaWidth / (xCount - 1);
		yDistance = areaHeight / (yCount - 1);
	}

	private void calculateZeroPoint() {
		// y0 - areaHeight equals the top padding, which the borders and the selection line rely
		// on.
		x0 = getPaddingLeft() + sWidth;
		y0 = getHeight() - getPaddingBottom() - sHeight;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		System.out.println("开始画图");
		
		// drawData must run before the selection step because it rebuilds points, and the
		// selection is painted last so it stays on top.
		drawGrid(canvas);
		drawScaleText(canvas);
		drawData(canvas);
		drawSelectedLineAndPoint(canvas);
	}

	private void drawGrid(Canvas canvas) {
		float x = x0;
		float y = y0;

		// 画横轴：y轴不变，x轴加事先算好的梯度
		for (int i = 0; i < yCount; i++) {
			canvas.drawLine(getPaddingLeft() + sWidth, y, getPaddingLeft()
					+ sWidth + areaWidth, y, gridPaint);
			y = y - yDistance * scaleRateY;
		}
		// 画竖轴：x轴不变，y轴加事先算好的梯度
		x = x0;
		// One line per hour from x0. The right border is drawn separately below, in case float
		// rounding skips the last line.
		do {
			if (x >= getPaddingLeft() + sWidth)
				canvas.drawLine(x, y0 - areaHeight, x, y0, gridPaint);
			x = x + xDistance * scaleRateX;
		} while (x <= getWidth() - getPaddingRight());

		// 左边框，右边框
		canvas.drawLine(getPaddingLeft() + sWidth, getPaddingTop(),
				getPaddingLeft() + sWidth, getPaddingTop() + areaHeight,
				gridPaint);
		canvas.drawLine(getWidth() - getPaddingRight(), getPaddingTop(),
				getWidth() - getPaddingRight(), getPaddingTop()
						+ areaHeight, gridPaint);
	}

	private void drawScaleText(Canvas canvas) {
		float x = x0;
		float y = y0;

		String text = "";
		// The y labels are right-aligned to end at seven eighths of the left margin. The baseline
		// drops by a third of an "M" width, so the text sits near its grid line.
		x = (getPaddingLeft() + sWidth) * 7 / 8;
		y = y + textPaint.measureText("M") / 3;
		for (int i = 0; i < yCount; i++) {
			text = yScaleText[i];
			canvas.drawText(text, x - textPaint.measureText(text), y,
					textPaint);
			y = y - yDistance * scaleRateY;
		}
		// 横轴刻度
		x = x0;
		// Hour labels are centred under each vertical line, halfway down the bottom margin. The
		// 2-pixel slack stops rounding from dropping the first or last label.
		y = getHeight() - getPaddingBottom() - sHeight / 2f;
		for (int i = 0; i < xScaleText.length; i++) {
			text = xScaleText[i];

			if (x + 2 >= getPaddingLeft() + sWidth)
				canvas.drawText(text, x - textPaint.measureText(text) / 2, y,
						textPaint);

			x = x + xDistance * scaleRateX;
			if (x - 2 > getWidth() - getPaddingRight()) {
				break;
			}
		}

	}

	/**
	 * (vol - 12) / 0.6, floored at 0. It only sets the starting y: an empty slot 0 (-1) gives 0,
	 * so y starts at y0, and a reading in slot 0 is mapped again in the loop.
	 */
	private float calculatePercent(float vol) {
		float perc = (vol - 12)/0.6f;
		if(perc < 0){
			return 0;
		}else{
			return perc;
		}
	}


	private List<PointInfo> points = new ArrayList<>();

	private void drawData(Canvas canvas) {
		Log.d("DataSync", "画点开始");

		points.clear();
		Path path = new Path();

		float x = x0;
		float y = y0;
		// One minute left of x0, so that slot i lands on minute 2i + 1, its centre.
		x = x - calculateXPerMinute();
		float current = calculatePercent(datas[0]);
		y = y0 - calculateGridHeight() * current;
		float gridHeight=calculateGridHeight();

		if(y<getPaddingTop()){
			y = getPaddingTop();
		}
		boolean flag = false;
		// The labels start at 00:01 and advance two minutes per slot, so slot i shows its centre
		// minute, 00:01 plus 2i minutes.
		SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
		Calendar startCal = Calendar.getInstance();
		try {
			startCal.setTime(format.parse("00:01"));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Log.d("historyData","y0="+ y0);
		Log.d("historyData","gridHeight="+ gridHeight);
		for (int i = 0; i < datas.length; i++) {
			x = x + calculateXPerMinute() * 2;
			//画点采用线性
			if(datas[i]!=-1){
				// Each label band is a quarter of gridHeight: 9–11 V and 13–15 V are each squeezed
				// into one band, while 11–13 V spans two. Values outside the range are clamped to
				// 9 or 15 and written back into datas. For example, 12.5 V gives y0 - 0.375·gh -
				// 0.25·gh = y0 - 0.625·gh.
				if(datas[i]<11){
					if(datas[i]<9f){
						datas[i]=9f;
					}
					y = y0-(datas[i]-9)*(gridHeight/4)/2;
				}else if(datas[i]>13){
					if(datas[i]>15f){
						datas[i]=15f;
					}
					y = y0-(datas[i]-13)*(gridHeight/4)/2-gridHeight/4*3;
				}else{
					y = y0-(datas[i]-11)*(gridHeight/4)-gridHeight/4;
				}
				Log.d("historyData","datas"+i+"="+datas[i]);
				Log.d("historyData","y="+y);
			}

			// An empty slot keeps the previous y, which only a moveTo uses.
			if (y < getPaddingTop()) {
				y = getPaddingTop();
			}


			// After a gap the path restarts with moveTo, so empty slots break the line instead of
			// bridging it.
			if (!flag) {
				path.moveTo(x, y);
				flag = true;
			}
			if (y < getPaddingTop()) {
				y = getPaddingTop();
			}
			if (datas[i] != -1) {
				path.lineTo(x, y);
				canvas.drawPoint(x, y, graphPaint);
				// points holds only slots with readings, in ascending x order. It is rebuilt on
				// every draw.
				points.add(new PointInfo(x, y, datas[i], format.format(startCal.getTime())));
			} else {
				flag = false;
			}
			startCal.add(Calendar.MINUTE, 2);
		}

		canvas.drawPath(path, graphPaint);
	}
	/**
	 * Screen position, voltage and HH:mm label of one plotted reading.
	 */
	public class PointInfo{
		float x;
		float y;
		float vol;
		String time;
		public PointInfo(float x, float y, float vol, String time){
			this.x = x;
			this.y = y;
			this.vol = vol;
			this.time = time;
		}
	}

	/**
	 * Before any touch this is 0, so the first reading is selected; the draw step pulls it back to
	 * the last point when there are fewer points.
	 */
	private int selectedPointIndex=0;

	private void drawSelectedLineAndPoint(Canvas canvas) {
		if (!points.isEmpty()) {
			if (points.size() <= selectedPointIndex) {
				selectedPointIndex = points.size() - 1;
			}
			float x = points.get(selectedPointIndex).x;
			float y = points.get(selectedPointIndex).y;
			String val = String.valueOf(points.get(selectedPointIndex).vol) + "v";
			String time = points.get(selectedPointIndex).time;

			canvas.drawCircle(x, y, 5, selectedPaint);
			canvas.drawLine(x, getPaddingTop(), x, getPaddingTop() + areaHeight, selectedPaint);

			float valueWidth = selectedValPaint.measureText(val);
			float len = selectedValPaint.measureText("H");
			float drawX= x+3;
			float drawY= y-3;
			// If the value label would pass the right padding, it flips left of the line. If it
			// would rise above the top padding, it drops just below it, using the width of "H" as
			// the text height.
			if (x + 3 + valueWidth > getWidth() - getPaddingRight()) {
				drawX = x + 3 - valueWidth-6;
			}
			if(y-3-len<getPaddingTop()){
				drawY = getPaddingTop()+len+3;
			}
			canvas.drawText(val, drawX, drawY, selectedValPaint);

			len = selectedPaint.measureText(time);
			drawX= x+3;
			if (x + 3 + len > getWidth() - getPaddingRight()) {
				drawX = x + 3 - len-6;
			}
			// The time label runs along the top of the grid, with the same flip at the right edge.
			canvas.drawText(time, drawX, getPaddingTop() + selectedPaint.getTextSize(), selectedPaint);
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				touchSelectedPoint(event);
				break;
		}
		return super.onTouchEvent(event);
	}

	private void touchSelectedPoint(MotionEvent event) {
		float eventX = event.getX();

		// This relies on points being sorted by x. It picks the first point at or right of the
		// touch, or the last point if the touch is past them all.
		if (selectedPointIndex < points.size()) {
			for (int j = 0; j < points.size(); j++) {
				if (points.get(j).x >= eventX) {
					selectedPointIndex = j;
					invalidate();
					break;
				}else {
					if (j == points.size() - 1) {
						selectedPointIndex = points.size() - 1;
						invalidate();
					}
				}
			}
		}
	}



}
