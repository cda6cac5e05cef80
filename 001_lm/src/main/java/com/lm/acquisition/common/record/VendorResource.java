/*
 * Holds a vendor's offer for a resource, on top of ResourceInfo: the resource and vendor ids, a
 * creation date, and two sets of full price, discount and net price. Each value is stored exactly
 * as it is set. Net price is never derived from full price and discount, so the three numbers of a
 * set stay in step only if the caller sets them together.
 */
package com.lm.acquisition.common.record;

import java.util.Date;

public class VendorResource extends ResourceInfo {
	private int resId;
	private int venId;
	private Date created;
	private double full_price1;
	/**
	 * Discounts are whole numbers, while both prices in a set are doubles.
	 */
	private int discount1;
	private double net_price1;
	private double full_price2;
	private int discount2;
	private double net_price2;
	
	public int getResId() {
		return resId;
	}
	public int getVenId() {
		return venId;
	}
	public Date getCreated() {
		return created;
	}
	public double getFull_price1() {
		return full_price1;
	}
	public int getDiscount1() {
		return discount1;
	}
	public double getNet_price1() {
		return net_price1;
	}
	public double getFull_price2() {
		return full_price2;
	}
	public int getDiscount2() {
		return discount2;
	}
	public double getNet_price2() {
		return net_price2;
	}
	public void setResId(int resId) {
		this.resId = resId;
	}
	public void setVenId(int venId) {
		this.venId = venId;
	}
	public void setCreated(Date created) {
		this.created = created;
	}
	public void setFull_price1(double full_price1) {
		this.full_price1 = full_price1;
	}
	public void setDiscount1(int discount1) {
		this.discount1 = discount1;
	}
	public void setNet_price1(double net_price1) {
		this.net_price1 = net_price1;
	}
	public void setFull_price2(double full_price2) {
		this.full_price2 = full_price2;
	}
	public void setDiscount2(int discount2) {
		this.discount2 = discount2;
	}
	public void setNet_price2(double net_price2) {
		this.net_price2 = net_price2;
	}
}
