/*
 * Draws a voltage-over-time polyline with time labels along the bottom edge. In interactive mode,
 * dragging picks the nearest sample and shows its time and voltage. onMeasure derives xStep (label
 * spacing) and xScale (pixels per point index), then fires VoltCurveListener.onMeasured. setDatas
 * should run after that, because it builds the Path once from the current xScale and height.
 * Voltage maps to y piecewise, so 9, 11, 12, 13 and 15 volts fall on five evenly spaced rows.
 */
package com.elsavan.battery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elsavan.battery.R;
import com.elsavan.battery.bean.VoltPoint;
import com.elsavan.battery.utils.LogUtils;
import com.elsavan.battery.utils.ScreenUtils;

import java.text.SimpleDateFormat;
import java.util.List;

public class VoltCurve extends View {
  public static final float DEFAULT_MIN_SCALE = 1.0f;
  public static final float DEFAULT_MID_SCALE = 1.75f;
  public static final float DEFAULT_MAX_SCALE = 3.0f;
  public static final int DEFAULT_ZOOM_DURATION = 200;

  private Paint curvePaint;
  private Path path;
  private List<VoltPoint> voltPoints;
  private Paint timePaint;
  private int measuredHeight;
  private int measuredWidth;
  private int abscissaNum = 6;
  /**
   * This is the number of point index steps that span the plot width; xScale divides by it.
   */
  private int pointCount = 300;
  private float leftSpace;
  private float textTop;
  private float textBottom;
  private float xStep;
  private float margin;
  private int defaultWidth;
  private int defaultHeight;
  private Paint highlightLinePaint;
  private Paint selectedPaint;
  private float xScale; // x轴缩放
  private float selectedVoltage;
  private float selectedX; // x轴选中值
  private boolean interactive;
  private SimpleDateFormat simpleDateFormat;
  private String selectedTime;
  private long startTime;
  private boolean highlighted;
  private String[] times;

  private VoltCurveListener curveListener;

  public VoltCurve(Context context) {
    this(context, null);
  }

  public VoltCurve(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public VoltCurve(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context context) {
    float textSize = ScreenUtils.dp2px(context, 10);

    pointCount = 300;

    defaultWidth = ScreenUtils.dp2px(context, 300);
    defaultHeight = ScreenUtils.dp2px(context, 200);

    curvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    curvePaint.setColor(context.getResources().getColor(R.color.bt_line_color));
    curvePaint.setStyle(Paint.Style.STROKE);
    curvePaint.setStrokeWidth(5);

    timePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    timePaint.setTextAlign(Paint.Align.CENTER);
    timePaint.setTextSize(textSize);
    timePaint.setColor(Color.WHITE);

    highlightLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    highlightLinePaint.setColor(context.getResources().getColor(R.color.bt_line_color));
    highlightLinePaint.setStyle(Paint.Style.STROKE);
    highlightLinePaint.setStrokeWidth(3);

    selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    selectedPaint.setColor(context.getResources().getColor(R.color.bt_line_color));
    selectedPaint.setTextSize(ScreenUtils.dp2px(context, 12));

    path = new Path();

    // The label array is sized from abscissaNum's starting value of 6. Only setAbscissaNum(25)
    // replaces it.
    times = new String[abscissaNum];
    startTime = System.currentTimeMillis();

    simpleDateFormat = (SimpleDateFormat) SimpleDateFormat.getInstance();
    simpleDateFormat.applyPattern("HH:mm");
    // The starting labels are one minute apart, beginning at construction time.
    for (int i = 0; i < times.length; i++) {
      times[i] = simpleDateFormat.format(startTime + 1000 * 60 * i);
    }
    textTop = timePaint.getTextSize();
    textBottom = timePaint.getTextSize();
    // The left gap is the width of the text "18.0v" until setLeftSpace replaces it.
    leftSpace = timePaint.measureText("18.0v");
    margin = ScreenUtils.dp2px(context, 3);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    measuredHeight = measureDimension(defaultHeight, heightMeasureSpec);
    measuredWidth = measureDimension(defaultWidth, widthMeasureSpec);
    // For example, width 600, leftSpace 40, margin 10 and 6 labels give xStep = 550/5 = 110. With
    // 300 points, xScale = 550/300 ≈ 1.83 px per index.
    xStep = (measuredWidth - leftSpace - margin) / (times.length - 1);
    xScale = (measuredWidth - leftSpace - margin) / pointCount;

    // The listener only fires once both sizes are non-zero, so a caller can wait for it before
    // calling setDatas.
    if (measuredWidth != 0 && measuredHeight != 0) {
      if (curveListener != null) {
        curveListener.onMeasured();
      }
    }
  }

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

    drawTimeLabels(canvas);

    // The path stays empty until setDatas supplies points.
    if (!path.isEmpty()) {
      canvas.drawPath(path, curvePaint);
    }
    if (interactive && highlighted) {
      drawHighlight(canvas);
    }
  }

