/*
 * Plain data holder for one order. Every field is a String with a getter and a setter. No method
 * parses, checks or derives a value, so amounts, times and flags stay in whatever text form they
 * were set with. Fields start null, and each getter returns exactly what its setter last stored.
 * Nothing ties the fields together, so changing one never updates another.
 */
package com.talvatia.sxzjy.internet.model;

/**
 * 订单列表
 */
public class Order {

    private String id;//订单id
    private String orderno;//订单编号
    /**
     * price and payPrice are stored independently: setting one leaves the other unchanged, so any
     * amount still owed must come from the caller.
     */
    private String price;//付款金额
    private String payPrice;//待支付金额
    private String createtime;//下单时间
    private String serviceProviderId;//服务商id
    private String serviceProviderName;//服务商名字
    private String isappraise;//是否评论
    /**
     * cityName and orderCity are two separate fields that share the same comment. Filling one does
     * not fill the other, so readers must pick the getter that matches what was set.
     */
    private String cityName;//城市
    private String userId;
    private String reciivientime;
    private String divideinfoPrice;
    private String userAddriss;
    private String payType;
    private String orderCity;//城市
    private String orderaddriss;
    private String isreceipt;//发票
    private String userMobile;
    private String status;
    private String orderSource;
    private String showphotos;
    /**
     * appraiseStatus is kept apart from isappraise, and neither is computed from the other.
     */
    private String appraiseStatus;

    private String ispa;

    public String getShowphotos() {
        return showphotos;
    }

    public void setShowphotos(String showphotos) {
        this.showphotos = showphotos;
    }

    public String getOrderaddriss() {
        return orderaddriss;
    }

    public void setOrderaddriss(String orderaddriss) {
        this.orderaddriss = orderaddriss;
    }

    public String getContactMobile() {
        return contactMobile;
    }

    public void setContactMobile(String contactMobile) {
        this.contactMobile = contactMobile;
    }

    /**
     * contactMobile is declared after its accessors, which Java allows. It is a separate value
     * from userMobile.
     */
    private String contactMobile;
    public String getOrderSource() {
        return orderSource;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    /**
     * createtime holds the raw string, and this class enforces no format on it.
     */
    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getServiceProviderId() {
        return serviceProviderId;
    }

    public void setServiceProviderId(String serviceProviderId) {
        this.serviceProviderId = serviceProviderId;
    }

    public String getOrderno() {
        return orderno;
    }
    public void setOrderno(String orderno) {
        this.orderno = orderno;
    }

    public String getIsappraise() {
        return isappraise;
    }

    public void setIsappraise(String isappraise) {
        this.isappraise = isappraise;
    }

    public String getIspa() {
        return ispa;
    }

    public void setIspa(String ispa) {
        this.ispa = ispa;
    }

    public String getServiceProviderName() {
        return serviceProviderName;
    }

    public void setServiceProviderName(String serviceProviderName) {
        this.serviceProviderName = serviceProviderName;
    }
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
    public String getReciivientime() {
        return reciivientime;
    }

    public void setReciivientime(String reciivientime) {
        this.reciivientime = reciivientime;
    }


    public String getDivideinfoPrice() {
        return divideinfoPrice;
    }

    public void setDivideinfoPrice(String divideinfoPrice) {
        this.divideinfoPrice = divideinfoPrice;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }


    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getUserAddriss() {
        return userAddriss;
    }

    public void setUserAddriss(String userAddriss) {
        this.userAddriss = userAddriss;
    }

    public String getIsreceipt() {
        return isreceipt;
    }

    public void setIsreceipt(String isreceipt) {
        this.isreceipt = isreceipt;
    }


    public String getUserMobile() {
        return userMobile;
    }

    public void setUserMobile(String userMobile) {
        this.userMobile = userMobile;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Amounts are kept as text, so a caller that converts them to numbers must handle null and
     * non-numeric values itself.
     */
    public void setPrice(String price) {
        this.price = price;
    }

    public String getPayPrice() {
        return payPrice;
    }

    public void setPayPrice(String payPrice) {
        this.payPrice = payPrice;
    }

    public String getOrderCity() {
        return orderCity;
    }

    public void setOrderCity(String orderCity) {
        this.orderCity = orderCity;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAppraiseStatus() {
        return appraiseStatus;
    }

    public void setAppraiseStatus(String appraiseStatus) {
        this.appraiseStatus = appraiseStatus;
    }


    public String getStatus() {
        return status;
    }

    /**
     * status is free text; this class neither checks nor enumerates its values.
     */
    public void setStatus(String status) {
        this.status = status;
    }

}
