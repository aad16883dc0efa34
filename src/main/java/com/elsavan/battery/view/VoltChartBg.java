/*
 * Draws the static background grid for a voltage chart: evenly spaced vertical lines, one
 * horizontal line per ordinate label, and those labels in a column at the left. init builds the
 * paints and default size, onMeasure resolves the size against the parent's spec, and drawGrid
 * lays everything out from measuredWidth, measuredHeight and the label column width. One text
 * height plus a margin is kept free above and below the grid, the same bands VoltCurve reserves.
 */
package com.elsavan.battery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.elsavan.battery.R;
import com.elsavan.battery.utils.ScreenUtils;

public class VoltChartBg extends View {
  public static final float DEFAULT_MIN_SCALE = 1.0f;
  public static final float DEFAULT_MID_SCALE = 1.75f;
  public static final float DEFAULT_MAX_SCALE = 3.0f;
  public static final int DEFAULT_ZOOM_DURATION = 200;

  private Paint textPaint;
  private Paint linePaint;
  private Canvas canvas;
  private int measuredHeight;
  private int measuredWidth;
  private float leftTextWidth;
  private float textTop;
  private float textBottom;
  private float margin;
  private int defaultWidth;
  private int defaultHeight;

  private int abscissaNum = 6;
  /**
   * Listed bottom row first; drawGrid draws the last entry on the top row.
   */
  private String[] ordinateValues = {"9.0v", "11.0v", "12.0v", "13.0v", "15.0v"};

  public VoltChartBg(Context context) {
    this(context, null);
  }

  public VoltChartBg(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public VoltChartBg(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context context) {
    int unSelectedColor = context.getResources().getColor(R.color.white);
    float textSize = ScreenUtils.dp2px(context, 10);


    linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    linePaint.setStyle(Paint.Style.STROKE);
    linePaint.setColor(unSelectedColor);
    linePaint.setStrokeWidth(1);

    textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    textPaint.setColor(Color.WHITE);
    textPaint.setTextAlign(Paint.Align.CENTER);
    textPaint.setTextSize(textSize);

    defaultWidth = ScreenUtils.dp2px(context, 300);
    defaultHeight = ScreenUtils.dp2px(context, 200);



    // The top and bottom bands are each one text height tall. Labels are drawn with their baseline
    // on a row line, so the top label needs the band above the grid.
    textTop = textPaint.getTextSize();
    textBottom = textPaint.getTextSize();
    // Measured from the initial labels, and again by setOrdinateValues.
    leftTextWidth = getLeftTextMaxWidth();
    margin = ScreenUtils.dp2px(context, 3);
  }

  /**
   * 获取最长纵坐标text
   */
  public float getLeftTextMaxWidth() {
    float maxTextLength = 0.0f;
    int maxLengthIndex = 0;
    // Picks the label with the most characters, not the widest in pixels, and keeps the first on a
    // tie; only that one label is measured.
    for (int i = 0; i < ordinateValues.length; i++) {
      if (ordinateValues[i].length() > maxTextLength) {
        maxTextLength = ordinateValues[i].length();
        maxLengthIndex = i;
      }
    }
    return textPaint.measureText(ordinateValues[maxLengthIndex]);
  }


  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    measuredHeight = measureDimension(defaultHeight, heightMeasureSpec);
    measuredWidth = measureDimension(defaultWidth, widthMeasureSpec);
    setMeasuredDimension(measuredWidth, measuredHeight);
  }

  /**
   * EXACTLY takes the parent's size, AT_MOST takes the smaller of the default and the limit, and
   * UNSPECIFIED takes the default.
   */
  private int measureDimension(int defaultSize, int measureSpec) {
    int result;
    int mode = MeasureSpec.getMode(measureSpec);
    int size = MeasureSpec.getSize(measureSpec);
    if (mode == MeasureSpec.EXACTLY) {
      result = size;
    } else if (mode == MeasureSpec.AT_MOST) {
      result = Math.min(defaultSize, size);
    } else {
      result = defaultSize;
    }
    return result;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    drawGrid(canvas);
  }

  private void drawGrid(Canvas canvas) {

    this.canvas = canvas;

    for (int i = 0; i < abscissaNum; i++) {
      //绘制竖线
      float startX = (measuredWidth - leftTextWidth - margin) * i / (abscissaNum - 1) + (margin + leftTextWidth);
      float startY = textTop + margin;
      float stopX = margin + leftTextWidth + i * (measuredWidth - leftTextWidth - margin) / (abscissaNum - 1);
      float stopY = measuredHeight - textBottom - margin;
      canvas.drawLine(startX, startY, stopX, stopY, linePaint);
    }
    // Row y = margin + textTop + i2 * plotHeight / (rows - 1), where plotHeight excludes both text
    // bands and both margins. Row 0 is at the top and the last row sits at the bottom edge of the
    // plot.
    for (int i2 = 0; i2 < ordinateValues.length; i2++) {
      //绘制横线
      canvas.drawLine(
          margin + leftTextWidth,
          margin + textTop + (measuredHeight - textTop - textBottom - margin * 2) * i2 / (ordinateValues.length - 1),
          measuredWidth,
          margin + textTop + (measuredHeight - textTop - textBottom - margin * 2) * i2 / (ordinateValues.length - 1),
          linePaint);
      //绘制纵坐标标签
      canvas.drawText(
          ordinateValues[ordinateValues.length - 1 - i2],
          leftTextWidth / 2.0f,
          margin + textTop + i2 * (measuredHeight - textTop - textBottom - margin*2) / (ordinateValues.length - 1),
          textPaint);
    }
  }


  public void setOrdinateValues(String[] ordinateValues) {
    this.ordinateValues = ordinateValues;
    // The width is recomputed so that longer labels still fit left of the grid.
    leftTextWidth = getLeftTextMaxWidth();
    postInvalidate();
  }

  public void setAbscissaNum(int abscissaNum) {
    // The view is not invalidated here, so the new count shows on the next redraw.
    this.abscissaNum = abscissaNum;
  }

}
