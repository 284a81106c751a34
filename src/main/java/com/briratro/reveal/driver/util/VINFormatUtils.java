/*
 * Builds styled VIN text for display. transformToLink colors a whole VIN, while formatVIN
 * normalizes the VIN and chooses a layout by its length. Each formatVIN layout joins the localized
 * VIN label, a line break, and bold or gray spans from the two private span helpers.
 */
package com.briratro.reveal.driver.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.briratro.reveal.driver.R;

public final class VINFormatUtils {

    /**
     * Length at which formatVIN switches from the plain-prefix layout to the gray-head layout.
     */
    private static final int VIN_FORMAT_LIMIT_FOR_FIRST_PART = 17;
    /**
     * Used as the size of each displayed group: the bold tail and, for long VINs, the gray head.
     */
    private static final int MAX_VIN_LENGTH = 8;

    private VINFormatUtils() {
    }

    /**
     * Colors every character of vin with the primary blue resource; an empty vin gives an empty
     * span.
     */
    public static SpannableString transformToLink(Context context, String vin) {
        SpannableString content = new SpannableString(vin);
        content.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.primary_blue)), 0, vin.length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        return content;
    }

    /**
     * vin must be non-null, since replaceAll is called before any emptiness check.
     */
    public static SpannableString formatVIN(Context context, String vin) {

        // Whitespace is removed before the length checks, so 1A2 B3 counts as five characters.
        vin = vin.replaceAll("\\s+", "");
        vin = vin.toUpperCase(); /* should always have uppercase characters */

        // An empty or all-whitespace input shows the bold not-available text under the label.
        if (TextUtils.isEmpty(vin)) {
            CharSequence formattedVin = TextUtils.concat(context.getString(R.string.vin), "\n", makeStyleBold(context.getString(R.string.not_available)));
            return new SpannableString(formattedVin);
        } else if (vin.length() < MAX_VIN_LENGTH) {
            // Under eight characters, the whole VIN is bold with no grouping.
            return new SpannableString(TextUtils.concat(context.getString(R.string.vin), "\n", makeStyleBold(vin)));
        } else if (vin.length() < VIN_FORMAT_LIMIT_FOR_FIRST_PART) { //show the last 8 characters as a separate bold group for VINs shorter than 17 characters
            // For 8 to 16 characters, an 11-character ABC12345678 gives plain prefix ABC and bold
            // tail 12345678. At exactly 8 characters the prefix is empty, so no space is added.
            final String firstPartWithoutLastVinGroup = vin.substring(0, vin.length() - MAX_VIN_LENGTH);
            return new SpannableString(TextUtils.concat(
                    context.getString(R.string.vin),
                    "\n",
                    firstPartWithoutLastVinGroup,
                    firstPartWithoutLastVinGroup.length() > 0 ? " " : "",  // separator only when there is a first group
                    makeStyleBold(vin.substring(vin.length() - MAX_VIN_LENGTH))
            ));
        } else {
            // At 17 or more characters, the first 8 are gray and the last 8 are bold. Characters
            // from index 8 up to the length minus 8 are not shown, so a 17-character VIN leaves
            // out index 8.
            return new SpannableString(TextUtils.concat(
                    context.getString(R.string.vin),
                    "\n",
                    setSpanAsFadedGray(
                            context,
                            vin.substring(0, MAX_VIN_LENGTH)
                    ),
                    " ",
                    makeStyleBold(vin.substring(vin.length() - MAX_VIN_LENGTH))
            ));
        }
    }

    private static SpannableString makeStyleBold(String vin) {
        SpannableString content = new SpannableString(vin);
        content.setSpan(new StyleSpan(Typeface.BOLD), 0, vin.length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        return content;
    }

    private static SpannableString setSpanAsFadedGray(Context context, String vin) {
        SpannableString vinWithAlteredColor = new SpannableString(vin);
        vinWithAlteredColor.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.primary_light_gray)), 0,
                vinWithAlteredColor.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return vinWithAlteredColor;
    }

}
