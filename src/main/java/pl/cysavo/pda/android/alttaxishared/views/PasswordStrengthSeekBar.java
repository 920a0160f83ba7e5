/*
 * Maps a password to a progress step and a bar tint: setPassword passes non-empty text to
 * updateStrength, which sums the criterion weights in calculateStrength and turns the sum into one
 * of five progress steps and one of four colors.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import java.util.regex.Pattern;

import pl.cysavo.pda.android.easysharebusiness.R;

/* The password strength indicator.
 * Each met criterion adds its own weight to the strength:
 * + at least one lower case letter
 * + at least one upper case letter
 * + at least one digit
 * + at least one special character
 * + length of at least 12 characters
 * The sum sets the progress and the tint of the bar. */
public final class PasswordStrengthSeekBar extends ProgressBar {
	/**
	 * Each pattern is wrapped in .* because matches() must match the whole string, so these only
	 * test presence. A character outside the special class, such as an underscore or a space, adds
	 * nothing.
	 */
	private static final Pattern lowercasePattern   = Pattern.compile(".*[a-z].*");
	private static final Pattern uppercasePattern   = Pattern.compile(".*[A-Z].*");
	private static final Pattern digitPattern       = Pattern.compile(".*(\\d).*");
	private static final Pattern specialCharPattern = Pattern.compile(".*[.,@`#$%^&*(){}|/<>!?\\-+;:].*");

	public PasswordStrengthSeekBar(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	private boolean hasLowercase(final String password)  { return lowercasePattern.matcher(password).matches(); }
	private boolean hasUppercase(final String password)  { return uppercasePattern.matcher(password).matches(); }
	private boolean hasDigit(final String password)      { return digitPattern.matcher(password).matches(); }


	private boolean isLongEnough(final String password) { return password.length() >= 12; }

	private boolean hasSpecialChar(final String password) {
		return specialCharPattern.matcher(password).matches();
	}

	private int calculateStrength(final String password) {
		int strength = 0;

		// The weights are distinct powers of two from 16 to 256, so each combination gives its own
		// sum, at most 496. Example: "abcD1" gives 16 + 32 + 64 = 112.
		if (hasLowercase(password))  strength += 16;
    	if (hasUppercase(password))  strength += 32;
		if (hasDigit(password))      strength += 64;
		if (hasSpecialChar(password)) strength += 128;
    	if (isLongEnough(password))  strength += 256;

		return strength;
	}

	private boolean updateStrength(final String password) {
		final int strength = calculateStrength(password);

		setProgressTintList(ColorStateList.valueOf(colorForStrength(strength)));
		setProgress(progressForStrength(strength));
		// True for any sum of 17 or more, which excludes only no criteria or a lowercase letter
		// alone (16).
		return (strength >= 17);
	}

	private int progressForStrength(final int strength) {
		// Lowercase or uppercase alone stays under 48 and gives 25; sums below 240, the total of
		// the four character classes without length, give 50; 240 to 495 gives 75; only all five
		// criteria reach 496 and 100. Example: twelve digits give 64 + 256 = 320, so 75.
		if (strength == 0)
			return 0;
		else if (strength < 48)
			return 25;
		else if (strength < 240)
			return 50;
    	else if (strength < 496)
			return 75;
		else
			return 100;
	}

	private int colorForStrength(final int strength) {
		// Same thresholds as progressForStrength, except that a sum of 0 also gets the weak color.
		if (strength < 48)
			return getResources().getColor(R.color.passwordStrengthWeak);
		else if (strength < 240)
			return getResources().getColor(R.color.passwordStrengthFair);
		else if (strength < 496)
			return getResources().getColor(R.color.passwordStrengthGood);
		else
			return getResources().getColor(R.color.passwordStrengthStrong);
	}

	public void setPassword(final String password) {
		// Null or empty input leaves the previous progress and tint unchanged.
		if (!TextUtils.isEmpty(password))
       		updateStrength(password);
	}
}
