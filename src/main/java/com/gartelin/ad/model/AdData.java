/*
 * Plain bean carrying one ad to the host app: request, bid and impression ids, a price, a size, a
 * click URL, a type code, resource URLs, and a text title and body. All state sits in private
 * fields reached through getters and setters that do no checks, so anything never set stays null,
 * 0 or 0f.
 */
package com.gartelin.ad.model;

import java.util.List;

/**
 * 交给接入方的广告数据
 */
public class AdData {
    private String bidreqeustid;
    private String adId;
    private String bidid;
    private String impid;
    /**
     * Held as a float, so decimal prices such as 0.1 are stored only approximately.
     */
    private float price;
    /**
     * Width and height are plain ints; this class fixes no unit for them.
     */
    private int adwidth;
    private int adheight;
    private String click_url;
    private String crid;
    private String trid;
    /** 1 图片广告，2 文字广告 */
    private int type;
    /**
     * Null until set, and nothing here guarantees a non-empty list.
     */
    private List<String> res_url;
    private String texttitle;
    private String textcontent;

    public String getBidreqeustid() { return bidreqeustid; }
    public void setBidreqeustid(String bidreqeustid) { this.bidreqeustid = bidreqeustid; }
    public String getAdId() { return adId; }
    public void setAdId(String adId) { this.adId = adId; }
    public String getBidid() { return bidid; }
    public void setBidid(String bidid) { this.bidid = bidid; }
    public String getImpid() { return impid; }
    public void setImpid(String impid) { this.impid = impid; }
    public float getPrice() { return price; }
    public void setPrice(float price) { this.price = price; }
    public int getAdwidth() { return adwidth; }
    public void setAdwidth(int adwidth) { this.adwidth = adwidth; }
    public int getAdheight() { return adheight; }
    public void setAdheight(int adheight) { this.adheight = adheight; }
    public String getClick_url() { return click_url; }
    public void setClick_url(String click_url) { this.click_url = click_url; }
    public void setCrid(String crid) { this.crid = crid; }
    public void setTrid(String trid) { this.trid = trid; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public List<String> getRes_url() { return res_url; }
    public void setRes_url(List<String> res_url) { this.res_url = res_url; }
    public String getTexttitle() { return texttitle; }
    public void setTexttitle(String texttitle) { this.texttitle = texttitle; }
    public String getTextcontent() { return textcontent; }
    public void setTextcontent(String textcontent) { this.textcontent = textcontent; }
}
