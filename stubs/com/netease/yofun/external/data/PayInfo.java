// Stand-in for the channel SDK's order: the channel SDK cannot be had here.
package com.netease.yofun.external.data;

public class PayInfo {
    private String gameOrderId;
    private String goodsId;
    private String goodsName;
    private int goodsCount;
    private int goodsPrice;
    private int orderPrice;
    private int actualPrice;
    private String currency;
    private String notifyUrl;
    private String reserved;

    public void setGameOrderId(String v) { gameOrderId = v; }

    public void setGoodsId(String v) { goodsId = v; }

    public void setGoodsName(String v) { goodsName = v; }

    public void setGoodsCount(int v) { goodsCount = v; }

    public void setGoodsPrice(int v) { goodsPrice = v; }

    public void setOrderPrice(int v) { orderPrice = v; }

    public void setActualPrice(int v) { actualPrice = v; }

    public void setCurrency(String v) { currency = v; }

    public void setNotifyUrl(String v) { notifyUrl = v; }

    public void setReserved(String v) { reserved = v; }

    @Override
    public String toString() {
        return "PayInfo{gameOrderId=" + gameOrderId + ", goodsId=" + goodsId + ", goodsName=" + goodsName
                + ", goodsCount=" + goodsCount + ", goodsPrice=" + goodsPrice + ", orderPrice=" + orderPrice
                + ", actualPrice=" + actualPrice + ", currency=" + currency + ", notifyUrl=" + notifyUrl
                + ", reserved=" + reserved + "}";
    }
}
