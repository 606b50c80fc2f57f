/*
 * Plain holder for a pay or gift order. ChannelApi.pay and onBuyGift serialize it with
 * HttpHelperUtils.toJson, which reads its non-static fields by reflection, so the field names are
 * the JSON keys.
 */
package com.velvonex.base.bean;

/**
 * An order the page pays for or reports as a gift. Sent to the backend field by field.
 */
public class Order {

    /**
     * money and productCount go out as numbers, 0 when unset; unset Strings are left out, since
     * JSONObject.put drops null.
     */
    private int money;
    private String cpOrderId;
    private String productId;
    private String productName;
    private int productCount;
    private String productDescription;
    private String notifyUrl;
    private String payExtraData;

    public void setMoney(int money) {
        this.money = money;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setPayExtraData(String payExtraData) {
        this.payExtraData = payExtraData;
    }
}
