/*
 * Mutable value for one order line: category, id, name, integer unit price and count, all read by
 * ConversionMasterHandler when it copies items into an Order.
 */
package com.pelraro.libanalytics.conversionmaster;

public class OrderItem {

	// fields
	private String _itemCategory = "";
	private String _itemId = "";
	private String _itemName = "";
	private int _unitPrice = 0;
	private int _itemCount = 0;
	
	/**
	 * Sets all five fields, so the field initializers never survive construction; null strings are
	 * stored as given, and price and count are not range-checked.
	 */
	public OrderItem(String itemCategory, String itemId, String itemName, int unitPrice, int itemCount) {
		_itemCategory = itemCategory;
		_itemId = itemId;
		_itemName = itemName;
		_unitPrice = unitPrice;
		_itemCount = itemCount;
	}

	public String getItemCategory() {
		return _itemCategory;
	}

	public void setItemCategory(String _itemCategory) {
		this._itemCategory = _itemCategory;
	}

	public String getItemId() {
		return _itemId;
	}

	public void setItemId(String _itemId) {
		this._itemId = _itemId;
	}

	public String getItemName() {
		return _itemName;
	}

	public void setItemName(String _itemName) {
		this._itemName = _itemName;
	}

	public int getUnitPrice() {
		return _unitPrice;
	}

	public void setUnitPrice(int _unitPrice) {
		this._unitPrice = _unitPrice;
	}

	public int getItemCount() {
		return _itemCount;
	}

	public void setItemCount(int _itemCount) {
		this._itemCount = _itemCount;
	}
}
