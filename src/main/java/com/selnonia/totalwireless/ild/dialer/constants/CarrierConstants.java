/*
 * Holds carrier settings read once from app resources: two access-number lists, a service URL and
 * a display name, plus a fixed table of dialing prefixes. get builds one shared instance from the
 * first Context it receives, and later calls return that instance without rereading resources.
 * Callers classify dialed numbers with the prefix table and the prefix tests. They call
 * getNewCarrierAccessNumber to pick a number, and the device locale decides which list it comes
 * from.
 */
package com.selnonia.totalwireless.ild.dialer.constants;

import android.content.Context;
import android.content.res.Resources;

import com.selnonia.totalwireless.ild.R;

import java.util.Random;

public class CarrierConstants {
	static CarrierConstants _instance;
	public static String GATEWAY_PROVIDER_GVOICE = "com.google.android.apps.googlevoice";
	public static String GATEWAY_PROVIDER_PKG = "com.android.phone.extra.GATEWAY_PROVIDER_PACKAGE";
	/**
	 * Matched with startsWith elsewhere, so entry order does not change any result; this class
	 * reads it only in phonePrefixes and toString.
	 */
	private String[] PHONE_PREFIXES = { "011", "1787", "1939", "1340", "1670",
			"1671", "1403", "1587", "1780", "1264", "1268", "1684", "1242",
			"1246", "1441", "1250", "1604", "1778", "1284", "1600", "1345",
			"1670", "1767", "1809", "1829", "1849", "1473", "1671", "1876",
			"1204", "1431", "1664", "1506", "1709", "1902", "1226", "1249",
			"1289", "1343", "1365", "1416", "1437", "1519", "1613", "1647",
			"1705", "1807", "1905", "1418", "1438", "1450", "1514", "1579",
			"1581", "1819", "1873", "1306", "1721", "1869", "1758", "1784",
			"1868", "1649", "1867", "1236", "1257", "1263", "1273", "1354",
			"1367", "1368", "1382", "1387", "1428", "1460", "1468", "1474",
			"1487", "1537", "1548", "1568", "1584", "1590", "1639", "1658",
			"1672", "1683", "1692", "1742", "1753", "1825", "1851", "1871", 
			"1879", "1942" };

	private String CARRIER_NAME = "";
	private String CARRIER_ACCESS_NUMBER = "";
	private String[] CARRIER_ACCESS_NUMBERS = null;
	private String[] MX_CARRIER_ACCESS_NUMBERS = null;
	private String CARRIER_HTTP_URL = "";

	public static CarrierConstants get(Context ctx) {
		if (_instance == null) {
			_instance = new CarrierConstants(ctx);
		}
		return _instance;
	}

	public CarrierConstants(Context ctx) {
		Resources res = ctx.getResources();
		//setup access numbers, http url, and company name
		CARRIER_ACCESS_NUMBERS = res.getStringArray(R.array.access_numbers);
		MX_CARRIER_ACCESS_NUMBERS = res.getStringArray(R.array.mx_access_numbers);
		
		CARRIER_HTTP_URL = res.getString(R.string.url);
		
		CARRIER_NAME = res.getString(R.string.carrier_name);
	}

	/**
	 * Returns the array itself, not a copy, so changes a caller makes are seen by every later user
	 * of this instance.
	 */
	public String[] phonePrefixes() {
		return PHONE_PREFIXES;
	}

	// picks a random access number, using the Mexican list when the device locale is Mexico
	public String getNewCarrierAccessNumber(Context ctx) {
		// Each call picks afresh, so two calls can return different numbers; Random.nextInt throws
		// IllegalArgumentException if the chosen list is empty.
		Random random = new Random();
		String ctyCode = ctx.getResources().getString(
				R.string.mexico_country_code);
		// Compares the locale's three-letter ISO country code, ignoring case, with the
		// mexico_country_code resource; any other country falls through to the default list.
		if (ctx.getResources().getConfiguration().locale.getISO3Country()
				.equalsIgnoreCase(ctyCode)) {
			int inx = random.nextInt(MX_CARRIER_ACCESS_NUMBERS.length);
			// The pick is also stored in CARRIER_ACCESS_NUMBER, replacing the previous one.
			CARRIER_ACCESS_NUMBER = MX_CARRIER_ACCESS_NUMBERS[inx];
			return CARRIER_ACCESS_NUMBER;
		}
			int inx = random.nextInt(CARRIER_ACCESS_NUMBERS.length);
			CARRIER_ACCESS_NUMBER = CARRIER_ACCESS_NUMBERS[inx];
			return CARRIER_ACCESS_NUMBER;
	}

	public String carrierAccessNumbers() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		// Each number is followed by a space, so ["A","B"] renders as "{A B }" and an empty list
		// as "{}".
		for (int i = 0; i < CARRIER_ACCESS_NUMBERS.length; i++) {
			sb.append(CARRIER_ACCESS_NUMBERS[i]).append(" ");
		}
		sb.append("}");
		return sb.toString();
	}

	public String carrierHttpURL() {
		return CARRIER_HTTP_URL;
	}

	public String carrierName() {
		return CARRIER_NAME;
	}

	/**
	 * Plain prefix test, so a null dialedNumber throws NullPointerException.
	 */
	public boolean startsWithAccessNumber(final String dialedNumber) {
		// Returns on the first entry that is a prefix of the input; with no match, or an empty
		// list, the result is false.
		for (String number : CARRIER_ACCESS_NUMBERS) {
			if (dialedNumber.startsWith(number))
				return true;
		}
		return false;
	}

	public boolean startsWithMexicoAccessNumber(final String dialedNumber) {
		for (String number : MX_CARRIER_ACCESS_NUMBERS) {
			if (dialedNumber.startsWith(number))
				return true;
		}
		return false;
	}

	/**
	 * Debug text: the summary line, then each prefix as a " 011," style piece, which leaves a
	 * trailing comma.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("carrierName=" + CARRIER_NAME + " :: carrierAccessNumber="
				+ carrierAccessNumbers() + " :: carrierHttpUrl="
				+ CARRIER_HTTP_URL);

		sb.append("\nPREFIXES:\n");
		for (String pref : PHONE_PREFIXES) {
			sb.append(" " + pref + ",");
		}
		return sb.toString();
	}

}
