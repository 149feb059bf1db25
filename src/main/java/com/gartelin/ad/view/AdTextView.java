package com.gartelin.ad.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.gartelin.ad.callback.AdClickListener;
import com.gartelin.ad.model.bid.response.AdResponseModel;
import com.gartelin.ad.utils.AdDebugLog;
import com.gartelin.ad.utils.GarteLinReport;

/**
 * desc : 文字广告
 */
public class AdTextView extends TextView {

    /**
     * Text ad that reports an exposure once it is on screen with text bound, and reports a click
     * on every tap.
     */
    private Context context;
    private ViewTreeObserver viewObserver;
    private VisibilityListener layoutListener;
    private Rect visibleRect;
    private boolean exposed;//是否曝光
    private boolean textLoaded;
    private boolean windowVisible;
    private AdResponseModel adModel;
    private String adId;
    private Class<?> targetClass;
    private String reportExtra;
    //是否adJumpWebview，默认正常跳
    private boolean adJumpWebview = true;
    private AdClickListener clickListener;

    public AdTextView(Context context) {
        this(context, null);
    }

    public AdTextView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public AdTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    /**
     * The observer captured here stops being alive once the view is attached, so the listener is
     * added to and removed from the current observer then.
     */
    private void init() {
        visibleRect = new Rect();
        viewObserver = this.getViewTreeObserver();
        layoutListener = new VisibilityListener();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GarteLinReport.ClickAD(context, adModel, targetClass, reportExtra, adJumpWebview);
                AdDebugLog.log("times","文字广告点击上报1");
                if(null != clickListener){
                    clickListener.onAdClick();
                }
            }
        });
    }

    /**
     * Reads the text of the first asset of the first bid of the first seatbid. A missing level
     * throws, and the exception is swallowed, leaving the previous state untouched. Empty text
     * also changes nothing, and textLoaded is never set back to false.
     */
    public void bindAd(AdResponseModel adModel, String adId) {
        this.adModel = adModel;
        this.adId = adId;
        try {
            String text = adModel.seatbid.get(0).bids.get(0).nativeX.assets.get(0).text.value;
            if(!TextUtils.isEmpty(text)) {
                textLoaded = true;
                setText(text);
                // Clearing exposed lets the newly bound text be reported once.
                exposed = false;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        if (visibility == View.VISIBLE) {
            windowVisible = true;
            // A layout listener is added only when the view is not yet on screen; if it already
            // is, exposure comes from onWindowFocusChanged.
            if(!getGlobalVisibleRect(visibleRect)) {
                if(null == viewObserver) {
                    return;
                }
                // Adding to an observer that is no longer alive throws, so the current one is
                // fetched instead.
                if (viewObserver.isAlive()) {
                    viewObserver.addOnGlobalLayoutListener(layoutListener);
                } else {
                    getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                }
            }
        } else if (visibility == View.INVISIBLE || visibility == View.GONE) {
            windowVisible = false;
            // Hiding the window ends the stretch on screen, so the next return reports again.
            exposed = false;
            if(null == viewObserver) {
                return;
            }
            // The listener was added to the current observer, so it is removed from there too.
            if (getViewTreeObserver().isAlive()) {
                getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        //就算view获取了焦点，也是可能不可见的，所以也需要判断view可见后再上报
        Log.e("onWindowFocusChanged---","onWindowFocusChanged == hasWindowFocus-->"+hasWindowFocus);
        // Reports on a focus gain while on screen with text, unless this stretch on screen has
        // already been reported; a dialog closing does not report again.
        if(getGlobalVisibleRect(visibleRect)){
            if(textLoaded){
                if(hasWindowFocus && !exposed){//获取焦点就上报
                    exposed = true;
                    GarteLinReport.getInstance().reportDealwith(context, adId, null);
                    AdDebugLog.log("times","文字广告曝光上报");
                }
            }
        }
    }

    //判断view是否可见
    private class VisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            // Leaving the screen clears exposed, so the next time all three conditions hold counts
            // as a new exposure.
            if (!getGlobalVisibleRect(visibleRect) || !textLoaded || !windowVisible) {
                exposed = false;
                return;
            } else {
                if (!exposed) {
                    exposed = true;
                    GarteLinReport.getInstance().reportDealwith(context, adId, null);
                    AdDebugLog.log("times","文字广告曝光上报");
                }
            }
        }
    }

    public void setReportParams(Class<?> targetClass, String extra){
        this.targetClass = targetClass;
        this.reportExtra = extra;
    }

    public void setAdJumpWebview(boolean adJumpWebview){
        this.adJumpWebview = adJumpWebview;
    }

    public void setAdClickListener(AdClickListener listener){
        clickListener = listener;
    }
}
