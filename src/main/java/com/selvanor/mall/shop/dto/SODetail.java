/*
 * Serializable sales-order line record holding price, quantity, device, color, order and
 * evaluation state as strings, with the line amount derived on demand and never stored.
 */
package com.selvanor.mall.shop.dto;

import java.io.Serializable;

import util.StringUtils;

/**
 * 设备销售明细表
 *
 */
public class SODetail implements Serializable {

    /**
     * Serialized instances depend on this value, so changing it breaks reading previously written
     * objects.
     */
    private static final long serialVersionUID = -7338600822713798025L;
    /**
     * Kept as text; getPurchase_amount parses it together with purchase_quantity each time it is
     * called.
     */
    private String purchase_price;
    private String appender;
    private String so_detail_id;
    private String purchase_quantity;
    private String device_id;
    private String order_id;
    private String is_evaluate; // 0：未评；1：已评
    private String color_id;
    private String color_desc = null;

    public String getAppender() {
        return appender;
    }

    public String getColor_desc() {
        return color_desc;
    }

    public String getColor_id() {
        return color_id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getIs_evaluate() {
        return is_evaluate;
    }

    public String getOrder_id() {
        return order_id;
    }

    // quantity * price, rounded to two decimal places
    public String getPurchase_amount() {
        // Multiplies the parsed quantity and price and returns the rounded product as text. For
        // example, quantity "3" and price "19.99" give 59.97. How blank or non-numeric text is
        // handled depends on StringUtils.parseDouble.
        return String.valueOf(StringUtils.round(StringUtils.parseDouble(this
                .getPurchase_quantity())
                * StringUtils.parseDouble(this.getPurchase_price()), 2, false));
    }

    public String getPurchase_price() {

        return purchase_price;
    }

    public String getPurchase_quantity() {
        return purchase_quantity;
    }

    public String getSo_detail_id() {
        return so_detail_id;
    }

    /**
     * Only the exact string "1" counts as evaluated, so null, "0" or any other value returns
     * false. Calling equals on the literal avoids a NullPointerException when is_evaluate is
     * unset.
     */
    public boolean isEvaludated() {
        return "1".equals(this.getIs_evaluate());
    }

    public void setAppender(String appender) {
        this.appender = appender;
    }

    public void setColor_desc(String color_desc) {
        this.color_desc = color_desc;
    }

    public void setColor_id(String color_id) {
        this.color_id = color_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setIs_evaluate(String is_evaluate) {
        this.is_evaluate = is_evaluate;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setPurchase_price(String purchase_price) {
        this.purchase_price = purchase_price;
    }

    public void setPurchase_quantity(String purchase_quantity) {
        this.purchase_quantity = purchase_quantity;
    }

    public void setSo_detail_id(String so_detail_id) {
        this.so_detail_id = so_detail_id;
    }

}
