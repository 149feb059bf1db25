/*
 * Hosts one ad inside a RelativeLayout and builds its child views on demand. setNativeAd looks up
 * the response in AdCache by ad id. Type 2 shows a text ad, as an AdTextView by default or as an
 * AdTagLayout; any other type shows an AdImgView that fills the container, with an AdLabelView
 * laid over it. Jump, webview and listener settings live in fields and are copied into a child
 * when it is created or bound, so they should be set before setNativeAd. Only setAdClickListener
 * also pushes its value into children that already exist.
 */
package com.gartelin.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartelin.ad.GartelinADManager;
import com.gartelin.ad.callback.AdClickListener;
import com.gartelin.ad.callback.EffectiveAdListener;
import com.gartelin.ad.model.AdData;
import com.gartelin.ad.model.bid.response.AdResponseModel;
import com.gartelin.ad.utils.AdCache;
import com.gartelin.ad.utils.AdDebugLog;
import com.gartelin.ad.utils.AdGlobalConfig;
import com.gartelin.ad.utils.AdLogger;

public class MediaView extends RelativeLayout {
    private int type;
    private Context mContext;
    private AdTagLayout tagView;
    private Class<?> mCls;
    /**
     * mDefaultTagAdView picks the AdTextView style over the tag layout. mAdTagLockedShow makes
     * each text ad's response get setShowAdLockedWebview(1) before binding.
     */
    private boolean toWebview,mDefaultTagAdView = true,mAdTagLockedShow = true;
    private AdImgView adImgView;
    private TextView mTagTxtView;
    private String mKey,mIntentUri,mPkgName;
    private AdCache aCache;
    private AdLabelView layerView;
    /**
     * Padding and text size are kept here for a tag layout created later. Zero means not set.
     */
    private int left,top,right,bottom,size;
    private EffectiveAdListener effectiveAdListener;
    private AdClickListener adClickListener;

    public MediaView(Context context) {
        this(context, null);
    }

