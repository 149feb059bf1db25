/*
 * Shows an ad creative as an ImageView and reports clicks and exposures for it. setImageView picks
 * an image URL out of the bid response, loads it with Glide, and sets imgSuccess once the bitmap
 * is ready. An exposure is reported through reportDealwith only when the view has some visible
 * on-screen area, the image has loaded, and the window is shown or focused. The layout listener
 * and onWindowFocusChanged can both report, but they share the exposed flag, so one stretch on
 * screen yields one report. Clicks go through ClickAD with the jump settings the setters stored,
 * which are read at click time.
 */
package com.gartelin.ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.gartelin.ad.AdRequestFactory;
import com.gartelin.ad.callback.AdClickListener;
import com.gartelin.ad.callback.EffectiveAdListener;
import com.gartelin.ad.model.bid.response.AdResponseModel;
import com.gartelin.ad.utils.AdLogger;
import com.gartelin.ad.utils.GarteLinReport;

public class AdImgView extends ImageView{
    private Context mContext;
    private String mKey;
    private Class<?> mCls;
    private String adId;
    /**
     * Reused by every getGlobalVisibleRect call in the exposure checks, so no rect is allocated
     * per layout pass. Only the boolean result of those calls is used.
     */
    private Rect mRect;
    /**
     * Null until setImageView accepts a response, so a click before that passes null to ClickAD.
     */
    private AdResponseModel mAdBean;
    private ViewTreeObserver viewTreeObserver;
    private ExposureListener exposureListener;
    private EffectiveAdListener effectiveAdListener;
    private AdClickListener adClickListener;
    /**
     * exposed lets the layout listener report only once per stretch on screen. It is cleared
     * whenever the view leaves the screen, the window hides or the image has not loaded, so the
     * next return reports again.
     */
    private boolean imgSuccess,windowVisibility,toWebview,exposed;
    /**
     * Chooses the ClickAD overload. Null or empty uses the five-argument form, and any other value
     * is passed as the extra sixth argument.
     */
    private String mIntentUri;

    public AdImgView(Context context) {
        this(context, null);
    }

    public AdImgView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdImgView(final Context context,@Nullable AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        mContext = context;
        mRect = new Rect();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(mIntentUri)){
                    GarteLinReport.ClickAD(mContext, mAdBean, mCls, mKey, toWebview);
                }else{
                    GarteLinReport.ClickAD(mContext, mAdBean, mCls, mKey, toWebview, mIntentUri);
                }
                AdLogger.log("图片广告点击上报");
                if(adClickListener != null){
                    adClickListener.onAdClick();
                }
            }
        });
        // This observer is captured once at construction and dies when the view is attached, so
        // the listener is added to the current observer then.
        viewTreeObserver = getViewTreeObserver();
        exposureListener = new ExposureListener();
    }

    private class ExposureListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            // All three must hold: some part of the view is on screen, the bitmap has arrived, and
            // the window is visible. If any one fails, control drops to the else branch.
            if (AdImgView.this.getGlobalVisibleRect(mRect) && imgSuccess && windowVisibility) {
                if(!exposed){
                    exposed = true;
                    AdLogger.log("图片广告曝光上报");
                    GarteLinReport.getInstance().reportDealwith(mContext,adId, null);
                }
            }else{
                exposed = false;
            }
        }
    }

    /**
     * A null response returns at once and leaves the previous ad, id and image in place. The id
     * becomes the ad id used by every exposure report.
     */
    public void setImageView(AdResponseModel adResponseModel,String id){
        if(adResponseModel==null){
            return;
        }
        try{
            adId = id;
            mAdBean = adResponseModel;
            String url = "";
            // Any absent element on this path throws, for example an assets list with only two
            // entries. The exception lands in the catch below, which calls onLoadFailure.
            if(AdRequestFactory.adStyle.equals(AdRequestFactory.insertTextStyle)){
                url = adResponseModel.seatbid.get(0).bids.get(0).nativeX.assets.get(2).pic.url.get(0);
            }else{
                url = adResponseModel.seatbid.get(0).bids.get(0).banner.curl.get(0);
            }

            // An empty URL starts no load, so neither onLoadSuccess nor onLoadFailure is called
            // and imgSuccess keeps its old value.
            if(!TextUtils.isEmpty(url)){
                Glide.with(mContext)
                        .load(url)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .listener(new RequestListener<String, Bitmap>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                                if(effectiveAdListener != null){
                                    effectiveAdListener.onLoadFailure();
                                }
                                AdLogger.log("图片加载到view失败");
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                // Both exposure checks require this flag, so nothing is reported
                                // until a bitmap has arrived.
                                imgSuccess = true;
                                if(effectiveAdListener != null){
                                    effectiveAdListener.onLoadSuccess();
                                }
                                AdLogger.log("图片加载到view成功");
                                // Returning false lets Glide go on and put the bitmap into this
                                // view as usual.
                                return false;
                            }
                        })
                        .into(this);
            }
        }catch (Exception e){
            if(effectiveAdListener != null){
                effectiveAdListener.onLoadFailure();
            }
            e.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if(getGlobalVisibleRect(mRect) && imgSuccess && hasWindowFocus && !exposed){
            exposed = true;
            AdLogger.log("图片广告曝光上报");
            GarteLinReport.getInstance().reportDealwith(mContext,adId, null);
        }
    }


    /**
     * The layout listener is added only if the view is not yet on screen when the window shows. If
     * it already is on screen, the report has to come from onWindowFocusChanged.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        if(visibility ==VISIBLE ){
            windowVisibility = true;
            if(!getGlobalVisibleRect(mRect)) {
                if(viewTreeObserver.isAlive()){
                    viewTreeObserver.addOnGlobalLayoutListener(exposureListener);}
                else{
                    getViewTreeObserver().addOnGlobalLayoutListener(exposureListener);
                }
            }
        }else if(visibility == INVISIBLE || visibility == GONE){
            windowVisibility = false;
            exposed = false;
            if ( getViewTreeObserver().isAlive() ){
                // The listener was added to the current observer, so it is removed from there.
                getViewTreeObserver().removeOnGlobalLayoutListener(exposureListener);}
        }
    }

    /**
     * 设置点击广告后跳转的页面
     */
    public void setAdJumpActivity(Class<?> cls,String key){
        // These values are only stored here. ClickAD reads them when a click happens, so they may
        // be set at any time before that.
        mCls = cls;
        mKey = key;
    }

    public void setAdListener(EffectiveAdListener listener){
        effectiveAdListener = listener;
    }

    public void setAdJumpWebview(boolean adJumpWebview){
        toWebview = adJumpWebview;
    }

    public void setAdJumpWebviewCloseIntent(String intentUri){
        mIntentUri = intentUri;
    }

    public void setAdClickListener(AdClickListener listener){
        adClickListener = listener;
    }
}
