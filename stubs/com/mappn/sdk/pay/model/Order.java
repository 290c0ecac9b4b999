/* Stand-in for the Gfan pay SDK's order (not served by any package registry). */
package com.mappn.sdk.pay.model;

public class Order {
	private String name;
	private String description;
	private int money;
	private String orderId;

	public Order(String name, String description, int money, String orderId) {
		this.name = name;
		this.description = description;
		this.money = money;
		this.orderId = orderId;
	}

	public String getOrderID() {
		return orderId;
	}

	public int getMoney() {
		return money;
	}
}
