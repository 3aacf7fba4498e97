package com.cyvirio.logging.android;

/**
 * A product as the product tracking calls of AMZLogEventAPI send it: category, name, amount and
 * quantity.
 */
public class LogProduct {
	private String categoryName = "";
	private String productName = "";
	private int amount = 0;
	private int qty = 0;

	/**
	 * Values are stored as passed, with no check: a null name stays null, and the field defaults
	 * of "" and 0 are always replaced.
	 */
	public LogProduct(String categoryName, String productName, int amount, int qty){
		this.categoryName = categoryName;
		this.productName = productName;
		this.amount = amount;
		this.qty = qty;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getProductName() {
		return productName;
	}

	public int getAmount() {
		return amount;
	}

	public int getQty() {
		return qty;
	}
}
