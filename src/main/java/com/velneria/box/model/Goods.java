/*
 * Bean for one product listing: its ids, name, title, two text descriptions, group-buy and regular
 * prices, stock count, sale and collect flags, a logo path and the owning merchant (Buessiness).
 * Every value, including prices, counts and flags, is a String, so parsing and comparison are left
 * to callers. The accessors only read and write the fields, with no checks, and every field starts
 * null.
 */
package com.velneria.box.model;

public class Goods {
    private String goodsId;//商品Id
    /**
     * collectCount and isCollect are independent; setting one does not update the other.
     */
    private String collectCount;//收藏的次数
    private String isCollect;//是否已收藏
    private String goodsName;//商品的名字
    private String goodsTitle;//商品的标题
    private String goodsIntroduce;//商品的详细介绍
    private String goodsDetail;//商品的介绍详情
    /**
     * Both prices are text, so comparing them with String compareTo orders them by character, e.g.
     * "9" sorts after "10"; parse them before comparing amounts.
     */
    private String goodsSellPrice;//商品的拼团的价格
    private String goodsPrice;//商品的真实的价格
    private String goodsNum;//商品的剩余数量
    private String isSale;//商品是否是出售中
    private String goodsLogoPath;//商品的logo路径
    /**
     * Holds the merchant object itself. setBuessiness stores the given reference, so edits to that
     * object show up through this goods item.
     */
    private Buessiness buessiness;//商品所属的商家


    public String getGoodsSellPrice() {
        return goodsSellPrice;
    }

    public void setGoodsSellPrice(String goodsSellPrice) {
        this.goodsSellPrice = goodsSellPrice;
    }

    public Buessiness getBuessiness() {
        return buessiness;
    }

    public void setBuessiness(Buessiness buessiness) {
        this.buessiness = buessiness;
    }

    public String getGoodsLogoPath() {
        return goodsLogoPath;
    }

    public void setGoodsLogoPath(String goodsLogoPath) {
        this.goodsLogoPath = goodsLogoPath;
    }

    public String getGoodsDetail() {
        return goodsDetail;
    }

    public void setGoodsDetail(String goodsDetail) {
        this.goodsDetail = goodsDetail;
    }

    public String getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(String isCollect) {
        this.isCollect = isCollect;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getCollectCount() {
        return collectCount;
    }

    public void setCollectCount(String collectCount) {
        this.collectCount = collectCount;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsTitle() {
        return goodsTitle;
    }

    public void setGoodsTitle(String goodsTitle) {
        this.goodsTitle = goodsTitle;
    }

    public String getGoodsIntroduce() {
        return goodsIntroduce;
    }

    public void setGoodsIntroduce(String goodsIntroduce) {
        this.goodsIntroduce = goodsIntroduce;
    }

    public String getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(String goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public String getGoodsNum() {
        return goodsNum;
    }

    public void setGoodsNum(String goodsNum) {
        this.goodsNum = goodsNum;
    }

    public String getIsSale() {
        return isSale;
    }

    public void setIsSale(String isSale) {
        this.isSale = isSale;
    }
}
