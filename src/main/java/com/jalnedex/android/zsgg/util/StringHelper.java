/*
 * Matches an email as a whole against local part, @ and a dotted domain.
 */
package com.jalnedex.android.zsgg.util;

public class StringHelper {
	public static boolean checkEmail(String email) {
		return email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}
}
