/*
 * Holds the identifiers and raw signed payload of one completed purchase. The constructor stores
 * all six strings and the package-private getters return them, with no setters.
 */
package com.belnevel.symphony;

class ProductBought
{
	/**
	 * Stores each argument exactly as given. Nothing is checked, so any field may be null or
	 * empty.
	 */
	public ProductBought(String productId, String orderId, String purchaseToken, String developerPayload, String purchaseData, String purchaseSignature)
	{
		mProductId = productId;
		mOrderId = orderId;
		mPurchaseToken = purchaseToken;
		mDeveloperPayload = developerPayload;

		// The raw purchase data and its signature are stored next to the parsed identifiers, so
		// both stay available.
		mPurchaseData = purchaseData;
		mPurchaseSignature = purchaseSignature;
	}

	String getProductId() { return mProductId; }
	String getOrderId() {return mOrderId; }
	String getPurchaseToken() {return mPurchaseToken; }
	String getDeveloperPayload() {return mDeveloperPayload; }
	String getPurchaseData() {return mPurchaseData; }
	String getPurchaseSignature() {return mPurchaseSignature; }

	private String mProductId;
	private String mOrderId;
	private String mPurchaseToken;
	private String mDeveloperPayload;

	private String mPurchaseData;
	private String mPurchaseSignature;
}
