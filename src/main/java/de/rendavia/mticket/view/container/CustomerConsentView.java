package de.rendavia.mticket.view.container;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.rendavia.mticket.model.cartprice.CartPriceResponse;
import de.rendavia.mticket.model.product.BaseLayoutField;
import de.rendavia.mticket.modelutils.CustomerConsentHelper;

/**
 * Beside the buy button: the consents a purchase needs, which the customer gives by buying (when
 * the backend shows consents inline). One line per consent, its links clickable.
 */
public class CustomerConsentView extends LinearLayout {

    public CustomerConsentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void updateCustomerConsent(Activity activity, CartPriceResponse response) {
        removeAllViews();
        if (response.getCart() == null || response.getCart().getSummary() == null) {
            return;
        }
        for (BaseLayoutField field : CustomerConsentHelper.getCustomerConsentFields(
                response.getCart().getSummary().getLayoutBlocks(), true)) {
            TextView text = new TextView(activity);
            text.setText(Html.fromHtml(field.hasLabelHtml() ? field.getLabelHtml() : field.getLabel(), Html.FROM_HTML_MODE_COMPACT));
            text.setMovementMethod(LinkMovementMethod.getInstance());
            addView(text);
        }
    }
}
