/*
 * One stateless shared instance serves every caller; the logo map is passed in on each call, so
 * the provider keeps nothing between calls.
 */
package de.rendavia.mticket.buyticket.payment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import java.util.Map;

import de.rendavia.mticket.cache.UrlDrawableCache;
import de.rendavia.mticket.model.payment.Payment;

/**
 * Finds a payment's logo: a downloaded logo resource, else the logo URL through UrlDrawableCache
 * (which loads it for later), else a plain grey card.
 */
public class PaymentLogoProvider {

    private static final PaymentLogoProvider INSTANCE = new PaymentLogoProvider();

    public static PaymentLogoProvider getInstance() {
        return INSTANCE;
    }

    public Drawable getPaymentLogo(Payment payment, Context context, Map<String, Drawable> logos) {
        String logo = payment.getLogoResourceIdentifier();
        Drawable drawable = null;
        if (logo != null && logos != null && logos.containsKey(logo)) {
            Drawable source = logos.get(logo);
            Drawable.ConstantState state = source.getConstantState();
            // A new, mutated drawable from the constant state lets the caller change bounds or
            // tint without altering the stored logo; without a constant state the source itself is
            // mutated.
            drawable = state != null ? state.newDrawable(context.getResources()).mutate() : source.mutate();
        } else if (logo != null && logo.startsWith("http") && UrlDrawableCache.getDefault() != null) {
            drawable = UrlDrawableCache.getDefault().getDrawableOrLoad(logo);
        }
        if (drawable == null) {
            // Sizes are in dp: at density 2.0 the card is 96 by 64 pixels with an 8 pixel corner
            // radius.
            float density = context.getResources().getDisplayMetrics().density;
            GradientDrawable card = new GradientDrawable();
            card.setColor(Color.LTGRAY);
            card.setCornerRadius(4 * density);
            card.setSize((int) (48 * density), (int) (32 * density));
            drawable = card;
        }
        return drawable;
    }
}
