/*
 * Returns the device's line-1 phone number as reported by TelephonyManager, which may be null or
 * empty.
 */
package com.syledex.core.android.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class TelephonyUtils {

	public static String getPhoneNumber(Context context){
		TelephonyManager m_telephonyManager = (TelephonyManager) context
			.getSystemService(Context.TELEPHONY_SERVICE);
		String line_1_number = m_telephonyManager.getLine1Number();
		return line_1_number;
	}
}
