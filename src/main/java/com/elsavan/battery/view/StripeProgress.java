/*
 * Draws a horizontal progress bar as one custom view, from top to bottom: a formatted value label,
 * a downward-pointing triangular cursor, a rounded track with a vertical gradient, a gradient fill
 * clipped to the track with slanted stripes clipped to the fill, and an optional strip with two
 * tick marks and a label. The current Type level picks which of three colour sets the text, cursor
 * and fill use. onMeasure sets the text height, spacing and cursor tip height that every draw
 * method reads, so measuring must come before drawing. A progress change either jumps to the new
 * value or steps upward through a Handler loop that redraws on each tick.
 */
package com.elsavan.battery.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.elsavan.battery.R;

/**
 * 自定义横向进度条
 */

public class StripeProgress extends View implements Handler.Callback {

    public static final int DEFAULT_ZOOM_DURATION = 200;
    public static final float DEFAULT_MIN_SCALE = 1.0f;
    public static final float DEFAULT_MID_SCALE = 1.75f;
    public static final float DEFAULT_MAX_SCALE = 3.0f;

    private Paint backgroundPaint;
    private Paint borderPaint;
    private Paint progressPaint;

    private Paint stripePaint;
    private Paint textPaint;
    private Paint cursorPaint;

    private Paint standardAreaPaint;
    /**
     * Height of the value text row. onMeasure sets it to the width of "M" at the current text
     * size, which approximates the text height.
     */
    private float textHeight;
    /**
     * Height of the equilateral cursor triangle, sin 60° times cursorWidth, set in onMeasure.
     */
    private float cursorTipHeight;
    /**
     * Vertical gap of 3dp, set in onMeasure. One gap sits between the text and the cursor base,
     * and another between the cursor tip and the track.
     */
    private float spacing;

    //进度条圆角
    private int cornerRadius;
    //进度边框宽度
    private int progressBorderWidth;
    //进度边框-正常状态颜色
    private int progressBorderNormalColor;
    //进度边框-警戒状态颜色
    private int progressBorderWarningColor;
    //进度边框-严重状态颜色
    private int progressBorderSeriousColor;

    //进度条高度
    private int progressBarHeight;
    //进度条背景渐变颜色-上
    private int progressBgColorUp;
    //进度条背景渐变颜色-下
    private int progressBgColorDown;

    //进度条颜色-正常状态
    private int[] progressNormalColors;
    //进度条颜色-警戒状态
    private int[] progressWarningColors;
    //进度条颜色-严重状态
    private int[] progressSeriousColors;
    //颜色分割线间隔-斜线(间距宽，条纹宽)
    private int[] colorDivOffset;

    //进度数值文字颜色-正常状态
    private int textNormalColor;
    //进度数值文字颜色-警戒状态
    private int textWarningColor;
    //进度数值文字颜色-严重状态
    private int textSeriousColor;

    //单位字符串格式化
    private String unitStrFormat;

    //显示的数值
    private float showValue;
    //进度条当前进度
    private int progress;
    //绘制的进度
    private int animProgress;

    //游标宽度
    private int cursorWidth;
    //游标颜色-正常状态
    private int cursorNormalColor;
    //游标颜色-警戒状态
    private int cursorWarningColor;
    //游标颜色-严重状态
    private int cursorSeriousColor;

    //进度状态
    private Type level;

    //标准区域
    //标准区高度
    private int standardAreaHeight;
    //标准区颜色
    private int standardAreaColor;
    /**
     * Label centred between the two tick marks. A null from XML or from a setter keeps the
     * previous text.
     */
    private String standardAreaText;
    private int standardAreaTextSize;
    /**
     * Tick positions as percentages of the same track the cursor moves along. They are not
     * clamped, so values outside 0..100 put the ticks outside the bar.
     */
    private int standardAreaStart;
    private int standardAreaEnd;

    public StripeProgress(Context context) {
        super(context);
        init(null);
    }

