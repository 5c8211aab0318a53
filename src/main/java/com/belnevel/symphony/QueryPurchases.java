/*
 * A mutable pair of a query counter and a growing list of purchases, both public and without
 * accessors.
 */
package com.belnevel.symphony;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

class QueryPurchases
{
	public int numQuery = 0;
	public List<Purchase> purchases = new ArrayList<Purchase>();
}
