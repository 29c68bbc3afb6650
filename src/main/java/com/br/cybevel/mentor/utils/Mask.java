/*
 * Strips mask punctuation from text and builds a TextWatcher that rewrites an EditText so its
 * characters follow a '#' pattern as the user types.
 */
package com.br.cybevel.mentor.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public abstract class Mask {
	public static String unmask(String s) {
		return s.replaceAll("[.]", "").replaceAll("[-]", "").replaceAll("[/]", "").replaceAll("[(]", "").replaceAll("[)]","");
	}
	
	public static TextWatcher insert(final String mask, final EditText ediTxt) {
		return new TextWatcher() {
			boolean isUpdating;
			String old = "";

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String str = Mask.unmask(s.toString());
				String maskCurrent = "";
				// setText below fires this callback again; the flag makes that echo only store the
				// unmasked text in old instead of reformatting without end.
				if (isUpdating) {
					old = str;
					isUpdating = false;
					return;
				}
				int i = 0;
				for (char m : mask.toCharArray()) { 
					// Literal characters are inserted only while the text grows. With mask ###.###
					// and old 123, typing 4 gives 123.4. When text is deleted, literals are
					// skipped and only the bare characters remain.
					if (m != '#' && str.length() > old.length()) {
						maskCurrent += m;
						continue;
					}
					try {
						maskCurrent += str.charAt(i);
					} catch (Exception e) {
						break;
					}
					i++;
				}
				isUpdating = true;
				ediTxt.setText(maskCurrent);
				ediTxt.setSelection(maskCurrent.length());
			}

			public void afterTextChanged(Editable s) {}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {}
		};
	}
}