  private void drawHighlight(Canvas canvas) {
    if (!TextUtils.isEmpty(selectedTime)) {
      // Draws the highlight as a vertical line across the plot, offset by the same leftSpace +
      // margin as the curve.
      canvas.drawLine(selectedX + leftSpace + margin, margin + textTop, selectedX + leftSpace + margin, measuredHeight - textBottom - margin, highlightLinePaint);

      selectedPaint.setTextAlign(Paint.Align.CENTER);
      canvas.drawText(
          selectedTime,
          selectedX < selectedPaint.measureText(selectedTime) / 2.0f
              ? leftSpace + margin + selectedPaint.measureText(selectedTime) / 2.0f
              : measuredWidth - leftSpace - margin - selectedX < selectedPaint.measureText(selectedTime) / 2.0f
              ? measuredWidth - selectedPaint.measureText(selectedTime) / 2.0f
              : leftSpace + margin + selectedX,
          textTop,
          selectedPaint);

      selectedPaint.setTextAlign(Paint.Align.LEFT);
      canvas.drawText(
          String.valueOf(selectedVoltage) + "v",
          measuredWidth - leftSpace - margin - selectedX - 20.0f < selectedPaint.measureText(String.valueOf(selectedVoltage) + "v") ?
              leftSpace + margin + selectedX - 20.0f - selectedPaint.measureText(String.valueOf(selectedVoltage) + "v") :
              leftSpace + margin + selectedX + 20.0f,
          margin + textTop + (measuredHeight - textTop - textBottom - margin*2) / 2.0f ,
          selectedPaint);
    }
  }

  private void drawTimeLabels(Canvas canvas) {
    for (int i = 0; i < times.length; i++) {
      // The first label is left-aligned to the plot start and the last is right-aligned to the
      // plot end; the others are centred. This keeps the edge labels inside the view. Baselines
      // sit on the view's bottom edge, inside the reserved band.
      if (i == 0) {
        canvas.drawText(times[i], leftSpace + margin + i * xStep + timePaint.measureText(times[i]) / 2.0f, measuredHeight, timePaint);
      } else if (i == times.length - 1) {
        canvas.drawText(times[i], leftSpace + margin + i * xStep - timePaint.measureText(times[i]) / 2.0f, measuredHeight, timePaint);
      } else {
        canvas.drawText(times[i], leftSpace + margin + i * xStep, measuredHeight, timePaint);
      }
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (interactive) {
      // Points sit leftSpace + margin right of the view's left edge.
      float touchedX = event.getX() - leftSpace - margin;
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          // Consuming ACTION_DOWN is what makes the view receive the MOVE events that follow. A
          // plain tap selects nothing.
          return true;
        case MotionEvent.ACTION_MOVE:
          selectAt(touchedX);
          LogUtils.e("VoltCurve", "onTouchEvent: " + touchedX);
          return true;
      }
    }
    return super.onTouchEvent(event);
  }

  // Binary search for the point closest to the touched x position
  private void selectAt(float x) {
    if (this.voltPoints != null && this.voltPoints.size() > 0) {
      // Touches more than 10 px beyond the first or last sample are ignored, and the previous
      // selection is kept. This assumes the points are sorted by index.
      if (x > this.voltPoints.get(0).index*this.xScale - 10.0f && x < this.voltPoints.get(this.voltPoints.size() - 1).index*this.xScale + 10.0f) {
        highlighted = true;
        int i = 0;
        int j = this.voltPoints.size() - 1;
        while (j > i) {
          // The addition binds before >>>, so this is (i + j) >>> 1, the midpoint.
          int k = i + j >>> 1;
          if (x == this.voltPoints.get(k).index*this.xScale) {
            selectedX = this.voltPoints.get(k).index*this.xScale;
            selectedVoltage = this.voltPoints.get(k).voltage;

            selectedTime = simpleDateFormat.format(this.voltPoints.get(k).time);

            break;
          } else if (x < this.voltPoints.get(k).index*this.xScale) {
            // Clamped at 0 so that get(j) below never takes a negative index.
            j = Math.max(k - 1, 0);
          } else if (x > this.voltPoints.get(k).index*this.xScale) {
            i = k + 1;
          }
          // After each narrowing step, the nearer of the two bounds becomes the selection. When
          // the window closes, the last pair compared decides the result, unless an exact hit
          // broke out earlier.
          if (Math.abs(x - this.voltPoints.get(i).index *this.xScale) > Math.abs(this.voltPoints.get(j).index *this.xScale - x)) {
            selectedX = this.voltPoints.get(j).index*this.xScale;
            selectedVoltage = this.voltPoints.get(j).voltage;
            selectedTime = simpleDateFormat.format(this.voltPoints.get(j).time);

          } else {
            selectedX = this.voltPoints.get(i).index *this.xScale;
            selectedVoltage = this.voltPoints.get(i).voltage;
            selectedTime = simpleDateFormat.format(this.voltPoints.get(i).time);

          }
        }
        postInvalidate();
      }
    }
  }

