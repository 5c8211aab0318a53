/*
 * An activity that records purchase requests and serves queued purchase results and failures to
 * callers. It re-queries the store's purchases on each resume. It also forwards the mail
 * composer's result to whoever registered for it. Two static fields are shared by all instances: a
 * count of resumed activities and the last one created.
 */
package com.belnevel.symphony;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.InputQueue;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class SymphonyActivity extends BaseActivity
{
	private MailComposer mMailComposer = null;
	private InAppStore mInAppStore = null;

	private InputQueue mInputQueue = null;

	/**
	 * Runs once when the class loads. It lets the thread that loads the class do any work, such as
	 * disk or network access, without StrictMode penalties.
	 */
	static
	{
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
	}

	private final static String LOG_TAG = "SymphonyJava";

	/**
	 * The map is keyed by request code, and a TreeMap keeps the codes sorted.
	 */
	private Map<Integer, BuyingProduct> mBuyingRequests = new TreeMap<>();
	private ArrayList<ProductBought> mBoughtProducts = new ArrayList<>();
	private ArrayList<String> mBuyingFailed = new ArrayList<>();

	public void SetInAppStore( InAppStore inappStore )
	{
		mInAppStore = inappStore;
	}

	public void AddBuyingProduct(int requestCode, BuyingProduct product)
	{
		Log.d(LOG_TAG,String.format("AddBuyingProduct with request %d", requestCode));
		Log.d(LOG_TAG,String.format("AddBuyingProduct with developerPayload %s", product.getDeveloperPayload()));

		// Reusing a request code replaces the product stored earlier under that code.
		mBuyingRequests.put(new Integer(requestCode), product);
	}

	int getNumProductsBought()
	{
		return mBoughtProducts.size();
	}

	/**
	 * Takes items from the end, so results come out newest first. Example: [a, b] returns b, then
	 * a, then null.
	 */
	public ProductBought getProductBoughtAndRemove()
	{
		if (mBoughtProducts.size() == 0)
		{
			return null;
		}
		else
		{
			ProductBought pb = mBoughtProducts.remove(mBoughtProducts.size()-1);
			return pb;
		}
	}

	int getNumBuyingsFailed()
	{
		return mBuyingFailed.size();
	}

	/**
	 * Uses the same newest-first removal, and returns null once the list is empty.
	 */
	public String getBuyingFailedAndRemove()
	{
		if (mBuyingFailed.size() == 0)
		{
			return null;
		}
		else
		{
			String s = mBuyingFailed.remove(mBuyingFailed.size()-1);
			return s;
		}
	}

	public void startWaitingMailComposerResult(MailComposer mailComposer)
	{
		mMailComposer = mailComposer;
	}

	/**
	 * Static, so it is shared by every instance. onResume adds one and onPause subtracts one, so
	 * it counts activities that are currently resumed.
	 */
	private static int mNumRunnigActivities = 0;

	public static int getNumRunnigActivities()
	{
		return mNumRunnigActivities;
	}

	/**
	 * Each onCreate overwrites it, and nothing resets it, so it can still point to an activity
	 * that has finished.
	 */
	private static SymphonyActivity mLastCreatedActivity = null;

	public static SymphonyActivity getLastCreated()
	{
		return mLastCreatedActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mLastCreatedActivity = this;
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
	}

	@Override
	protected void onResume()
	{
		mNumRunnigActivities++;

		OSNotifications.clearReceivedNotifications(this);
		// The query runs on every resume, but only after SetInAppStore has supplied a store.
		if (mInAppStore != null)
			mInAppStore.queryPurchasesAsync();

		super.onResume();
	}

	@Override
	protected void onPause()
	{
		mNumRunnigActivities--;

		super.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Only the mail composer's request code is handled here. All other results go only to the
		// superclass.
		if (requestCode == MailComposer.REQUEST_CODE)
		{
			if (mMailComposer != null)
			{
				mMailComposer.OnMailComposingFinished();
				// Clearing the field means a later result with the same code cannot notify a
				// composer that has already finished.
				mMailComposer = null;
			}
		}
	}

	/**
	 * Returns null. The same holds for the video view and the main layout below.
	 */
	public View getGLView()
	{
		return null;
	}

	public View getVideoView()
	{
		return null;
	}

	public ViewGroup getMainLayout()
	{
		return null;
	}

	public void onEditTextRemoved()
	{
	}

	public void onEditTextUnfocused()
	{
	}
}
