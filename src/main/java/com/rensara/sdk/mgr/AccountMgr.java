/*
 * Keeps the list of remembered accounts in memory and mirrors it into preferences under per-index
 * keys, with the count stored as "eg_cursor". The singleton loads once, on the first getInstance
 * call. Index 0 is treated as the default account, and each method that changes the list rewrites
 * all of it through save. Entries with a null or empty name are dropped on both load and save.
 */
package com.rensara.sdk.mgr;

import android.content.Context;

import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.utils.EGPreference;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AccountMgr {

	/**
	 * Created on the first getInstance call, which also runs load, so EGSDKImpl must already have
	 * a context by then.
	 */
	private static AccountMgr mInstance = null;

	public static AccountMgr getInstance() {
		if (mInstance == null) {
			mInstance = new AccountMgr();
			mInstance.load();
		}
		return mInstance;
	}

	public List<Account> mAccounts;

	/**
	 * Fields are stored as given; RegNewFragment puts md5(pwd + username) in old_pwd and md5(pwd)
	 * in new_pwd.
	 */
	public static class Account {
		public String account;
		public String old_pwd;
		public String new_pwd;
		public String type;

		public Account(String acc, String oldpw, String newpw, String type) {
			this.account = acc;
			this.old_pwd = oldpw;
			this.new_pwd = newpw;
			this.type = type;
		}

		public Account() {
			account = null;
			old_pwd = null;
			new_pwd = null;
			type = null;
		}
	}

	public static Context getContext() {
		return EGSDKImpl.getInstance().getContext();
	}

	public void load() {
		Context context = getContext();
		// Reads only indices 0..cnt-1; with no saved count the list starts empty.
		int cnt = EGPreference.readInt(context, "eg_cursor", 0);
		mAccounts = new ArrayList<Account>();
		for (int i = 0; i < cnt; i++) {
			String eg_account = EGPreference.readString(context, EGPreference.EG_PREF_NAME + i);
			String eg_oldPwd = EGPreference.readString(context, EGPreference.EG_PREF_OLDPWD + i);
			String eg_newPwd = EGPreference.readString(context, EGPreference.EG_PREF_NEWPWD + i);
			String eg_type = EGPreference.readString(context, EGPreference.EG_PREF_TYPE + i);
			if ((eg_account == null) || eg_account.length() < 1) {
				continue;
			}
			Account acc = new Account(eg_account, eg_oldPwd, eg_newPwd, eg_type);
			mAccounts.add(acc);
		}
	}

	public void save() {
		Context context = getContext();
		if (mAccounts == null) {
			EGPreference.clearPrefs(context);
			return;
		}
		// savedCnt closes the gaps left by skipped entries: names [A, "", C] are written to slots
		// 0 and 1 with a count of 2. Slots past the new count keep their old values but are never
		// read, because load stops at the count.
		int savedCnt = 0;
		for (int i = 0; i < mAccounts.size(); i++) {
			if (null == mAccounts.get(i).account || mAccounts.get(i).account.length() < 1)
				continue;

			EGPreference.saveString(context, EGPreference.EG_PREF_NAME + savedCnt, mAccounts.get(i).account);
			EGPreference.saveString(context, EGPreference.EG_PREF_OLDPWD + savedCnt, mAccounts.get(i).old_pwd);
			EGPreference.saveString(context, EGPreference.EG_PREF_NEWPWD + savedCnt, mAccounts.get(i).new_pwd);
			EGPreference.saveString(context, EGPreference.EG_PREF_TYPE + savedCnt, mAccounts.get(i).type);
			savedCnt++;
		}
		EGPreference.saveInt(context, "eg_cursor", savedCnt);
	}

	public Account getDefault() {
		return mAccounts.size() <= 0 ? null : mAccounts.get(0);
	}

	public void setDefault(int index) {
		// Index 0 is already the default, so it and out-of-range indices return without saving.
		// Example: [A, B, C] with index 2 becomes [C, A, B].
		if (index <= 0 || index >= mAccounts.size()) {
			return;
		}

		Account acc = mAccounts.get(index);
		mAccounts.remove(index);
		mAccounts.add(0, acc);
		save();
	}

	public void delDefaultPwd() {
		Account defaultAcc = getDefault();
		// Keeps the account name, so the entry survives save, while clearing both stored hashes.
		defaultAcc.new_pwd = "";
		defaultAcc.old_pwd = "";
		save();
	}

	public void addDefault(Account account) {
		// Every entry with the same name is removed before the new one goes in at the front, so
		// [A, B, C] plus a new B becomes [B, A, C] holding the new B's values.
		if (mAccounts.size() > 0 && mAccounts.get(0).account != null && account.account != null
				&& mAccounts.get(0).account.contentEquals(account.account)) {
			mAccounts.remove(0);
		}
		//账户去重
		for (Iterator<Account> it = mAccounts.iterator(); it.hasNext();) {
			Account acc = it.next();
			if (acc == null || acc.account == null)
				continue;
			if (acc.account.equals(account.account)) {
				it.remove();
			}
		}
		mAccounts.add(0, account);
		save();
	}

	public void removeAt(int index) {
		if (mAccounts == null || index >= mAccounts.size()) {
			return;
		}
		mAccounts.remove(index);
		save();
	}

	public Account getAt(int index) {
		// Returns null only for an empty list; any other index goes straight to List.get.
		if (mAccounts == null || mAccounts.size() <= 0) {
			return null;
		}
		return mAccounts.get(index);
	}

	public int getAccCnt() {
		return mAccounts.size();
	}

	public Account getByName(String account) {
		if (mAccounts == null || account == null) {
			return null;
		}

		for (Account acc : mAccounts) {
			if (acc == null || acc.account == null)
				continue;
			// Returns the first entry whose name has exactly the same content.
			if (acc.account.contentEquals(account)) {
				return acc;
			}
		}
		return null;
	}
}