  public long getStartTime() {
    return startTime;
  }

  public void setDatas(List<VoltPoint> voltPoints,long startTime,long intervalTime) {
    this.voltPoints = voltPoints;

    path.reset();
    if (voltPoints != null) {
      for (int i = 0; i < voltPoints.size(); i++) {
        if (i == 0) {
          // The path is built once in screen coordinates from the current xScale and height. Later
          // size changes do not move it until setDatas is called again.
          path.moveTo(voltPoints.get(i).index*xScale + leftSpace + margin, voltageToY(voltPoints.get(i).voltage));
        } else {
          path.lineTo(voltPoints.get(i).index*xScale + leftSpace + margin, voltageToY(voltPoints.get(i).voltage));
        }
      }
    }
    // Only a positive startTime relabels the axis, spacing the labels intervalTime ms apart;
    // otherwise the old labels stay. The labels are written into the existing array, so their
    // count is unchanged.
    if(startTime>0){
      SimpleDateFormat simpleDateFormat = (SimpleDateFormat) SimpleDateFormat.getInstance();
      simpleDateFormat.applyPattern("HH:mm");
      for (int i = 0; i < times.length; i++) {
        times[i] = simpleDateFormat.format(startTime + intervalTime * i);
      }
      this.startTime=startTime;
    }


    // New data clears any previous selection.
    highlighted = false;
    postInvalidate();
  }

  private float voltageToY(float voltage) {
    float y = 0f;
    // Each band between the rows 9, 11, 12, 13 and 15 volts takes a quarter of the plot height,
    // with y measured up from the plot bottom. For example, 10 V sits (¼ × 1/2) = ⅛ of the height
    // up, 12.5 V sits 2.5/4, and 14 V sits 3.5/4. Values below 9 V clamp to the bottom row and
    // values of 15 V or more clamp to the top row.
    if (voltage < 9.0f) {
      y = measuredHeight - textBottom - margin;
    } else if (voltage < 11.0f) {
      y = measuredHeight - textBottom - margin - (measuredHeight - textTop - textBottom - margin*2) / 4.0f * (voltage - 9) / 2;
    } else if (voltage < 12.0f) {
      y = measuredHeight - textBottom - margin - (measuredHeight - textTop - textBottom - margin*2) / 4.0f * (voltage - 11 + 1);
    } else if (voltage < 13.0f) {
      y = measuredHeight - textBottom - margin - (measuredHeight - textTop - textBottom - margin*2) / 4.0f * (voltage - 12 + 2);
    } else if (voltage < 15.0f) {
      y = measuredHeight - textBottom - margin - (measuredHeight - textTop - textBottom - margin*2) / 4.0f * (3 + (voltage - 13) / 2);
    } else {
      y = textTop + margin;
    }

    return y;
  }

  public void setStartTime(long startTime) {
    this.startTime = startTime;
    for (int i = 0; i < times.length; i++) {
      // Labels restart one minute apart from the new start time, unlike setDatas, which uses the
      // caller's interval.
      times[i] = simpleDateFormat.format(this.startTime + 1000 * 60 * i);
    }
    postInvalidate();
  }

  public void setLeftSpace(float leftSpace) {
    // xStep and xScale depend on this value but are recomputed only in onMeasure.
    this.leftSpace = leftSpace;
    postInvalidate();
  }

  public void setPointCount(int pointCount) {
    // xScale is derived from this count only in onMeasure.
    this.pointCount = pointCount;
    postInvalidate();
  }

  public void setAbscissaNum(int abscissaNum) {
    this.abscissaNum = abscissaNum;

    // Only 25 changes behaviour: it turns on touch selection, switches the curve to the history
    // colour, and labels the axis with the numbers 0 to 24. Any other value only stores the field.
    if (abscissaNum == 25) {
      interactive = true;
      this.times = new String[abscissaNum];

      curvePaint.setColor(getContext().getResources().getColor(R.color.history_curve_color));

      for (int i = 0; i < abscissaNum; i++) {
        this.times[i] = String.valueOf(i);
      }
    }
    postInvalidate();
  }

  public void setVoltCurveListener(VoltCurveListener voltCurveListener) {
    this.curveListener = voltCurveListener;
  }

  public interface VoltCurveListener {
    void onMeasured();
  }
}
