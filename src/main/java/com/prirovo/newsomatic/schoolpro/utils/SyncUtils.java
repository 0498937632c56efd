/*
 * Registers the app's sync account and schedules periodic syncs of one content authority, then
 * asks for an immediate sync during first setup. CreateSyncAccount saves a setup-complete flag in
 * the default shared preferences, so later calls skip the immediate request. TriggerRefresh builds
 * that request and can also be called alone for a manual refresh.
 */
package com.prirovo.newsomatic.schoolpro.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.prirovo.newsomatic.schoolpro.sync.GenericAccountService;

public class SyncUtils implements Constants {
	/**
	 * Eight hours in seconds (8 * 60 * 60 = 28800), the unit addPeriodicSync expects.
	 */
	private static final long SYNC_FREQUENCY = 8 * 60 * 60;
	private static final String CONTENT_AUTHORITY = "com.prirovo.newsometics.schoolpro.app.content";
	private static final String PREF_SETUP_COMPLETE = "setup_complete";

	/**
	 * Create Sync Account and schedule sync after every SYNC_FREQUENCY
	 * seconds
	 * 
	 * @param context
	 * @return true if a sync refresh was triggered
	 */
	public static boolean CreateSyncAccount(Context context) {
		// Create Account for the first time
		boolean newAccount = false;
		boolean setupComplete = PreferenceManager.getDefaultSharedPreferences(
				context).getBoolean(PREF_SETUP_COMPLETE, false);

		Account account = GenericAccountService.GetAccount();
		AccountManager accountManager = (AccountManager) context
				.getSystemService(Context.ACCOUNT_SERVICE);
		// addAccountExplicitly returns false when the account already exists, so syncability,
		// auto-sync and the periodic schedule are set only when the account is first added.
		if (accountManager.addAccountExplicitly(account, null, null)) {
			ContentResolver.setIsSyncable(account, CONTENT_AUTHORITY, 1);
			ContentResolver
					.setSyncAutomatically(account, CONTENT_AUTHORITY, true);
			ContentResolver.addPeriodicSync(account, CONTENT_AUTHORITY,
					new Bundle(), SYNC_FREQUENCY);
			newAccount = true;
		}

		// Check for any existing sync activity and avoid triggering a new sync
		boolean activeSync = ContentResolver
				.isSyncActive(account, CONTENT_AUTHORITY);
		boolean pendingSync = ContentResolver.isSyncPending(account,
				CONTENT_AUTHORITY);
		// && binds tighter than ||, so a sync is requested only when the account is new or setup
		// never finished, and no sync is running or queued; an existing account with setup
		// complete returns false.
		if (!newAccount && setupComplete || activeSync || pendingSync) {
			return false;
		}
		TriggerRefresh();
		PreferenceManager
				.getDefaultSharedPreferences(context).edit()
				.putBoolean(PREF_SETUP_COMPLETE, true).commit();
		return true;

	}

	/**
	 * Sync Refresh
	 * 
	 */
	public static void TriggerRefresh() {
		Log.i("SyncUtils", "Sync refresh trigger called");
		Bundle settingsBundle = new Bundle();
		// The manual and expedited extras ask the framework to run this sync now, ahead of the
		// periodic schedule.
		settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
		settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
		ContentResolver.requestSync(GenericAccountService.GetAccount(),
				CONTENT_AUTHORITY, settingsBundle);
	}
}
