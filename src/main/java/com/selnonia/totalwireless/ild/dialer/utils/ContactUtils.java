package com.selnonia.totalwireless.ild.dialer.utils;

import android.util.Log;

import com.selnonia.totalwireless.ild.dialer.constants.CarrierConstants;
import com.selnonia.totalwireless.ild.dialer.web.HttpConn;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Decides which dialed numbers are intercepted. interceptOrNot always uses the Selnonia rules.
 */
public class ContactUtils {
	/**
	 * matches() needs the whole string. Optional "+", then "011" and at least one digit, e.g.
	 * "+01152..." or "01144...".
	 */
	final static String INTERNATIONAL_A = "^\\+??011\\d+";
	/**
	 * "+" followed by a digit other than 1, e.g. "+44...". "+1..." falls through to ONE_PLUS.
	 */
	final static String INTERNATIONAL_B = "^\\+[0,2-9][\\d]+";
	/**
	 * Optional "+", optional "1", then 2-9 and at least one more digit, e.g. "3055551234" or
	 * "+13055551234".
	 */
	final static String ONE_PLUS = "^\\+??1??[2-9][0-9]+";	
	/**
	 * Raw prefixes, so both "+1787..." and a bare "787..." skip interception.
	 */
	final static String[] IGNORES = { "1787", "+1787", "787", "1939", "+1939", "939"};

	public static boolean interceptOrNot(final String number, final CarrierConstants carrier) {
		Log.d("DEBUG", "Phone Number:" + number + " Carrier:" + carrier.carrierName());
		return interceptOrNotSelnonia(number, carrier);
	}
	
/**
 * Unlike the Selnonia rule, short numbers are not intercepted here. Digits are stripped only after
 * the length check, so "+52..." becomes "52..." and stays local.
 */
public static boolean interceptOrNotMX(String number, CarrierConstants carrier) {
		Log.d("DEBUG", "Phone Number:" + number + " Carrier:" + carrier.carrierName());
		
		if (number.length() < 3)
			return false;
		
		number = number.replaceAll("[^\\d]", ""); // remove all non-digits
		if (!number.startsWith("52") && !number.startsWith("01152"))
			return true;
		
		return false;
	}
	
	public static boolean interceptOrNotSelnoniaVALIDATE(String number) {
		return HttpConn.validateDestinationNumber(number);
	}

	/**
	 * Order matters: the ignore list beats the short-number rule. Input is not stripped, so
	 * "305-555-1234" matches no pattern and returns false.
	 */
	public static boolean interceptOrNotSelnonia(final String number, final CarrierConstants carrier) {
		Log.i(ContactUtils.class.getName(), "interceptOrNotSelnonia => " + number);
		
		for(int i = 0; i < IGNORES.length; i++) {
			if(number.startsWith(IGNORES[i])) {
				return false;
			}
		}
		
		if(number.length() < 3) {
			//numbers with two or fewer digits are intercepted
			return true;
		}
		
		Pattern p = Pattern.compile(INTERNATIONAL_A);
		Matcher m = p.matcher(number);
		Log.i(ContactUtils.class.getName(), "Matching: Pattern: " + p.pattern() + " against: " + number + " Matches: " + m.matches());
		if(m.matches()) {
			return true;
		} 

		p = Pattern.compile(INTERNATIONAL_B);
		m = p.matcher(number);
		Log.i(ContactUtils.class.getName(), "Matching: Pattern: " + p.pattern() + " against: " + number + " Matches: " + m.matches());
		if(m.matches()) {
			return true;
		} 

		p = Pattern.compile(ONE_PLUS);
		m = p.matcher(number);
		Log.i(ContactUtils.class.getName(), "Matching: Pattern: " + p.pattern() + " against: " + number + " Matches: " + m.matches());
		if(m.matches()) {
			if(!hasInterceptPrefix(number, carrier)) {
				return false;
			}
			return true;
		}
		
		return false;
	}

	public static boolean interceptOrNotGeneric(final String number, final CarrierConstants carrier) {
		//all short numbers are intercepted
		if (number.length() < 3)
			return true;
		
		//if numbers has a TF prefix then intercept the call
		if (ContactUtils.hasInterceptPrefix(number, carrier))
			return true;

		//all ADDRESS BOOK CONTACTS starting with + will be intercepted
		//TODO: revisit this in the future
		if (number.startsWith("+"))
			return true;

		// US&INTERNATIONAL 0011..."
		//TODO: revisit this in the future
		if (number.startsWith("00"))
			return true;

		// CHECK THE LONG DISTANCE PREFIXES AND EXCLUDE ANY OTHER
		if (number.startsWith("0")) {
			try {
				// "0" or "01" throws here and is intercepted. "011..." is intercepted, "012..." is
				// not.
				if (number.charAt(1) == '1') {
					if (number.charAt(2) == '1')
						return true;
				}
			} catch (IndexOutOfBoundsException e) {
				//out of bounds just return TRUE and continue the call
				return true;
			}
			return false;
		}

		return false;
	}


	/**
	 * Drops "+", keeps numbers starting with 0 or 1, and prefixes "1" otherwise, e.g. "7875551234"
	 * becomes "17875551234" and matches "1787".
	 */
	private static boolean hasInterceptPrefix(final String number, final CarrierConstants carrier) {
		String num = number.startsWith("+") ? number.substring(1) : 
						number.startsWith("0") ? number :
						number.startsWith("1") ? number : "1" + number;
		boolean intercept = false;
		for (String prefix : carrier.phonePrefixes()) {
			if (num.startsWith(prefix))
				intercept = true;
		}
		Log.i(ContactUtils.class.getName(), "INPUT: " + number + " STRIPPED: " + num +  " INTERCEPT=" + intercept);
		return intercept;
	}
}
