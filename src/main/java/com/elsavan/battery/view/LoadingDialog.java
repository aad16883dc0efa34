/*
 * Shows a loading dialog built from an inflated layout whose CircleView animates, and later hides
 * it. Each show() builds a new Dialog using the cancelable setting at that moment. dismiss stops
 * the animation and drops the dialog, and isShowing reports the flag that show and dismiss set.
 */
package com.elsavan.battery.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.elsavan.battery.R;

public class LoadingDialog {
    private Context context;
    private boolean cancelable=true;
    private Dialog mLoadingDialog;
    private CircleView circleView;
    private  boolean isShow;

    public LoadingDialog(Context context) {
        this.context = context;
    }

    /**
     * Returns this so it can be chained; it takes effect at the next show().
     */
    public LoadingDialog setCancelable(boolean cancelable){
        this.cancelable=cancelable;
        return this;
    }
    public void show(){
        View view = View.inflate(context, R.layout.layout_dialog_loading, null);
        ShadowLayout layout = view.findViewById(R.id.dialog_view);
        circleView = view.findViewById(R.id.ivAnim);
        circleView.startAnim();
        mLoadingDialog = new Dialog(context, R.style.LoadingDialog);
        mLoadingDialog.setCancelable(cancelable);
        mLoadingDialog.setContentView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mLoadingDialog.show();
        isShow=true;
    }

    public void dismiss(){
        // This check makes a second dismiss call do nothing.
        if(mLoadingDialog != null && isShow){
            circleView.stopAnim();
            mLoadingDialog.dismiss();
            mLoadingDialog=null;
            isShow=false;
        }
    }

    public boolean isShowing(){
        return isShow;
    }
}
