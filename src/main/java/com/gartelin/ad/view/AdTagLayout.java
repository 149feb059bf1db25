/*
 * Shows a text ad as a rounded tag with a yellow "AD" badge at its top-right corner, reports an
 * exposure when it is on screen and reports a click on each tap. bindAd takes the ad text from the
 * bid response and schedules the badge. Window visibility changes add or remove a global layout
 * listener, and window focus changes give a second path to the same exposure report. The exposed,
 * textLoaded and windowVisible flags are shared by these callbacks, so one stretch on screen
 * reports once. The report setters are read only when a tap happens, so they must be called before
 * the user taps.
 */
package com.gartelin.ad.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.gartelin.ad.callback.AdClickListener;
import com.gartelin.ad.model.bid.response.AdResponseModel;
import com.gartelin.ad.utils.AdLogger;
import com.gartelin.ad.utils.DisplayUtils;
import com.gartelin.ad.utils.GarteLinReport;
import com.gartelin.ad.utils.IdGenerator;

/**
 * desc : 文字广告
 */
public class AdTagLayout extends RelativeLayout {

    private Context context;
    private TagAdView tagView;
    private BadgeView badgeView;
    /**
     * Captured at construction; this observer may no longer be alive once the view is attached,
     * which is why the visibility code falls back to getViewTreeObserver().
     */
    private ViewTreeObserver viewObserver;
    private VisibilityListener layoutListener;
    private Rect visibleRect;
    private boolean exposed;//是否曝光
    /**
     * Becomes true the first time bindAd finds non-empty text and is never cleared afterwards.
     */
    private boolean textLoaded;
    /**
     * Only the layout listener checks this; the focus path relies on getGlobalVisibleRect alone.
     */
    private boolean windowVisible;
    private AdResponseModel adModel;
    private String posId;
    private Class<?> targetClass;
    private String reportExtra;
    /**
     * Left at false unless setAdJumpWebview is called; it is passed unchanged to the click report.
     */
    private boolean adJumpWebview;
    private AdClickListener clickListener;

    public AdTagLayout(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        visibleRect = new Rect();
        viewObserver = this.getViewTreeObserver();
        layoutListener = new VisibilityListener();

        tagView = new TagAdView(context);
        // The generated id lets the badge's ALIGN_RIGHT rule refer to this view.
        tagView.setId(IdGenerator.generateViewId());
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tagView.setLayoutParams(params);
        addView(tagView);

        //tag配置
        tagView.setTextColori(Color.WHITE);
        tagView.setTextColorSelected(Color.RED);
        tagView.setFillet(true);
        tagView.setRadius(2);
        tagView.setBackColor("#00000000");
        tagView.setBackColorSelected("#E5000000");
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // The 3dp top and bottom padding here is also what addBadge adds to the line height when
        // the tag has not been measured yet.
        tagView.setAdTextPadding(DisplayUtils.dp2px(context, 6), DisplayUtils.dp2px(context, 3), DisplayUtils.dp2px(context, 6), DisplayUtils.dp2px(context, 3));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap reports the click, using whatever model, target class and extra are set
                // at that moment, and then notifies the optional listener.
                GarteLinReport.ClickAD(context, adModel, targetClass, reportExtra, adJumpWebview);
                AdLogger.log("文字广告点击上报");
                if(null != clickListener){
                    clickListener.onAdClick();
                }
            }
        });
    }

    /**
     * Any exception from the tag is printed and then ignored, so a bad value leaves the previous
     * padding in place.
     */
    public void setTagPadding(int l, int t, int r, int b){
        try {
            tagView.setAdTextPadding(l, t, r, b);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setAdTextSize(int size){
        try {
            // The size is always read as sp.
            tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setTextColori(int color){
        tagView.setTextColori(color);
    }

    public void setBackColor(String color){
        tagView.setBackColor(color);
    }

    /**
     * Reads the text of the first asset of the first bid of the first seatbid. Any missing level
     * throws, and the exception is swallowed. Empty text leaves
     * everything, badge included, as it was.
     */
    public void bindAd(AdResponseModel adModel, String adId) {
        this.adModel = adModel;
        this.posId = adId;
        try {
            String text = adModel.seatbid.get(0).bids.get(0).nativeX.assets.get(0).text.value;
            if(!TextUtils.isEmpty(text)) {
                textLoaded = true;
                tagView.setText(text);
                // A newly bound ad has not been reported yet, so the next visible layout or focus
                // gain reports it.
                exposed = false;

                // The badge is added once; later binds reuse it.
                addBadge();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        if (visibility == View.VISIBLE) {
            windowVisible = true;
            // The listener is added only when the view is not on screen at this moment; if it is
            // already visible, the report comes from the focus path.
            if(!getGlobalVisibleRect(visibleRect)) {
                if(null == viewObserver) {
                    return;
                }
                // When the captured observer is dead, the listener goes to the current one
                // instead.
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
        // already been reported.
        if(getGlobalVisibleRect(visibleRect)){
            if(textLoaded){
                if(hasWindowFocus && !exposed){//获取焦点就上报
                    exposed = true;
                    GarteLinReport.getInstance().reportDealwith(context, posId, null);
                    AdLogger.log("文字广告曝光上报");
                }
            }
        }
    }

    //判断view是否可见
    private class VisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            // Any failed condition clears exposed, so the next layout that passes all three checks
            // reports again. The listener stays registered and runs on every global layout until
            // the window is hidden.
            if (!getGlobalVisibleRect(visibleRect) || !textLoaded || !windowVisible) {
                exposed = false;
                return;
            } else {
                if (!exposed) {
                    exposed = true;
                    GarteLinReport.getInstance().reportDealwith(context, posId, null);
                    AdLogger.log("文字广告曝光上报");
                }
            }
        }
    }

    //加一个右上角的badgeView
    private void addBadge(){
        if(null == badgeView){
            //在tagView的LayoutListner中添加，保证tagView已布局
            tagView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    //该方法可能会被调用多次，所以用完之后立马移除
                    int height = tagView.getHeight();
                    //如果测量高度为0，就自己测量下了
                    if(0 == height){
                        // For example, with a 30px line height at density 2, each 3dp is 6px, so
                        // the height becomes 30 + 6 + 6 = 42px.
                        height = tagView.getLineHeight() + DisplayUtils.dp2px(context, 3) + DisplayUtils.dp2px(context, 3);
                    }

                    badgeView = new BadgeView(context);
                    badgeView.setBadgeText("AD");
                    badgeView.setBadgeColor(Color.YELLOW);
                    badgeView.setBadgeTextColor(Color.BLACK);
                    badgeView.setBadgeStyle(1);
                    badgeView.setBadgeTextSize(DisplayUtils.dp2px(context, 12));
                    // Integer division gives a square about four fifths of the tag height: 42 / 5
                    // = 8, and 8 × 4 = 32px on each side.
                    LayoutParams params = new LayoutParams(height / 5 * 4, height / 5 * 4);
                    // There is no vertical rule, so the badge sits at the parent's top while its
                    // right edge lines up with the tag's right edge.
                    params.addRule(RelativeLayout.ALIGN_RIGHT, tagView.getId());
                    badgeView.setLayoutParams(params);
                    addView(badgeView);

                    tagView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }
    }

    /**
     * Both values are read only when a tap happens.
     */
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
