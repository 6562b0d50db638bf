/*
 * Holds the order lines the user has picked, at most one SODetail per device and colour pair, and
 * derives totals from them. addItem merges a repeated pick into the existing line by raising its
 * quantity. getItems exposes the list itself, which the order-confirm list edits in place.
 */
package com.selsatec.mall.logic.shop;

import android.app.Activity;

import com.selsatec.mall.MallContext;
import com.selvanor.mall.shop.dto.Device;
import com.selvanor.mall.shop.dto.SODetail;
import util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class ShoppingCart {

	private ArrayList items = new ArrayList();

	/**
	 * Linear search that returns the first line matching both ids, or null when none does.
	 */
	public SODetail findItem(String deviceId,String colorId){
		Iterator it = items.iterator();
		while(it.hasNext()){
			SODetail soi = (SODetail) it.next();
			if(soi.getDevice_id().equals(deviceId) && soi.getColor_id().equals(colorId)){
				return soi;
			}
		}
		return null ;
	}
	
	public int addItem(Activity activity, String deviceId,String colorId,String colorDesc,int quantity){
		SODetail soi = findItem(deviceId, colorId);
		// A line holding "2" with quantity 3 becomes "5" and 5 is returned. Only a new line needs
		// the device lookup, which supplies its sale price.
		if(soi != null){
			int q = Integer.parseInt(soi.getPurchase_quantity());
			q += quantity ;
			soi.setPurchase_quantity(String.valueOf(q));
			return q;
		}
		//加入到列表
		Device device = MallContext.getContextProvider(activity).getMallContext().getShopService().findDevice(deviceId);
		soi = new SODetail();
		soi.setDevice_id(deviceId);
		soi.setColor_id(colorId);
		soi.setColor_desc(colorDesc);
		soi.setPurchase_quantity(String.valueOf(quantity));
		soi.setPurchase_price(device.getSale_price());
		items.add(soi);
		return quantity;
	}
	
	public void clear(){
		items.clear();
	}
	
	/**
	 * Adds up each line's stored purchase amount rather than computing price times quantity.
	 */
	public double getTotalAmount(){
		double sum = 0.00 ;
		Iterator it = items.iterator();
		while(it.hasNext()){
			SODetail soi = (SODetail) it.next();
			sum += StringUtils.parseDouble(soi.getPurchase_amount());
		}
		return sum ;
	}
	
	public int getTotalQuantity(){
		int sum = 0 ;
		Iterator it = items.iterator();
		while(it.hasNext()){
			SODetail soi = (SODetail) it.next();
			// A quantity that cannot be parsed counts as 0.
			sum += StringUtils.parseIntOrDefault(soi.getPurchase_quantity(), 0);
		}
		return sum ;
	}
	
	public ArrayList getItems(){
		return items ;
	}
}