    public StripeProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(attrs);
    }

    public StripeProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(attrs);
    }

    /**
     * Sets pixel defaults from dp and sp values, overrides them with XML attributes when present,
     * then builds the paints. The setters run with needRender false, so nothing redraws during
     * construction.
     */
    private void init(AttributeSet attrs) {
        // Renders the whole view in software. drawProgress relies on clipPath with
        // Region.Op.INTERSECT.
        this.setLayerType(LAYER_TYPE_SOFTWARE, null);
        //初始化全局属性默认值
        cornerRadius = dpToPx(12f);
        progressBorderWidth = dpToPx(1f);
        progressBorderNormalColor = Color.BLACK;
        progressBorderWarningColor = 0xFFFF6D00;
        progressBorderSeriousColor = 0xFFFF001F;

        progressBarHeight = dpToPx(22f);
        progressBgColorUp = 0xFF251B18;
        progressBgColorDown = 0xFF494848;
        progressNormalColors = new int[]{0xFF39B14A, 0xFF71CC3F, 0x33FFFFFF, 0xFF39E24A};
        progressWarningColors = new int[]{0xFFEC6300, 0xFFFBB03B, 0x33FFFFFF, 0xFFF7931E};
        progressSeriousColors = new int[]{0xFFFF0000, 0xFFFF0000, 0x33FFFFFF, 0xFFE94C41};
        colorDivOffset = new int[]{dpToPx(12f), dpToPx(8f)};

        int textSize = spToPx(12f);
        textNormalColor = 0xFF8FFF66;
        textWarningColor = 0xFFFF6C00;
        textSeriousColor = 0xFFFF4949;
        unitStrFormat = "%.2fv";
        cursorWidth = dpToPx(12f);
        cursorNormalColor = 0xFF8FFF66;
        cursorWarningColor = 0xFFFF6C00;
        cursorSeriousColor = 0xFFFF4949;

        level = Type.NORMAL;

        standardAreaHeight = dpToPx(16f);
        standardAreaColor = Color.WHITE;
        standardAreaText ="xxxxx";
        standardAreaTextSize = spToPx(12f);
        // By default the standard strip spans 60% to 80% of the track.
        standardAreaStart = 60;
        standardAreaEnd = 80;

        //读取XML属性
        if (attrs != null) {
            // Attributes are read by hard-coded index into the R.styleable.StripeProgress array,
            // so each number must match that array's order.
            TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.StripeProgress);
            //STATE
            int curProgress = arr.getInteger(7, 0);
            // setProgress(int, false) clamps to 0..100 and copies the value into animProgress, so
            // the view starts at the XML value without animating.
            setProgress(curProgress, false);
            float showValue = arr.getFloat(28, this.showValue);
            setShowValue(showValue, false);
            // 0, 1 and 2 map to NORMAL, WARNING and SERIOUS; any other value falls back to NORMAL.
            int level = arr.getInt(27, 0);
            setLevel(level);

            //PROGRESS CONFIG
            int cornerRadius = arr.getDimensionPixelSize(2, this.cornerRadius);
            setCornerRadius(cornerRadius,false);
            int borderWidth = arr.getDimensionPixelSize(14, this.progressBorderWidth);
            setProgressBorderWidth(borderWidth, false);
            int borderNormalColor = arr.getColor(11, this.progressBorderNormalColor);
            setProgressBorderNormalColor(borderNormalColor, false);
            int borderWarningColor = arr.getColor(13, this.progressBorderWarningColor);
            setProgressBorderWarningColor(borderWarningColor, false);
            int borderSeriousColor = arr.getColor(12, this.progressBorderSeriousColor);
            setProgressBorderSeriousColor(borderSeriousColor, false);
            int barHeight = arr.getDimensionPixelSize(8, this.progressBarHeight);
            setProgressBarHeight(barHeight, false);
            int bgColorUp = arr.getColor(10, this.progressBgColorUp);
            setProgressBgColorUp(bgColorUp, false);
            int bgColorDown = arr.getColor(9, this.progressBgColorDown);
            setProgressBgColorDown(bgColorDown, false);

            // Each colour set is rebuilt from four attributes with the current defaults as
            // fallbacks, so the array always has the length 4 that the setter demands.
            int progressNormalColor1 = arr.getColor(15, this.progressNormalColors[0]);
            int progressNormalColor2 = arr.getColor(16, this.progressNormalColors[1]);
            int progressNormalColor3 = arr.getColor(17, this.progressNormalColors[2]);
            int progressNormalColor4 = arr.getColor(18, this.progressNormalColors[3]);
            setProgressNormalColors(new int[]{progressNormalColor1,progressNormalColor2,progressNormalColor3,progressNormalColor4},false);

            int progressWarningColor1 = arr.getColor(23, this.progressWarningColors[0]);
            int progressWarningColor2 = arr.getColor(24, this.progressWarningColors[1]);
            int progressWarningColor3 = arr.getColor(25, this.progressWarningColors[2]);
            int progressWarningColor4 = arr.getColor(26, this.progressWarningColors[3]);
            setProgressWarningColors(new int[]{progressWarningColor1,progressWarningColor2,progressWarningColor3,progressWarningColor4},false);

            int progressSeriousColor1 = arr.getColor(19, this.progressSeriousColors[0]);
            int progressSeriousColor2 = arr.getColor(20, this.progressSeriousColors[1]);
            int progressSeriousColor3 = arr.getColor(21, this.progressSeriousColors[2]);
            int progressSeriousColor4 = arr.getColor(22, this.progressSeriousColors[3]);
            setProgressSeriousColors(new int[]{progressSeriousColor1,progressSeriousColor2,progressSeriousColor3,progressSeriousColor4},false);

            // Entry 0 of the pair is the gap between stripes and entry 1 is the stripe width, in
            // the order drawProgress alternates them.
            int colorDivOffset0 = arr.getDimensionPixelSize(0, this.colorDivOffset[0]);
            int colorDivOffset1 = arr.getDimensionPixelSize(1, this.colorDivOffset[1]);
            setColorDivOffset(new int[]{colorDivOffset0,colorDivOffset1},false);

            //TEXT CONFIG

            textSize = arr.getDimensionPixelSize(37, textSize);

            int textNormalColor = arr.getColor(35, this.textNormalColor);
            setTextNormalColor(textNormalColor,false);
            int textWarningColor = arr.getColor(38, this.textWarningColor);
            setTextWarningColor(textWarningColor,false);
            int textSeriousColor = arr.getColor(36, this.textSeriousColor);
            setTextSeriousColor(textSeriousColor,false);
            // A missing attribute gives null, which setUnitStrFormat ignores, keeping "%.2fv".
            String unitStr = arr.getString(39);
            setUnitStrFormat(unitStr,false);
            //CURSOR CONFIG
            int cursorWidth = arr.getDimensionPixelSize(6, this.cursorWidth);
            setCursorWidth(cursorWidth,false);
            int cursorNormalColor = arr.getColor(3, this.cursorNormalColor);
            setCursorNormalColor(cursorNormalColor,false);
            int cursorWarningColor = arr.getColor(5, this.cursorWarningColor);
            setCursorWarningColor(cursorWarningColor,false);
            int cursorSeriousColor = arr.getColor(4, this.cursorSeriousColor);
            setCursorSeriousColor(cursorSeriousColor,false);

            //STANDARD AREA
            int standardAreaHeight = arr.getDimensionPixelSize(31, this.standardAreaHeight);
            setStandardAreaHeight(standardAreaHeight,false);
            int standardAreaColor = arr.getColor(29, this.standardAreaColor);
            setStandardAreaColor(standardAreaColor,false);
            String standardAreaText = arr.getString(33);
            setStandardAreaText(standardAreaText,false);
            int standardAreaTextSize = arr.getDimensionPixelSize(34, this.standardAreaTextSize);
            setStandardAreaTextSize(standardAreaTextSize,false);

            int standardAreaStart = arr.getInteger(32, this.standardAreaStart);
            setStandardAreaStart(standardAreaStart,false);
            int standardAreaEnd = arr.getInteger(30, this.standardAreaEnd);
            setStandardAreaEnd(standardAreaEnd,false);

            // Returns the TypedArray to the framework, so it must not be read after this point.
            arr.recycle();
        }


        //初始化画笔
        backgroundPaint = new Paint();
        // Paints are built after the attributes are read, so textSize already holds the XML value.
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.FILL);

        stripePaint = new Paint();
        stripePaint.setAntiAlias(true);
        stripePaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);

        cursorPaint = new Paint();
        cursorPaint.setAntiAlias(true);

        //标准区画笔
        standardAreaPaint = new Paint();
        standardAreaPaint.setAntiAlias(true);

        // This stroke width applies to the tick lines in drawStandardArea. The label drawn with
        // the same paint uses the default fill style.
        standardAreaPaint.setStrokeWidth(2.f);
    }

    /**
     * Lays out four rows plus paddings: text, cursor, track and standard strip. Under wrap-content
     * the view's height is derived from the rows; under an exact height the track takes whatever
     * space is left.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super sets a measured size first, and only the AT_MOST/UNSPECIFIED branch replaces it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width comes straight from the spec in every mode, so a wrap_content width still fills
        // the space offered.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        float height = MeasureSpec.getSize(heightMeasureSpec);
        spacing = dpToPx(3f);
        textHeight = textPaint.measureText("M");

        // Height of an equilateral triangle is sin 60° times its side. For example, a 24px cursor
        // gives a tip height of about 20.8px.
        float sin60 = (float)Math.sin(Math.PI / 180 * 60);
        cursorTipHeight = sin60 * cursorWidth;

        // Wrap-content height is the sum of all rows. With zero padding, textHeight 18, spacing 6,
        // tip 20.8, bar 44 and strip 32, the sum is 126.8, truncated to 126.
        if(hMode == MeasureSpec.AT_MOST || hMode == MeasureSpec.UNSPECIFIED){
            height = getPaddingTop() + getPaddingBottom() + textHeight + spacing + cursorTipHeight + spacing + progressBarHeight + standardAreaHeight;
            setMeasuredDimension(width, (int) height);
        }else if(hMode == MeasureSpec.EXACTLY){
            height = height - getPaddingTop() - getPaddingBottom() - textHeight - spacing - cursorTipHeight - spacing;
            progressBarHeight = (int) (height - standardAreaHeight);
        }
    }

    /**
     * One animation tick. It moves animProgress 3 points toward progress, clamped at the target,
     * and schedules the next tick 25ms later; once caught up it only redraws. For example, going
     * from 0 to 10 the ticks give 3, 6, 9, 10, then a final redraw.
     */
    private void advanceAnimation() {
        // Dropping any queued tick keeps a single chain running when setProgress restarts the
        // animation.
        this.handler.removeMessages(1);

        if(this.animProgress < this.progress){
            this.animProgress += 3;
            if(this.animProgress > this.progress){
                this.animProgress = this.progress;
            }
            // No redraw happens here; handleMessage invalidates after each tick it delivers, so
            // the first step started by setProgress appears 25ms later.
            this.handler.sendEmptyMessageDelayed(1, 25);
            return;
        }

        invalidate();
    }
    /**
     * Built during construction with this view as its callback. It posts to the looper of the
     * constructing thread.
     */
    private Handler handler = new Handler(this);

    @Override
    public boolean handleMessage(Message msg) {
        // What code 1 is the only message this view posts.
        if (msg.what == 1) {
            advanceAnimation();
            invalidate();
        }
        // Returning false lets the Handler's own handleMessage run too, and a plain Handler leaves
        // that method empty.
        return false;
    }

    /**
     * Draws the rows from top to bottom. The track must come before the fill and stripes that
     * drawProgress paints over it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawValueText(canvas);
        drawCursor(canvas);
        drawBackground(canvas);
        drawProgress(canvas);
        drawStandardArea(canvas);
    }

    /**
     * 绘制背景
     */
    private void drawBackground(Canvas canvas){
        // Rebuilt on each draw, so a size change or a colour setter shows at once.
        backgroundPaint.setShader(createGradient(progressBgColorUp, progressBgColorDown));
        Path backgroundPath = getBackgroundPath();
        canvas.drawPath(backgroundPath, backgroundPaint);
    }

    /**
     * 绘制显示的数值
     */
    private void drawValueText(Canvas canvas){
        // The text colour follows the current level.
        int textColor = getTextColor();
        textPaint.setColor(textColor);

        String valueStr;
        try {
            // Formats showValue with the pattern; for example, "%.2fv" with 3.7 gives "3.70v".
            // String.format uses the default locale, so the decimal separator may be a comma. A
            // pattern that String.format rejects is shown as raw text.
            valueStr = String.format(unitStrFormat, showValue);
        }catch (Exception e){
            valueStr = unitStrFormat;
        }
        float textWidth = textPaint.measureText(valueStr);

        // Cursor centre is half a cursor width from the left padding, plus the percentage of the
        // track. The track is the width minus both paddings and one cursor width, so at 0 and 100
        // the cursor stays over the bar's ends. Example: width 400, no padding, cursor 24 gives a
        // track of 376, and 50% puts the centre at 12 + 188 = 200.
        float preWidth = cursorWidth / 2f + (getWidth() - getPaddingStart() - getPaddingEnd() - cursorWidth) * (animProgress / 100f);
        float startX = getPaddingStart() + preWidth - textWidth/2f;
        // Baseline at the bottom of the text row.
        float startY = getPaddingTop() + textHeight;

        // Written as !(x >= 0) so that a NaN position is also pulled to 0.
        if(!(startX >= 0)){
            startX = 0;
        }
        //校正左右位置
        if(startX + textWidth > getWidth()){
            // This right-edge correction runs after the left one, so text wider than the view
            // starts at a negative x.
            startX = getWidth() - textWidth;
        }
        //绘制值文字
        canvas.drawText(valueStr, startX,startY,textPaint);
    }

    /**
     * 绘制游标
     */
    private void drawCursor(Canvas canvas){
        int cursorColor = getCursorColor();
        cursorPaint.setColor(cursorColor);

        float preWidth = cursorWidth / 2f + (getWidth() - getPaddingStart() - getPaddingEnd() - cursorWidth) * (animProgress / 100f);
        float startX = getPaddingStart() + preWidth;
        // Tip y is the text row plus the triangle height and one spacing. The base therefore sits
        // one spacing under the text, and the tip one spacing above the track.
        float startY = getPaddingTop() + textHeight + cursorTipHeight + spacing;

        Path p = new Path();
        // Apex first at the bottom, then the two base corners half a width to either side, so the
        // triangle points down at the bar.
        p.moveTo(startX, startY);
        p.lineTo(startX - cursorWidth / 2f, startY - cursorTipHeight);
        p.lineTo(startX - cursorWidth / 2f + cursorWidth, startY - cursorTipHeight);
        p.close();
        canvas.drawPath(p, cursorPaint);
    }

    /**
     * 绘制主进度条
     */
    private void drawProgress(Canvas canvas){
        // Clamps the drawn value in place, so the field keeps the clamped number.
        if(animProgress > 100){
            animProgress = 100;
        }
        if(animProgress < 0){
            animProgress = 0;
        }

        // At 0 nothing is drawn over the track.
        if(animProgress > 0){
            int[] progressColors = getProgressColors();

            Path path = new Path();
            // The fill uses the same left edge, top and corner radius as getBackgroundPath, and is
            // cut at the animated share of the track.
            float progressLeftEdge = getPaddingStart() + cursorWidth/2;
            float progressTopEdge = getPaddingTop() + textHeight + cursorTipHeight + spacing * 2f;

            RectF rect = new RectF(progressLeftEdge, progressTopEdge, progressLeftEdge + (getWidth() - getPaddingStart() - getPaddingEnd() - cursorWidth) * (animProgress / 100f), getHeight() - getPaddingBottom() - standardAreaHeight);
            path.addRoundRect(rect,cornerRadius, cornerRadius, Path.Direction.CCW);

            //绘制斜线
            canvas.save();

            Path backgroundPath = getBackgroundPath();
            // The first clip keeps both the fill and the stripes inside the track's rounded
            // outline.
            canvas.clipPath(backgroundPath, Region.Op.INTERSECT);

            // Fill gradient runs from colour 0 to colour 1 of the current level's set.
            progressPaint.setShader(createGradient(progressColors[0],progressColors[1]));

            //绘制进度条
            canvas.drawPath(path, progressPaint);

            // The second clip narrows drawing to the fill itself, so stripes show only over the
            // filled part.
            canvas.clipPath(path, Region.Op.INTERSECT);

            //绘制条纹背景
            int offSize = progressBarHeight;
            int startX = (getPaddingStart() + offSize)*-1;
            int startY = (int)progressTopEdge;
            int endY = getHeight() - getPaddingBottom();

            Path sPath = new Path();
            stripePaint.setShader(createGradient(progressColors[2], progressColors[3]));
            // Even steps skip a gap of colorDivOffset[0]; odd steps draw a stripe
            // colorDivOffset[1] wide and move past it, until startX passes the right padding.
            // Example: gap 24, stripe 16, start -44 gives a gap to -20, a stripe from -20 to -4, a
            // gap to 20, a stripe from 20 to 36, a 40px period. The two entries must sum to more
            // than zero, or startX never advances and the loop never ends.
            for (int i = 0; startX <= getWidth() - getPaddingEnd(); i++) {
                if(i % 2 != 1){
                    startX += colorDivOffset[i % 2];
                    continue;
                }
                sPath.reset();
                sPath.set(createStripePath(startX, startY, endY, colorDivOffset[i % 2], offSize));
                //直接渲染线条
                canvas.drawPath(sPath, stripePaint);

                //间隔配置
                startX += colorDivOffset[i % 2];
            }
            // Restores both clips so the standard strip is not confined to the fill.
            canvas.restore();
        }
    }

    /**
     * 绘制标准区
     */
    private void drawStandardArea(Canvas canvas){
        // A height of zero or less hides the strip, its ticks and its label.
        if(standardAreaHeight > 0){
            standardAreaPaint.setColor(standardAreaColor);
            standardAreaPaint.setTextSize(standardAreaTextSize);
            // The width of "M" approximates the label height for vertical centring.
            float textWidth = standardAreaPaint.measureText("M");

            // Ticks use the cursor's track, so a percentage here lines up with the same progress
            // value. With a track of 376 and an offset of 12, 60% lands at 237.6 and 80% at 312.8.
            float totalLineWidth = getWidth() - getPaddingStart() - getPaddingEnd() - cursorWidth;
            float lineOffset = cursorWidth / 2f;
            float lineStartX = getPaddingStart() + lineOffset + totalLineWidth * (standardAreaStart / 100f);
            int startY = getHeight() - getPaddingBottom() - standardAreaHeight;
            // Ticks hang down from the track's bottom edge by a quarter of the strip's height.
            float endY = startY + standardAreaHeight/4f;
            canvas.drawLine(lineStartX, startY, lineStartX, endY, standardAreaPaint);
            float lineEndX = getPaddingStart() + lineOffset + totalLineWidth * (standardAreaEnd / 100f);
            canvas.drawLine(lineEndX, startY, lineEndX, endY, standardAreaPaint);

            float halfAreaWidth = (lineEndX - lineStartX)/2f;
            // The label is centred between the ticks: the midpoint, 275.2 in the example above,
            // minus half the label width. Its baseline sits at mid-strip plus half the "M" width.
            float textX = lineStartX + halfAreaWidth - standardAreaPaint.measureText(standardAreaText)/2f;
            float textY = startY + standardAreaHeight/2f + textWidth/2f;
            canvas.drawText(standardAreaText, textX, textY, standardAreaPaint);
        }
    }

    /**
     * 获取背景遮罩
     */
    private Path getBackgroundPath(){
        // Track outline shared by the background fill and the progress clip. It is inset half a
        // cursor width on each side and runs from two spacings below the cursor row down to the
        // top of the standard strip.
        Path backgroundPath = new Path();
        RectF rect = new RectF(getPaddingStart() + cursorWidth/2, getPaddingTop() + textHeight + cursorTipHeight + spacing * 2f
                , getWidth() - getPaddingEnd() - cursorWidth/2, getHeight() - getPaddingBottom() - standardAreaHeight);
        backgroundPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CCW);
        return backgroundPath;
    }

    /**
     * 创建条带
     */
    private Path createStripePath(int startX, int startY, int endY, int stripeWidth, int topDiff){
        // Builds a parallelogram with the bottom edge from startX to startX + stripeWidth at endY,
        // and the top edge shifted right at startY. The open contour is closed by the fill when
        // drawn.
        Path stripePath = new Path();
        stripePath.moveTo(startX, endY);
        stripePath.lineTo(startX + stripeWidth, endY);
        startX += stripeWidth;
        // The slant is topDiff times Math.atan of 38° in radians, about 0.585, truncated. For
        // example, topDiff 44 gives 25px, so the stripes lean right going up.
        startX += (int) (topDiff * Math.atan(38f * Math.PI / 180f));
        stripePath.lineTo(startX, startY);
        stripePath.lineTo(startX - stripeWidth, startY);
        return stripePath;
    }

    /**
     * 获取当前状态下的进度条颜色
     */
    private int[] getProgressColors(){
            // level must not be null: a switch on a null enum throws NullPointerException, and
            // setLevel(Type) stores null as given.
            switch (level){
                case NORMAL:
                    return progressNormalColors;
                case WARNING:
                    return progressWarningColors;
                case SERIOUS:
                    return progressSeriousColors;
            }
        // Java does not treat an enum switch as exhaustive, so this fallback return is needed to
        // compile.
        return progressNormalColors;
    }

    /**
     * 获取当前状态下的进度条边框颜色
     */
    private int getProgressBorderColor(){
        switch (level){
            case NORMAL:
                return progressBorderNormalColor;
            case WARNING:
                return progressBorderWarningColor;
            case SERIOUS:
                return progressBorderSeriousColor;
        }
        return progressBorderNormalColor;
    }

    /**
     * 获取当前状态下的文本颜色
     */
    private int getTextColor(){
        switch (level){
            case NORMAL:
                return textNormalColor;
            case WARNING:
                return textWarningColor;
            case SERIOUS:
                return textSeriousColor;
        }
        return textNormalColor;
    }

    /**
     * 获取当前状态下的游标颜色
     */
    private int getCursorColor(){
        switch (level){
            case NORMAL:
                return cursorNormalColor;
            case WARNING:
                return cursorWarningColor;
            case SERIOUS:
                return cursorSeriousColor;
        }
        return cursorNormalColor;
    }

    /**
     * Builds a vertical gradient from the track top down over progressBarHeight, shared by the
     * background, fill and stripes. REPEAT restarts the colours for any shape that reaches lower.
     */
    private Shader createGradient(final int startColor, final int endColor){
        float startX = cursorWidth/2f + getPaddingStart();
        float startY = getPaddingTop() + textHeight + cursorTipHeight + spacing * 2f;
        return new LinearGradient(startX, startY, startX, startY + progressBarHeight, startColor, endColor, Shader.TileMode.REPEAT);
    }

    /**
     * sp to px
     */
    private int spToPx(float spValue){
        // Rounds to the nearest pixel by adding 0.5 before truncation. For example, a scaled
        // density of 2.0 and 12sp give 24.
        return (int) (getResources().getDisplayMetrics().scaledDensity * spValue + 0.5f);
    }

    /**
     * dp to px
     */
    private int dpToPx(float dpValue){
        // For example, density 1.5 and 1dp give 1.5 + 0.5 = 2.
        return (int) (getResources().getDisplayMetrics().density * dpValue + 0.5f);
    }

    /**
     * 重设单位字符
     */
    public void setUnitStrFormat(String unitStrFormat, boolean needRender){
        // The pattern is only checked when drawn; drawValueText shows it raw if formatting fails.
        this.unitStrFormat = unitStrFormat == null ? this.unitStrFormat : unitStrFormat;
        if (needRender) {
            invalidate();
        }
    }

    public void setUnitStrFormat(String format) {
        setUnitStrFormat(format, true);
    }

    /**
     * Sets the target, the value and the level together. Here the flag chooses animation, not
     * whether to redraw: true restarts from 0 and steps up through advanceAnimation, while false
     * jumps to the value and still invalidates.
     */
    public void setProgress(int progress, float value, Type progressType, boolean needRender) {
        if (progress > 100) {
            progress = 100;
        } else if (progress < 0) {
            progress = 0;
        }

        this.progress = progress;
        this.showValue = value;
        this.level = progressType;
        if (needRender) {
            this.animProgress = 0;
            advanceAnimation();
        } else {
            this.animProgress = this.progress;
            invalidate();
        }
    }

    public void setProgress(int progress) {
        setProgress(progress, true);
    }

    /**
     * Jumps without animation, clamping 150 to 100 and -5 to 0, for example. A tick still queued
     * from an earlier animation finds animProgress equal to progress and only redraws.
     */
    public void setProgress(int progress, boolean needRender) {
        if (progress > 100) {
            progress = 100;
        } else if (progress < 0) {
            progress = 0;
        }

        this.progress = progress;
        this.animProgress = this.progress;
        if (needRender) {
            invalidate();
        }
    }

    public void setShowValue(float value) {
        setShowValue(value, true);
    }

    /**
     * Changes only the label; the bar and cursor stay where they are.
     */
    public void setShowValue(float value, boolean needRender) {
        this.showValue = value;
        if (needRender) {
            invalidate();
        }
    }

    /**
     * Maps the XML integer and is called only from init.
     */
    private void setLevel(int level) {
        switch (level){
            case 0:
                this.level = Type.NORMAL;
                break;
            case 1:
                this.level = Type.WARNING;
                break;
            case 2:
                this.level = Type.SERIOUS;
                break;
            default:
                this.level = Type.NORMAL;
                break;
        }
    }

    /**
     * Does not invalidate, so the new colours appear at the next redraw triggered elsewhere.
     */
    public void setLevel(Type level) {
        this.level = level;
    }

    public void setCornerRadius(int cornerRadius, boolean needRender){
        this.cornerRadius = cornerRadius;
        if(needRender){
            invalidate();
        }
    }

    public void setCornerRadius(int cornerRadius) {
        setCornerRadius(cornerRadius, true);
    }

    public void setProgressBorderWidth(int w, boolean needRender) {
        this.progressBorderWidth = w;
        if (needRender) {
            invalidate();
        }
    }

    public void setProgressBorderWidth(int w) {
        setProgressBorderWidth(w, true);
    }

    /**
     * Returns the target progress, not the animated value currently drawn.
     */
    public int getDrawProgress(){
        return this.progress;
    }

    /**
     * The end is not ordered against standardAreaStart. An end below the start swaps the ticks'
     * roles, and the label still centres between them.
     */
    public void setStandardAreaEnd(int standardAreaEnd, boolean needRender) {
        this.standardAreaEnd = standardAreaEnd;
        if (needRender){
            invalidate();
        }
    }

    public void setStandardAreaEnd(int standardAreaEnd) {
        setStandardAreaEnd(standardAreaEnd, true);
    }

    public void setStandardAreaStart(int standardAreaStart, boolean needRender) {
        this.standardAreaStart = standardAreaStart;
        if (needRender){
            invalidate();
        }
    }

    public void setStandardAreaStart(int standardAreaStart) {
        setStandardAreaStart(standardAreaStart, true);
    }

    public void setStandardAreaTextSize(int standardAreaTextSize, boolean needRender) {
        this.standardAreaTextSize = standardAreaTextSize;
        if (needRender){
            invalidate();
        }
    }

    public void setStandardAreaTextSize(int standardAreaTextSize) {
        setStandardAreaTextSize(standardAreaTextSize, true);
    }

    public void setStandardAreaText(String standardAreaText, boolean needRender) {
        this.standardAreaText = standardAreaText == null ? this.standardAreaText : standardAreaText;
        if (needRender){
            invalidate();
        }
    }

    public void setStandardAreaText(String standardAreaText) {
        setStandardAreaText(standardAreaText, true);
    }

    public void setStandardAreaColor(int standardAreaColor, boolean needRender) {
        this.standardAreaColor = standardAreaColor;
        if (needRender){
            invalidate();
        }
    }

    public void setStandardAreaColor(int standardAreaColor) {
        setStandardAreaColor(standardAreaColor, true);
    }

    /**
     * Only invalidates, so a wrap-content height computed in onMeasure keeps the old strip height
     * until the next layout.
     */
    public void setStandardAreaHeight(int standardAreaHeight, boolean needRender) {
        this.standardAreaHeight = standardAreaHeight;
        if (needRender){
            invalidate();
        }
    }

    public void setStandardAreaHeight(int standardAreaHeight) {
        setStandardAreaHeight(standardAreaHeight, true);
    }

    public void setCursorSeriousColor(int cursorSeriousColor, boolean needRender) {
        this.cursorSeriousColor = cursorSeriousColor;
        if(needRender){
            invalidate();
        }
    }

    public void setCursorSeriousColor(int cursorSeriousColor) {
        setCursorSeriousColor(cursorSeriousColor, true);
    }

    public void setCursorWarningColor(int cursorWarningColor, boolean needRender) {
        this.cursorWarningColor = cursorWarningColor;
        if(needRender){
            invalidate();
        }
    }

    public void setCursorWarningColor(int cursorWarningColor) {
        setCursorWarningColor(cursorWarningColor, true);
    }

    public void setCursorNormalColor(int cursorNormalColor, boolean needRender) {
        this.cursorNormalColor = cursorNormalColor;
        if(needRender){
            invalidate();
        }
    }

    public void setCursorNormalColor(int cursorNormalColor) {
        setCursorNormalColor(cursorNormalColor, true);
    }

    /**
     * cursorTipHeight is derived in onMeasure and this setter only invalidates, so the triangle
     * keeps its old height until the next measure.
     */
    public void setCursorWidth(int cursorWidth, boolean needRender) {
        this.cursorWidth = cursorWidth;
        if(needRender){
            invalidate();
        }
    }

    public void setCursorWidth(int cursorWidth) {
        setCursorWidth(cursorWidth, true);
    }

    public void setTextWarningColor(int textWarningColor, boolean needRender) {
        this.textWarningColor = textWarningColor;
        if (needRender){
            invalidate();
        }
    }

    public void setTextWarningColor(int textWarningColor) {
        setTextWarningColor(textWarningColor, true);
    }

    public void setTextNormalColor(int textNormalColor, boolean needRender) {
        this.textNormalColor = textNormalColor;
        if (needRender){
            invalidate();
        }
    }

    public void setTextNormalColor(int textNormalColor) {
        setTextNormalColor(textNormalColor, true);
    }

    /**
     * Stores the array without the length check of the one-argument overload; drawProgress reads
     * entries 0 and 1.
     */
    public void setColorDivOffset(int[] colorDivOffset, boolean needRender) {
        this.colorDivOffset = colorDivOffset;
        if (needRender){
            invalidate();
        }
    }

    public void setColorDivOffset(int[] colorDivOffset) {
        // A null array or any length other than 2 is ignored silently.
        if(colorDivOffset == null || colorDivOffset.length != 2){
            return;
        }
        setColorDivOffset(colorDivOffset, true);
    }

    public void setProgressSeriousColors(int[] progressSeriousColors, boolean needRender) {
        // Arrays of any length other than 4 are ignored; entries 0 and 1 feed the fill's gradient,
        // 2 and 3 the stripes'.
        if(progressSeriousColors == null || progressSeriousColors.length != 4){
            return;
        }

        this.progressSeriousColors = progressSeriousColors;
        if (needRender){
            invalidate();
        }
    }

    public void setProgressSeriousColors(int[] progressSeriousColors) {
        setProgressSeriousColors(progressSeriousColors, true);
    }

    public void setProgressWarningColors(int[] progressWarningColors, boolean needRender) {
        if(progressWarningColors == null || progressWarningColors.length != 4){
            return;
        }

        this.progressWarningColors = progressWarningColors;
        if (needRender){
            invalidate();
        }
    }

    public void setProgressWarningColors(int[] progressWarningColors) {
        setProgressWarningColors(progressWarningColors, true);
    }

    public void setProgressNormalColors(int[] progressNormalColors, boolean needRender) {
        if(progressNormalColors == null || progressNormalColors.length != 4){
            return;
        }

        this.progressNormalColors = progressNormalColors;
        if (needRender){
            invalidate();
        }
    }

    public void setProgressNormalColors(int[] progressNormalColors) {
        setProgressNormalColors(progressNormalColors, true);
    }

    public void setProgressBgColorDown(int progressBgColorDown, boolean needRender) {
        this.progressBgColorDown = progressBgColorDown;
        if (needRender){
            invalidate();
        }
    }

    public void setProgressBgColorDown(int progressBgColorDown) {
        setProgressBgColorDown(progressBgColorDown, true);
    }

    public void setProgressBgColorUp(int progressBgColorUp, boolean needRender) {
        this.progressBgColorUp = progressBgColorUp;
        if (needRender){
            invalidate();
        }
    }

    public void setProgressBgColorUp(int progressBgColorUp) {
        setProgressBgColorUp(progressBgColorUp, true);
    }

    /**
     * onMeasure recomputes the bar height whenever the height is EXACTLY specified, so a value set
     * here lasts only under wrap-content. This setter does not request a new layout either.
     */
    public void setProgressBarHeight(int progressBarHeight, boolean needRender) {
        this.progressBarHeight = progressBarHeight;
        if (needRender){
            invalidate();
        }
    }

    public void setProgressBarHeight(int progressBarHeight) {
        setProgressBarHeight(progressBarHeight, true);
    }

    public void setProgressBorderSeriousColor(int progressBorderSeriousColor, boolean needRender) {
        this.progressBorderSeriousColor = progressBorderSeriousColor;
        if (needRender){
            invalidate();
        }
    }

    public void setProgressBorderSeriousColor(int progressBorderSeriousColor) {
        setProgressBorderSeriousColor(progressBorderSeriousColor, true);
    }

    public void setProgressBorderWarningColor(int progressBorderWarningColor, boolean needRender) {
        this.progressBorderWarningColor = progressBorderWarningColor;
        if (needRender){
            invalidate();
        }
    }

    public void setProgressBorderWarningColor(int progressBorderWarningColor) {
        setProgressBorderWarningColor(progressBorderWarningColor, true);
    }

    public void setProgressBorderNormalColor(int progressBorderNormalColor, boolean needRender) {
        this.progressBorderNormalColor = progressBorderNormalColor;
        if (needRender){
            invalidate();
        }
    }

    public void setProgressBorderNormalColor(int progressBorderNormalColor) {
        setProgressBorderNormalColor(progressBorderNormalColor, true);
    }

    public void setTextSeriousColor(int textSeriousColor, boolean needRender) {
        this.textSeriousColor = textSeriousColor;
        if (needRender){
            invalidate();
        }
    }

    public void setTextSeriousColor(int textSeriousColor) {
        setTextSeriousColor(textSeriousColor, true);
    }

    /**
     * Selects which of the three colour sets the colour getters return.
     */
    public enum Type {
        NORMAL,
        WARNING,
        SERIOUS
    }
}