    public MediaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        if(aCache == null){
            aCache = AdCache.getInstance(context);
        }
    }

    public void setNativeAd(AdData adData){
        if(adData == null){
            return;
        }
        type = adData.getType();
        setAd(adData);
        AdLogger.log("设置广告，广告类型：" + type);
    }

    /**
     * Unlike the one-argument form, this stores the listener even when adData is null. The
     * listener must be set through this form to reach a newly created image view.
     */
    public void setNativeAd(AdData adData,EffectiveAdListener listener){
        effectiveAdListener = listener;
        if(adData == null){
            return;
        }
        type = adData.getType();
        AdLogger.log("设置广告，广告类型：" + type);
        setAd(adData);
    }

    public void setAdClickListener(AdClickListener adClickListener){
        this.adClickListener = adClickListener;
        if(adImgView != null){
            adImgView.setAdClickListener(adClickListener);
        }
        if(tagView != null){
            tagView.setAdClickListener(adClickListener);
        }
    }

    /**
     * 设置文字距离边距的间距
     */
    public void setTextPadding(int left,int top,int right,int bottom){
        // Padding is applied now only to an existing tag layout for a type 2 ad; otherwise it
        // waits in the fields for showTagView. showTagTxtView never applies it.
        if(type == 2 && tagView != null){
            tagView.setTagPadding(left, top, right, bottom);
        }
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * 设置广告文字大小
     */
    public void setTextSize(int textSize){
        if(type == 2 && tagView != null){
            tagView.setAdTextSize(textSize);
        }
        size = textSize;
    }

    /**
     * 从缓存取出广告并显示
     */
    private void setAd(AdData adData) {
        AdResponseModel adResponseModel = (AdResponseModel) aCache.getAsObject(adData.getAdId());
        // If nothing is stored under the ad id, the ad is treated as invalid and no child view is
        // created or changed.
        if(adResponseModel == null){
            AdLogger.log("没有获取到缓存广告，广告失效");
            if(effectiveAdListener != null){
                effectiveAdListener.onAdInvalid();
            }
            return;
        }

        // Only type 2 is text. Every other value, including 0, takes the image path.
        if(type == 2){//文字广告
            AdLogger.log("显示文字广告");
            if(mDefaultTagAdView){
                showTagTxtView(adResponseModel, adData.getAdId());
            }else {
                showTagView(adResponseModel, adData.getAdId());
            }
        }else{
            AdLogger.log("显示图片广告");
            // The image view is built only once, and later calls just rebind it. So the listener
            // and jump settings copied below are the ones current at the first image ad; for
            // example, setAdJumpWebview(true) called after that first ad does not reach the image
            // view.
            if(adImgView == null){
                adImgView = new AdImgView(mContext);
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
                adImgView.setLayoutParams(layoutParams);
                adImgView.setScaleType(ImageView.ScaleType.FIT_XY);
                addView(adImgView);
                adImgView.setAdListener(effectiveAdListener);
                // The label layer is added after the image view, so it draws on top of it.
                initText();
                adImgView.setAdJumpActivity(mCls,mKey);
                adImgView.setAdJumpWebview(toWebview);
                adImgView.setAdJumpWebviewCloseIntent(mIntentUri);
                adImgView.setAdClickListener(adClickListener);
            }
            adImgView.setImageView(adResponseModel,adData.getAdId());
        }
    }

    private void showTagView(AdResponseModel adResponseModel, String adId) {
        if(tagView == null){
            tagView = new AdTagLayout(mContext);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            tagView.setLayoutParams(layoutParams);
            addView(tagView);
        }
        tagView.bindAd(adResponseModel,adId);
        tagView.setReportParams(mCls,mKey);
        tagView.setAdJumpWebview(toWebview);
        tagView.setAdClickListener(adClickListener);
        // All-zero padding counts as unset, so padding already applied cannot be reset to zero
        // through this path.
        if(left != 0 || top != 0 || right != 0 || bottom != 0){
            tagView.setTagPadding(left, top, right, bottom);
        }
        // Text size works the same way: only a positive value is applied.
        if(size > 0){
            tagView.setAdTextSize(size);
        }
    }

    private void showTagTxtView(AdResponseModel adResponseModel, String id) {
        AdDebugLog.log("times", "shwTagTxtview------");
        AdTextView adTagTxtView = (AdTextView) getAdTagTextView();
        // The text view is added once and reused for each later text ad.
        if(mTagTxtView.getParent() == null){
            addView(mTagTxtView);
        }
        if(mAdTagLockedShow){
            // The flag is set on the response before binding so the bound ad carries it. When
            // mAdTagLockedShow is false, the response is left unchanged.
            adResponseModel.setShowAdLockedWebview(1);
        }
        adTagTxtView.bindAd(adResponseModel,id);
        adTagTxtView.setReportParams(mCls,mKey);
        adTagTxtView.setAdJumpWebview(toWebview);
        adTagTxtView.setAdClickListener(adClickListener);
    }


    /**
     * Creates the shared AdTextView on the first call, so a caller can style it before any text ad
     * is shown. showTagTxtView later adds this same instance.
     */
    public TextView getAdTagTextView(){
        if(mTagTxtView == null){
            mTagTxtView = new AdTextView(mContext);
        }
        return mTagTxtView;
    }

    /**
     * 为 true 时文字广告标记为锁屏网页显示
     */
    public void setAdTagLockedShow(boolean b){
        mAdTagLockedShow = b;
    }

    /**
     * 为 true 时文字广告使用 TextView 样式，否则使用标签布局
     */
    public void setAdTagViewChangeStyle(boolean b){
        mDefaultTagAdView = b;
    }

    /**
     * 设置点击广告后跳转的页面
     */
    public void setAdJumpActivity(Class<?> cls,String key,String pkgName){
        mCls = cls;
        mKey = key;
        mPkgName = pkgName;
        // This is a static field, so the last call from any MediaView sets the package name for
        // all of them.
        AdGlobalConfig.pkgName = mPkgName;
    }

    public void setAdJumpActivity(Class<?> cls,String key){
        mCls = cls;
        mKey = key;
    }

    /**
     * 设置跳转后的页面是否为自定义WEBVIEW
     */
    public void setAdJumpWebview(boolean b){
        toWebview = b;
    }

    /**
     * 设置自定义WEBVIEW关闭后跳转用的intent uri
     */
    public void setAdJumpWebViewCloseIntent(String uri){
        mIntentUri = uri;
    }

    /**
     * 关闭UA上报
     */
    public void setNoUA(){
        // Clears a static flag on the manager, so it affects the whole process and not just this
        // view. Nothing shown here sets it back.
        GartelinADManager.mHasUAUpload = false;
    }

    private void initText(){
        layerView = new AdLabelView(mContext,null);
        // Creates a full-width band 100dp tall at the bottom. The label inside sits at the band's
        // bottom-right, which puts it at the container's bottom-right corner.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT
                , (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics()));
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        layerView.setLayoutParams(layoutParams);
        addView(layerView);
    }
}
