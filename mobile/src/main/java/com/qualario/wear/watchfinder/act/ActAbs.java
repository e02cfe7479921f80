/*
 * Base activity that other screens extend: it puts each subclass layout inside a shared frame
 * holding an ad banner and a premium button, and it drives in-app billing through the InAppManager
 * singleton. The billing listener is registered in onCreate and removed in onDestroy. Query and
 * purchase results both run checkPremium, which either hides the banner and tells
 * ServiceMessageToWear that the user is premium, or loads a new ad. The class also builds the
 * donation list dialog from resource arrays and shows the trial dialog.
 */
package com.qualario.wear.watchfinder.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.qualario.wear.watchfinder.R;
import com.qualario.wear.watchfinder.common.defined.Constants;
import com.qualario.wear.watchfinder.common.manager.TrialManager;
import com.qualario.wear.watchfinder.manager.InAppManager;
import com.qualario.wear.watchfinder.service.ServiceMessageToWear;
import com.syrifen.lib.google.billing.IabManager;
import com.syrifen.lib.google.billing.util.Inventory;
import com.syrifen.lib.google.billing.util.Purchase;
import com.syrifen.lib.util.LinkLib;
import com.syrifen.lib.util.LogLib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActAbs extends FragmentActivity {
	
	private static final String TAG = ActAbs.class.getSimpleName();
	
	private RelativeLayout rlBanner;
	private AdView avBanner;
	private ImageButton ibPremium;
	
	private SimpleAdapter mThanksToDialogAdapter;
	
	/**
	 * Only onQuery and onPurchase change state; both rerun checkPremium so the banner and the
	 * premium button follow the latest billing result.
	 */
	private IabManager.OnIabListener onInAppListener = new IabManager.OnIabListener() {

		@Override
		public void onSetup() {
			
			LogLib.d(TAG, "onSetup >>> ");
			
		}
		
		@Override
		public void onQuery(Inventory inv) {
			
			LogLib.d(TAG, "onQuery >>> inventory : " + inv);
			
			checkPremium();
			
		}
		
		@Override
		public void onPurchase(Purchase info) {
			
			LogLib.d(TAG, "onPurchase >>> info : " + info);
			
			// Any product that is not the premium one is treated as a donation: the user is
			// thanked and the UI is left as it is.
			if (InAppManager.get().isPremiumProduct(info)) {
				
				checkPremium();
				Toast.makeText(ActAbs.this, R.string.toast_thanks_you_premium, Toast.LENGTH_LONG).show();
				
			} else {
				
				Toast.makeText(ActAbs.this, R.string.toast_thanks_you_donate, Toast.LENGTH_LONG).show();
				
			}
			
		}
		
		@Override
		public void onConsume(Purchase purchase) {
			
			LogLib.d(TAG, "onConsume >>> Purchase : " + purchase);
			
		}
		
		@Override
		public void onError(IabManager.IabRequestType requestType, int errorCode, String errorMessage) {
			
			LogLib.d(TAG, "onError >>> type : " + requestType + " / errorCode : " + errorCode + " / errorMessage : " + errorMessage);
			
		};
		
	};
	
	private AdListener adListener = new AdListener() {

		@Override
		public void onAdClosed() {
			// Called when an Ad is closed (when user returns to the app).
			LogLib.d(TAG, "onAdClosed");
			super.onAdClosed();
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			// Called when an Ad fails to load.
			LogLib.d(TAG, "onAdFailedToLoad : " + errorCode);
			super.onAdFailedToLoad(errorCode);
		}

		@Override
		public void onAdLeftApplication() {
			// Called when a user has left the app.
			LogLib.d(TAG, "onAdLeftApplication");
			super.onAdLeftApplication();
		}

		@Override
		public void onAdOpened() {
			// Called when an Ad is opened.
			LogLib.d(TAG, "onAdOpened");
			super.onAdOpened();
		}

		@Override
		public void onAdLoaded() {
			// Called when an Ad is loaded.
			LogLib.d(TAG, "onAdLoaded");
			super.onAdLoaded();
		}
		
	};
	
	private DialogInterface.OnClickListener onThanksToDialogClickListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			LogLib.d(TAG, "onClick :: " + which);
			
			// which is the index of the clicked row, and the rows were built in the order of
			// thanks_to_items, so DONATES must line up with that array index for index.
			InAppManager.get().purchase(ActAbs.this, InAppManager.DONATES[which], "");
			
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The frame layout is loaded through super, not through the override below. The override
		// inflates into flContents, which does not exist until this frame is set.
		super.setContentView(R.layout.act_abs);
		
		// The keys pair with the view ids in the adapter call by position: icon to ivIcon, title
		// to tvTitle, price to tvPrice.
		String[] keys = new String[]{"icon", "title", "price"};
		List<Map<String, Object>> datas = new ArrayList<Map<String,Object>>();
		String[] items = getResources().getStringArray(R.array.thanks_to_items);
		int[] icons = new int[]{R.drawable.ic_drink, R.drawable.ic_cake, R.drawable.ic_coffe, R.drawable.ic_pizza};
		String[] prices = getResources().getStringArray(R.array.thanks_to_prices);
		Map<String, Object> data;
		// The loop is bounded by items.length, but icons (four entries) and prices are read with
		// the same i, so both need at least as many entries as items or an
		// ArrayIndexOutOfBoundsException is thrown.
		for (int i = 0; i < items.length; i++) {
			data = new HashMap<String, Object>();
			data.put(keys[0], icons[i]);
			data.put(keys[1], items[i]);
			data.put(keys[2], prices[i]);
			datas.add(data);
		}
		
		mThanksToDialogAdapter = new SimpleAdapter(this, datas, R.layout.view_item_donate, keys, new int[]{R.id.ivIcon, R.id.tvTitle, R.id.tvPrice});
		
		// The listener is registered before startUp so it is already in place when billing setup
		// begins.
		InAppManager.get().registerInAppListener(onInAppListener);
		InAppManager.get().startUp(getApplicationContext());
		
	}
	
	@Override
	public void setContentView(int layoutResID) {
		// Subclasses call this after super.onCreate; their layout is attached into flContents of
		// the frame, and the banner and premium views are then looked up in that frame.
		LayoutInflater.from(this).inflate(layoutResID, (ViewGroup) findViewById(R.id.flContents), true);
		
		rlBanner = (RelativeLayout) findViewById(R.id.rlBanner);
		avBanner = (AdView) findViewById(R.id.avBanner);
		avBanner.setAdListener(adListener);
		ibPremium = (ImageButton) findViewById(R.id.ibPremium);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// InAppManager gets the result first; the normal dispatch runs only when it returns false,
		// meaning it did not handle the request.
		if (!InAppManager.get().handleActivityResult(requestCode, resultCode, intent)) {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The null check covers a subclass that never called setContentView; only a banner set
		// visible is resumed, paused or destroyed.
		if (avBanner != null && avBanner.getVisibility() == View.VISIBLE) {
			avBanner.resume();
		}
	}
	
	@Override
	protected void onPause() {
		if (avBanner != null && avBanner.getVisibility() == View.VISIBLE) {
			avBanner.pause();
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		if (avBanner != null && avBanner.getVisibility() == View.VISIBLE) {
			avBanner.destroy();
		}
		// The listener is unregistered before the billing helper is disposed, so callbacks stop
		// reaching this destroyed activity.
		InAppManager.get().unregisterInAppListener(onInAppListener);
		InAppManager.get().dispose();
		super.onDestroy();
	}
	
	protected void onThanksTo(View v) {
		new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setAdapter(mThanksToDialogAdapter, onThanksToDialogClickListener).create().show();
	}
	
	protected void onMoreApp(View v) {
		LinkLib.linkSearchFromAppWithPublisher(this, "Sample Apps Studio");
	}
	
	protected void onPremium(View v) {
		InAppManager.get().purchase(this, InAppManager.SKU_PREMIUM, "");
	}
	
	/**
	 * Returns the current premium flag and syncs the UI with it. For a premium user it selects the
	 * button, hides the banner container, destroys the ad and starts ServiceMessageToWear with
	 * ACTION_IS_PREMIUM and true. Otherwise it deselects the button and loads a fresh ad request.
	 */
	protected boolean checkPremium() {
		
		boolean isPremium = InAppManager.get().isPremium();
		
		if (isPremium) {
			
			if (ibPremium != null) {
				ibPremium.setSelected(true);
			}
			
			if (avBanner != null) {
				
				// rlBanner and avBanner are both found in the same frame, so a non-null avBanner
				// implies rlBanner was found as well.
				rlBanner.setVisibility(View.GONE);
				avBanner.destroy();
				
			}
			
			startService(new Intent(Constants.ACTION_IS_PREMIUM, null, this, ServiceMessageToWear.class).putExtra(Constants.DATA_BOO_PREMIUM, true));
			
		} else {
			
			if (ibPremium != null) {
				ibPremium.setSelected(false);
			}
			
			if (avBanner != null) {
				
				AdRequest adRequest = new AdRequest.Builder()
					.build();
				avBanner.loadAd(adRequest);
				
			}
			
		}
		
		return isPremium;
		
	}
	
	/**
	 * Returns whether the trial has expired. The dialog appears only when it has expired and the
	 * user is not premium; isEnd is false, so its positive button just closes it without
	 * finishing.
	 */
	protected boolean checkTrial() {
		
		boolean isTrial = TrialManager.get(this).isExpired();
		
		if (!InAppManager.get().isPremium() && isTrial) {
			
			showDialogTrial(false, isTrial);
			
		}
		
		return isTrial;
		
	}
	
	/**
	 * isEnd chooses the positive button, either exit (which finishes the activity) or OK. expired
	 * switches the line and button to their selected style and swaps in the expired title and
	 * message; when it is false, the layout's own texts stay.
	 */
	protected void showDialogTrial(boolean isEnd, boolean expired) {
		LinearLayout contents = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_dialog_trial, null, false);
		View vLine = contents.findViewById(R.id.vLine);
		TextView tvTitle = (TextView) contents.findViewById(R.id.tvTitle);
		TextView tvMessage = (TextView) contents.findViewById(R.id.tvMessage);
		Button btnPremium = (Button) contents.findViewById(R.id.btnPremium);
		
		vLine.setSelected(expired);
		if (expired) {
			tvTitle.setText(R.string.dialog_trial_expired_title);
			tvMessage.setText(R.string.dialog_trial_expired);
		}
		btnPremium.setSelected(expired);
		btnPremium.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActAbs.this.onPremium(v);
			}
			
		});
		
		// Because the dialog is not cancelable, only its buttons close it; the negative button has
		// no listener and only dismisses.
		new AlertDialog.Builder(this)
			.setView(contents)
			.setPositiveButton(isEnd ? R.string.exit : android.R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only in the isEnd case does the positive button finish the activity; in any
					// other case the builder's default dismissal closes the dialog.
					if (isEnd) {
						dialog.dismiss();
						finish();
					}
				}
				
			})
			.setNegativeButton(android.R.string.cancel, null)
			.setCancelable(false)
			.create().show();
		
	}
	
}
