/*
 * Provides a horizontal range picker with two draggable labels that snap to one of ten equal slots
 * and show the slot as a percentage from 10% to 100%. A ViewDragHelper gets touches from
 * onInterceptTouchEvent and onTouchEvent. It clamps each drag so the labels cannot cross, and on
 * release it snaps the label to its slot, stores the step and tells the listener. computeScroll
 * runs the snap animation, and onLayout re-places both labels from the stored steps on every
 * layout pass.
 */
package com.elsavan.battery.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.customview.widget.ViewDragHelper;

import com.elsavan.battery.R;
import com.elsavan.battery.utils.DpUtils;

public class AlarmView extends LinearLayout {
    private TextView leftText;
    private TextView rightText;

    private ValueListener listener;

    /**
     * Steps from 1 to 10 when set by a drag; onLayout reads them to place and label each text.
     */
    private int leftValue;
    private int rightValue;

    ViewDragHelper viewDragHelper= ViewDragHelper.create(this, new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            // Any child can be dragged; only the two labels get limits in the clamp below.
            return true;
        }


        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            // Keeps the left label between the parent's left edge and the right label, and the
            // right label between the left label's right edge and the parent's right edge, so they
            // never overlap or swap.
            if (child== leftText){
                if (left<0){
                    return 0;
                }else if (left>rightText.getLeft()-child.getMeasuredWidth()){
                    return rightText.getLeft()-child.getMeasuredWidth();
                }else {
                    return left;
                }
            }else if (child == rightText){
                if (left<leftText.getLeft()+leftText.getMeasuredWidth()){
                    return leftText.getLeft()+leftText.getMeasuredWidth();
                }else if (left>getWidth()-child.getMeasuredWidth()) {
                    return getWidth()-child.getMeasuredWidth();
                }else {
                    return left;
                }
            }
            return left;
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            // Returning the current top locks dragging to the horizontal axis.
            return child.getTop();
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            // Gives slot index 0 to 9 from the label's center by integer division. For example,
            // with width 1000, a label 60 wide at left 430 has center 460, and 460*10/1000 = 4, so
            // the step is 5 and the text is "50%".
            int index=((releasedChild.getLeft()+releasedChild.getMeasuredWidth()/2)*10/getWidth());
            // Centers the label in its slot: 100*4 + (100-60)/2 = 420 in the example above. The
            // move only advances through computeScroll.
            viewDragHelper.settleCapturedViewAt((getWidth()/10)*(index)+((getWidth()/10)-releasedChild.getMeasuredWidth())/2, releasedChild.getTop());
            if (releasedChild== leftText){
                leftValue=index+1;
                leftText.setText((index+1)*10+"%");
                if (listener!=null){
                    listener.onLeftValueChanged(index+1);
                }
            }else if (releasedChild==rightText){
                rightValue=index+1;
                rightText.setText((index+1)*10+"%");
                if (listener!=null){
                    listener.onRightValueChanged(index+1);
                }
            }
            invalidate();
        }

    });


    public AlarmView(Context context,AttributeSet attributeSet){
        super(context,attributeSet);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return viewDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        viewDragHelper.processTouchEvent(event);
        // Consumes every event so the helper keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both labels must be children of the inflated layout; every other method dereferences
        // them.
        leftText= findViewById(R.id.tv_alarm_value1);
        rightText= findViewById(R.id.tv_alarm_value2);
        Drawable drawable=getResources().getDrawable(R.drawable.icon_bell);
        // One 20dp-square drawable instance is shared as the bottom compound drawable of both
        // labels.
        drawable.setBounds(0,0, DpUtils.dpToPx(getContext(),20,true),DpUtils.dpToPx(getContext(),20,true));
        leftText.setCompoundDrawables(null,null,null,drawable);
        leftText.setCompoundDrawablePadding(DpUtils.dpToPx(getContext(),4,true));
        rightText.setCompoundDrawables(null,null,null,drawable);
        rightText.setCompoundDrawablePadding(DpUtils.dpToPx(getContext(),4,true));
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // True while the snap is still moving; invalidating schedules the next frame.
        if (viewDragHelper.continueSettling(true)){
            invalidate();
        }
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // For example, content width 1000 gives itemWidth 100, and a label 60 wide at step 3 spans
        // 220 to 280.
        int itemWidth=(r-l-getPaddingLeft()-getPaddingRight())/10;
        leftText.setLeft(itemWidth*(leftValue-1)+(itemWidth-leftText.getMeasuredWidth())/2);
        leftText.setRight(itemWidth*(leftValue-1)+(itemWidth-leftText.getMeasuredWidth())/2+leftText.getMeasuredWidth());
        rightText.setLeft(itemWidth*(rightValue-1)+(itemWidth-rightText.getMeasuredWidth())/2);
        rightText.setRight(itemWidth*(rightValue-1)+rightText.getMeasuredWidth()+(itemWidth-rightText.getMeasuredWidth())/2);

        leftText.setText(leftValue*10+"%");
        rightText.setText(rightValue*10+"%");

    }

    /**
     * Takes effect on the next layout pass, which nothing here requests; values are steps, not
     * percentages.
     */
    public void setValues(int leftValue,int rightValue){
        this.leftValue=leftValue;
        this.rightValue=rightValue;
    }

    public void setAlarmViewListener(ValueListener listener){
        this.listener=listener;
    }

    public interface ValueListener{
        void onLeftValueChanged(int value);
        void onRightValueChanged(int value);
    }
}
