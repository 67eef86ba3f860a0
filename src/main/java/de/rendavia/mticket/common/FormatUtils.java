package de.rendavia.mticket.common;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;

/**
 * Formats values for display.
 */
public class FormatUtils {

    private FormatUtils() {
    }

    /**
     * A price in the device's format with its currency, e.g. "€2.90" or "2,90 €". A null price
     * gives an empty text; an unknown currency code is written after the number.
     */
    public static String formatPrice(BigDecimal price, String currency) {
        if (price == null) {
            return "";
        }
        NumberFormat format = NumberFormat.getCurrencyInstance();
        try {
            format.setCurrency(Currency.getInstance(currency));
        } catch (IllegalArgumentException | NullPointerException e) {
            NumberFormat plain = NumberFormat.getNumberInstance();
            plain.setMinimumFractionDigits(2);
            plain.setMaximumFractionDigits(2);
            return plain.format(price) + (currency != null ? " " + currency : "");
        }
        return format.format(price);
    }
}
