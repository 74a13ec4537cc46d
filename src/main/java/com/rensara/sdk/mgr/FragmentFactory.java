/*
 * Turns a dialog id into a screen. Each call builds a new instance, so nothing carries over
 * between two uses of the same id. The ids come in three blocks: 101–103, 1101–1104 and 2101–2105.
 */
package com.rensara.sdk.mgr;

import com.rensara.sdk.fragment.BaseFragment;
import com.rensara.sdk.fragment.BandingSuccessNewFragment;
import com.rensara.sdk.fragment.ChooseWhichPaymentFragment;
import com.rensara.sdk.fragment.EGNewLoginFragment;
import com.rensara.sdk.fragment.FindPhoneNewFragment;
import com.rensara.sdk.fragment.FindPwdEmailNewFragment;
import com.rensara.sdk.fragment.FindPwdPhoneNewFragment;
import com.rensara.sdk.fragment.FindPwdStyleNewFragment;
import com.rensara.sdk.fragment.GameNewPayInputPwdFragment;
import com.rensara.sdk.fragment.LoginEntryNewFragment;
import com.rensara.sdk.fragment.RechargeAndBuyNewFragment;
import com.rensara.sdk.fragment.RegBandingEGAccountFragment;
import com.rensara.sdk.fragment.RegNewFragment;

/**
 * Maps NewMainDialogActivity's dialog ids to their screens.
 */
public class FragmentFactory {

	/**
	 * Returns null for an id outside the table, such as 104 or 1105, so callers must check the
	 * result before showing it.
	 */
	public static BaseFragment createNewFragment(int dialogID) {
		switch (dialogID) {
		case 101:
			return new LoginEntryNewFragment();
		case 102:
			return new EGNewLoginFragment();
		case 103:
			return new RegNewFragment();
		case 1101:
			return new FindPwdStyleNewFragment();
		case 1102:
			return new FindPhoneNewFragment();
		case 1103:
			return new FindPwdEmailNewFragment();
		case 1104:
			return new FindPwdPhoneNewFragment();
		case 2101:
			return new ChooseWhichPaymentFragment();
		case 2102:
			return new GameNewPayInputPwdFragment();
		case 2103:
			return new BandingSuccessNewFragment();
		case 2104:
			return new RechargeAndBuyNewFragment();
		case 2105:
			return new RegBandingEGAccountFragment();
		default:
			return null;
		}
	}
}
