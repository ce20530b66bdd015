/*
 * Static helpers that check emails, phone numbers and passwords against patterns, normalize and
 * space out phone digits, render a date relative to now using string resources, generate random
 * letter-and-digit strings, and build an image URL carrying the signed-in user's access token. The
 * methods share no state, so they can be called in any order.
 */
package com.galrilix.galrilix.utils;

import android.content.Context;
import android.util.Patterns;

import com.galrilix.galrilix.R;
import com.github.kevinsawicki.http.HttpRequest;
import com.galrilix.galrilix.restservices.ServerAPIFactory;
import com.galrilix.galrilix.security.AuthManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

public class Utils {
	public static boolean isEmailValid(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
	public static boolean isPhoneNumberValid(String phone) {
		return phone != null && Patterns.PHONE.matcher(phone).matches();
	}
	/**
	 * Spaces digits by length: 7 gives "555 1234", 10 gives 3-3-4 groups, and 11 or 12 digits get
	 * a "+" and a 1- or 2-digit prefix, as in "841234567890" becoming "+84 123 456 7890". Any
	 * other length is returned unchanged.
	 */
	public static String formatPhoneNumber(String pn) {
		int pnLen = pn.length();
		switch (pnLen) {
		case 7:
			pn = String.format("%s %s", pn.substring(0, 3), pn.substring(3, 7));
			break;
		case 10:
			pn = String.format("%s %s %s", pn.substring(0, 3), pn.substring(3, 6), pn.substring(6, 10));
			break;
		case 11:
			pn = String.format("+%s %s %s %s", pn.substring(0, 1), pn.substring(1, 4), pn.substring(4, 7), pn.substring(7, 11));
			break;
		case 12:
			pn = String.format("+%s %s %s %s", pn.substring(0, 2), pn.substring(2, 5), pn.substring(5, 8), pn.substring(8, 12));
			break;
		}
		return pn;
	}
	/**
	 * Rewrites the number so it starts with 84: "+84912" drops the plus, "0912" becomes "84912",
	 * and "912" becomes "84912". Input that already starts with 84 is kept. A leading "+" is only
	 * stripped, so "+1555" becomes "1555".
	 */
	public static String resolvePhoneNumber(String phoneNumber) {
		phoneNumber = phoneNumber.trim();
		if(phoneNumber.indexOf("+") == 0) {
			phoneNumber = phoneNumber.substring(1);
		} else if(phoneNumber.indexOf("0") == 0) {
			phoneNumber = "84" + phoneNumber.substring(1);
		} else if(phoneNumber.indexOf("84") != 0) {
			phoneNumber = "84" + phoneNumber;
		}
		return phoneNumber;
	}
	public static boolean isPasswordValid(String password){
		// Accepts only 6 to 15 ASCII letters or digits, so a space or symbol makes it fail.
		final String MY_REGEX = "[a-zA-Z0-9]{6,15}";
		Pattern p = Pattern.compile(MY_REGEX);
		return password!=null&&p.matcher(password).matches();}

	public static String timeResolver(Context context, Date dt) {
		// Create a Calendar instance for the current date, and one for the date of object to be resolved.
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(dt);

		if ( cal1.get(Calendar.YEAR) != cal2.get(Calendar.YEAR) ) {
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
			return sdf.format(dt);

		} else if ( cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
				&& cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH) ) {
			// "hh" is a 12-hour clock with no AM/PM marker.
			SimpleDateFormat sdf = new SimpleDateFormat("hh:mm", Locale.US);
			return context.getString(R.string.txt_today, sdf.format(dt));

		} else if (cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
				&& cal1.get(Calendar.DAY_OF_MONTH) - cal2.get(Calendar.DAY_OF_MONTH) > 1) {
			int diff = cal1.get(Calendar.DAY_OF_MONTH) - cal2.get(Calendar.DAY_OF_MONTH);
			return context.getString(R.string.txt_days_ago, diff);

		} else if (cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
				&& cal1.get(Calendar.DAY_OF_MONTH) - cal2.get(Calendar.DAY_OF_MONTH) == 1) {
			SimpleDateFormat sdf = new SimpleDateFormat("hh:mm", Locale.US);
			return context.getString(R.string.txt_yesterday, sdf.format(dt));

		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd", Locale.US);
			return sdf.format(dt);
		}
	}
	public static String getRandomString(int length) {

		char[] chars = "abcdefghijklmnopqrstuvwxyzQWERTYUIOPASDFGHJKLZXCVBNM0123456789".toCharArray();
		StringBuilder sb = new StringBuilder();
		Random random = new Random();
		// A zero or negative length returns an empty string.
		for (int i = 0; i < length; i++) {
			char c = chars[random.nextInt(chars.length)];
			sb.append(c);
		}

		return sb.toString();
	}

	public static String getPrescriptionImageUrl(String receiptId) {
		// Fills the receipt id into the URL template, then appends the current access token as the
		// access_token query parameter.
		return HttpRequest.append(
				new Formatter().format(ServerAPIFactory.GET_MEDICINE_RECEIPT_IMAGE_URL, receiptId).toString(),
				"access_token", AuthManager.getInstance().getAuthInfo().getAccessToken());
	}
}
