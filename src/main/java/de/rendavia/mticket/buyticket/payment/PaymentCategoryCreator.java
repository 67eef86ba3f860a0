package de.rendavia.mticket.buyticket.payment;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import de.rendavia.mticket.model.payment.Payment;

/**
 * Splits payment methods into the list's sections: stored payments first, then the possible ones.
 * Outside a purchase only the methods that can be stored on their own are possible.
 */
public class PaymentCategoryCreator {

    private PaymentCategoryCreator() {
    }

    public static ArrayList<PaymentCategory> categorizePayments(Context context, boolean purchaseFlow, List<Payment> payments) {
        List<Payment> stored = new ArrayList<>();
        List<Payment> possible = new ArrayList<>();
        for (Payment payment : payments) {
            if (payment.isStored()) {
                stored.add(payment);
            } else if (purchaseFlow || payment.isStorableStandalone()) {
                possible.add(payment);
            }
        }
        ArrayList<PaymentCategory> categories = new ArrayList<>();
        if (!stored.isEmpty()) {
            categories.add(new PaymentCategory(PaymentCategory.TYPE_STORED, stored));
        }
        if (!possible.isEmpty()) {
            categories.add(new PaymentCategory(PaymentCategory.TYPE_POSSIBLE, possible));
        }
        return categories;
    }
}
