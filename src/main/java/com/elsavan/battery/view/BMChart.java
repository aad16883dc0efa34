/*
 * Draws a voltage-over-time line chart with seven time labels (0s to 6s) across, seven voltage
 * labels (0.0v to 18.0v) up the side, and the stored points joined by a smooth curve.
 * onSizeChanged derives the plot size and fill gradient. onDraw paints the vertical grid and time
 * labels, then the horizontal grid and voltage labels, then the curve on top. setLineData,
 * clearLineData and the path building that reads the points all hold the view's lock, so the list
 * cannot change mid-draw. Each point's x is in seconds and y in volts, mapped to pixels by
 * mapTimeToX and mapValueToY.
 */
package com.elsavan.battery.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.elsavan.battery.R;
import com.elsavan.battery.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class BMChart extends View {


    public static final float DEFAULT_MIN_SCALE = 1.0f;

    public static final float DEFAULT_MID_SCALE = 1.75f;

    public static final float DEFAULT_MAX_SCALE = 3.0f;

    public static final int DEFAULT_ZOOM_DURATION = 200;




    private Paint gridPaint;
    private Paint textPaint;
    private Paint fillPaint;
    private Paint linePaint;
    private int textColor;
    private int gridColor;
    private float textSize;
    private float gridStrokeWidth;
    private float lineStrokeWidth;
    private Context context;
    /**
     * leftSpace is the width of the widest y label; topSpace and bottomSpace equal the text size
     * so labels fit above and below the plot.
     */
    private float leftSpace, topSpace, bottomSpace;
    private float horizontalPadding, verticalPadding;
    private String[] xLabels;
    private String[] yLabels;
    private float chartHeight;
    private float chartWidth;
    private RectF chartRect;
    private List<PointF> linePoints ;
    private Path linePath = new Path();
    private Path fillPath = new Path();

    public BMChart(Context context) {
       this(context,null);
    }

    public BMChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BMChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        linePoints = new ArrayList<>();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BMChart);
        gridColor = Color.parseColor("#66AFAFB0");
        textColor = Color.parseColor("#556A73");
        gridStrokeWidth = 1f;
        lineStrokeWidth = 2f;
        textSize = ScreenUtils.dp2px(context, 10);
        a.recycle();
        initPaints(context);
    }

    private void initPaints(Context context) {
        this.context = context;
        this.xLabels = new String[]{"0s", "1s","2s", "3s", "4s","5s", "6s"};
        this.yLabels = new String[]{"0.0v", "3.0v", "6.0v", "9.0v", "12.0v", "15.0v","18.0v"};
        this.gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.gridPaint.setStyle(Paint.Style.STROKE);
        this.gridPaint.setColor(gridColor);
        this.gridPaint.setStrokeWidth(gridStrokeWidth);
        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint.setTextSize(textSize);
        this.textPaint.setColor(textColor);
        this.linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.linePaint.setStrokeWidth(lineStrokeWidth);
        this.linePaint.setColor(context.getResources().getColor(R.color.bt_line_color));
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Must run after the labels and textPaint are set up, because it measures a label with
        // that paint.
        this.leftSpace = getLeftSpace();
        this.topSpace = this.bottomSpace = this.textPaint.getTextSize();
        this.horizontalPadding = this.verticalPadding = ScreenUtils.dp2px(context,5);
    }

    private void setGradientColors(int[] gradientColors) {
        if (gradientColors != null && gradientColors.length > 1) {
            float[] ps = new float[gradientColors.length];
            float p = 0;
            // With more than two colors, the stops are spaced i/n and the last is forced to 1, so
            // six colors give 0, 1/6, 2/6, 3/6, 4/6, 1. The gradient runs from the bottom of
            // chartRect to its top, so chartRect must be set before this is called.
            float pd = 1f / gradientColors.length;
            if (gradientColors.length > 2) {
                for (int i = 0; i < gradientColors.length; i++) {
                    if (i == gradientColors.length - 1) {
                        ps[i] = 1;
                    } else {
                        ps[i] = p;
                    }
                    p = p + pd;
                }
            } else {
                ps[0] = 0f;
                ps[1] = 1;
            }
            this.fillPaint.setShader(new LinearGradient(
                    this.chartRect.left, this.chartRect.bottom, this.chartRect.left, this.chartRect.top,
                    gradientColors, ps, Shader.TileMode.CLAMP));
        } else if (this.fillPaint.getShader() != null) {
            this.fillPaint.setShader(null);
        }
    }


    public synchronized void setLineData(List<PointF> datas) {
        // Appends to the existing points. Call clearLineData first to replace them. postInvalidate
        // and the lock shared with drawing let this be called from a non-UI thread.
        linePoints.addAll(datas);
        postInvalidate();
    }


    /**
     * Returns the number of stored points.
     */
    public int getLineCount() {
        return linePoints.size();
    }

    private float getLeftSpace() {
        if (this.xLabels == null || this.xLabels.length == 0) {
            return 0;
        }
        float len = 0;
        int index = 0;
        // Picks the label with the most characters, keeping the first on ties, and returns its
        // pixel width in textPaint.
        for (int i = 0; i < this.yLabels.length; i++) {
            if (this.yLabels[i].length() > len) {
                len = this.yLabels[i].length();
                index = i;
            }
        }
        return this.textPaint.measureText(this.yLabels[index]);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both sizes exclude the view padding; the drawing and mapping methods measure from these.
        chartHeight = h - getPaddingTop() - getPaddingBottom();
        chartWidth = w - getPaddingLeft() - getPaddingRight();
        chartRect = new RectF(this.leftSpace + this.horizontalPadding + getPaddingLeft(), this.topSpace + getPaddingTop(), chartWidth + getPaddingLeft(),
                chartHeight - this.verticalPadding - this.bottomSpace + getPaddingTop());
        setGradientColors(new int[]{context.getResources().getColor(R.color.bt_curve_bg1), context.getResources().getColor(R.color.bt_curve_bg2), context.getResources().getColor(R.color.bt_curve_bg3),  context.getResources().getColor(R.color.bt_curve_bg4),
                context.getResources().getColor(R.color.bt_curve_bg5), context.getResources().getColor(R.color.bt_curve_bg6)});
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawXAxis(canvas);
        drawYAxis(canvas);
        // Drawn last so the curve sits over the grid.
        drawCurve(canvas);
    }


    private void drawCurve(Canvas canvas) {
        linePath.reset();
        buildCurvePath(linePath);
        canvas.drawPath(linePath, linePaint);
    }

    private synchronized void buildCurvePath(Path path) {
        path.reset();
        // Each segment is a cubic with control points at the x midpoint, the first at p1's height
        // and the second at p2's. The curve therefore leaves and enters each point flat and never
        // overshoots between two points. With fewer than two points the path stays empty and
        // nothing is drawn.
        for(int i=0;i<linePoints.size()-1;i++){
            PointF p1 = linePoints.get(i);
            PointF p2=linePoints.get(i+1);
            if (path.isEmpty()) {
                path.moveTo(mapTimeToX(p1.x),mapValueToY(p1.y));
            }
            path.cubicTo(mapTimeToX((p1.x+p2.x)/2), mapValueToY(p1.y),
                    mapTimeToX((p1.x+p2.x)/2), mapValueToY(p2.y),
                    mapTimeToX(p2.x),mapValueToY(p2.y));
        }
    }


    private float mapValueToY(float value){
        // The plot height spans six 3-volt steps. For example, chartHeight 300, topSpace and
        // bottomSpace 30 and verticalPadding 15 give a plot 225 tall, 37.5 per step and a baseline
        // at 255. Then 9 volts maps to 255 - 112.5 = 142.5, and 18 volts maps to 30, which equals
        // topSpace.
        float realHeight = this.chartHeight - this.topSpace - this.bottomSpace - this.verticalPadding;
        float itemHeight = realHeight / (yLabels.length-1);
        if (value<=0){
            return this.chartHeight-this.verticalPadding-this.bottomSpace;
        }else if (value<=18){
            return (this.chartHeight - this.verticalPadding - this.bottomSpace-itemHeight*(value/3));
        }
        return this.topSpace;
    }

    private float mapTimeToX(float value){
        // The width spans six one-second steps. For example, chartWidth 650, leftSpace 40 and
        // horizontalPadding 10 give 100 per second, so 2.5 s maps to 250 + 50 = 300 and 6 s maps
        // to 650, the right edge.
        float realWidth = this.chartWidth-this.leftSpace-this.horizontalPadding;
        float itemWidth = realWidth / (xLabels.length-1);
        if (value<=0){
            return this.leftSpace+this.horizontalPadding;
        }else if (value>6){
            return this.chartWidth;
        }
        return itemWidth*(value)+(this.leftSpace+this.horizontalPadding);
    }

    private void drawYAxis(Canvas canvas) {
        float itemHeight = (this.chartHeight - this.topSpace - this.bottomSpace - this.verticalPadding) / (this.yLabels.length - 1);
        for (int i = 0; i < this.yLabels.length; i++) {
            if (i == 0) {
                // textPaint centers text, so labels are centered at leftSpace/2. The first label's
                // baseline sits on the bottom grid line; the others drop half a text height so
                // they read roughly centered on their line.
                canvas.drawText(
                        this.yLabels[i],
                        this.leftSpace / 2,
                        this.chartHeight - this.bottomSpace - this.verticalPadding - itemHeight * i, this.textPaint);
            } else {
                canvas.drawText(
                        this.yLabels[i],
                        this.leftSpace / 2,
                        this.chartHeight - this.bottomSpace / 2 - this.verticalPadding - itemHeight * i, this.textPaint);
            }
            // Horizontal lines run from the plot's left edge to chartWidth, at the heights
            // mapValueToY gives for 0, 3, ... 18 volts.
            canvas.drawLine(this.leftSpace + this.horizontalPadding, this.chartHeight - this.bottomSpace - this.verticalPadding - itemHeight * i,
                    this.chartWidth, this.chartHeight - this.bottomSpace - this.verticalPadding - itemHeight * i, this.gridPaint);
        }
    }

    private void drawXAxis(Canvas canvas) {
        float itemWidth = (this.chartWidth - this.leftSpace - this.horizontalPadding) / (this.xLabels.length - 1);
        for (int i = 0; i < this.xLabels.length; i++) {
            if (i == 0) {
                // Baselines sit at chartHeight, inside the bottomSpace strip. The first label
                // moves right and the last moves left by half its width, so the centered text
                // stays within the plot's width.
                canvas.drawText(this.xLabels[i], this.horizontalPadding + this.leftSpace + itemWidth * i + this.textPaint.measureText(this.xLabels[i]) / 2, this.chartHeight, this.textPaint);
            } else if (i == this.xLabels.length - 1) {
                canvas.drawText(this.xLabels[i], this.horizontalPadding + this.leftSpace + itemWidth * i - this.textPaint.measureText(this.xLabels[i]) / 2, this.chartHeight, this.textPaint);
            } else {
                canvas.drawText(this.xLabels[i], this.horizontalPadding + this.leftSpace + itemWidth * i, this.chartHeight, this.textPaint);
            }
            // Vertical lines run from topSpace down to the baseline, at the x positions mapTimeToX
            // gives for whole seconds.
            canvas.drawLine(this.horizontalPadding + this.leftSpace + itemWidth * i, this.topSpace, this.horizontalPadding + this.leftSpace + itemWidth * i, this.chartHeight - this.bottomSpace - this.verticalPadding, this.gridPaint);
        }
    }

    /**
     * Does not request a redraw; the change shows on the next draw.
     */
    public synchronized void clearLineData() {
        linePoints.clear();
    }

}
