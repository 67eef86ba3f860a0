/*
 * Shows a list of payment methods as rows that are either stored payments, possible payments or a
 * single section header, built from a list of payment categories. setList flattens the categories
 * into (view type, payment) pairs, and each category's type becomes the view type of its rows.
 * onCreateViewHolder builds a styled view for each view type, and onBindViewHolder fills it, first
 * asking the FeatureChecker whether the payment's needed features are available. Row clicks and
 * default-checkbox changes go to the two callbacks given to the constructor, which the owning
 * screen provides. setList must be called before the RecyclerView asks for item counts or views.
 */
package de.rendavia.mticket.buyticket.payment;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.rendavia.mticket.FeatureChecker;
import de.rendavia.mticket.helper.EosViewUtils;
import de.rendavia.mticket.model.payment.Payment;
import de.tickeos.mobile.android.R;

import eos.uptrade.ui_components.EosUiListItemPayment;
import eos.uptrade.ui_components.EosUiText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class PaymentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int STORED_PAYMENT_VIEW_TYPE = 0;
    private static final int POSSIBLE_PAYMENT_VIEW_TYPE = 1;
    private static final int SECTION_VIEW_TYPE = 2;
    private final FeatureChecker mFeatureChecker;
    private final PaymentCallback callback;
    private final DefaultPaymentCallback defaultPaymentCallback;
    /**
     * Flattened rows in display order; first is the view type, second is the payment or null for
     * the header row.
     */
    private List<Pair<Integer, Payment>> mPaymentCategoriesFlatten;
    /**
     * Logo drawables keyed by string, passed through to PaymentLogoProvider on every bind.
     */
    private Map<String, Drawable> mLogoResources;

    PaymentListAdapter(FeatureChecker featureChecker,
            PaymentCallback callback,
            DefaultPaymentCallback defaultPaymentCallback) {
        this.mFeatureChecker = featureChecker;
        this.callback = callback;
        this.defaultPaymentCallback = defaultPaymentCallback;
    }

    @Override
    public int getItemCount() {
        return mPaymentCategoriesFlatten.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The stored type doubles as the view type, so a category whose type is not 0, 1 or 2 ends
        // up as an empty plain View.
        return mPaymentCategoriesFlatten.get(position).first;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Header rows have no payment and get their fixed text in the holder constructor, so there
        // is nothing to bind.
        if (mPaymentCategoriesFlatten.get(position).first == SECTION_VIEW_TYPE){
            return;
        }
        // A payment counts as available only when isAvailable returns 0; the checker's message is
        // passed on unchanged and, when non-null, overrides the row's text in bind.
        boolean available = mFeatureChecker.isAvailable(mPaymentCategoriesFlatten.get(position).second
                .getNeededFeatures()) == 0;
        if (holder instanceof StoredPayment) {
            ((StoredPayment) holder)
                    .bind(
                            mPaymentCategoriesFlatten.get(position).second,
                            mLogoResources,
                            callback,
                            defaultPaymentCallback,
                            available,
                            mFeatureChecker.getMessage()
                    );
        } else if (holder instanceof PossiblePayment) {
            ((PossiblePayment) holder)
                    .bind(
                            mPaymentCategoriesFlatten.get(position).second,
                            mLogoResources,
                            callback,
                            available,
                            mFeatureChecker.getMessage()
                    );

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == STORED_PAYMENT_VIEW_TYPE) {
            EosUiListItemPayment item = new EosUiListItemPayment(parent.getContext(), null, R.attr.eosUiListItemPaymentCardStyle);
            item.setHasBorder(true);
            item.setCardState(5);
            item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMarginStart((int) parent.getResources().getDimension(R.dimen.eos_ms_tickeos_payment_list_margin_horizontal_fix));
            layoutParams.setMarginEnd((int) parent.getContext().getResources().getDimension(R.dimen.eos_ms_tickeos_payment_list_margin_horizontal_fix));
            item.setLayoutParams(layoutParams);
            // The favorite control is shown only when there is a callback to report a new default
            // to.
            item.setHasFavorite(defaultPaymentCallback != null);
            return new StoredPayment(item);
        }
        if (viewType == POSSIBLE_PAYMENT_VIEW_TYPE) {
            EosUiListItemPayment item = new EosUiListItemPayment(parent.getContext(), null, R.attr.eosUiListItemPaymentImageStyle);
            item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            item.setCardState(2);
            return new PossiblePayment(item);
        }
        if (viewType == SECTION_VIEW_TYPE) {
            EosUiText item = new EosUiText(parent.getContext(), null, R.attr.eosUiTextSubtitleStyle);
            item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The header gets vertical padding only when it is not the first row, which is the
            // multi-category case where it sits between two groups.
            if(mPaymentCategoriesFlatten.get(0).first != SECTION_VIEW_TYPE){
                item.setPadding(
                        0,
                        (int) parent.getResources().getDimension(R.dimen.eos_ms_eos_payment_list_selection_header_padding_top ),
                        0,
                        (int) parent.getResources().getDimension(R.dimen.eos_ms_eos_payment_list_selection_header_padding_bottom)
                );
            }
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMarginStart((int) parent.getResources().getDimension(R.dimen.eos_ms_tickeos_payment_list_margin_horizontal_fix));
            layoutParams.setMarginEnd((int) parent.getContext().getResources().getDimension(R.dimen.eos_ms_tickeos_payment_list_margin_horizontal_fix));
            item.setLayoutParams(layoutParams);
            return new SectionHeader(item);
        }
        // Fallback for view types without a dedicated layout.
        return new OtherViewHolder(new View(parent.getContext()));
    }

    /**
     * Header placement: with one category the header goes first, e.g. one category of 3 payments
     * gives [H,p,p,p]; with several it follows the first category's payments, e.g. 2 and 3
     * payments give [p,p,H,p,p,p]. A null list gives no rows.
     */
    public void setList(ArrayList<PaymentCategory> categories, Map<String, Drawable> logoResources) {
        mPaymentCategoriesFlatten = new ArrayList<>();
        if (categories != null) {

            if (categories.size() == 1) {
                mPaymentCategoriesFlatten.add(new Pair<>(SECTION_VIEW_TYPE, null));
            }
            for (int i = 0; i < categories.size(); i++) {

                for (Payment p : categories.get(i).getPayments()) {
                    mPaymentCategoriesFlatten.add(new Pair<>(categories.get(i).getType(), p));
                }
                if (i == 0 && categories.size() > 1) {
                    mPaymentCategoriesFlatten.add(new Pair<>(SECTION_VIEW_TYPE, null));
                }
            }
        }
        mLogoResources = logoResources;
        // Every row may change, so the whole list is rebound.
        notifyDataSetChanged();
    }

    public static class OtherViewHolder extends RecyclerView.ViewHolder {

        OtherViewHolder(@NonNull View itemView) {
            super(itemView);
        }

    }

    static class SectionHeader extends RecyclerView.ViewHolder {
        public SectionHeader(@NonNull View itemView) {
            super(itemView);
            ((EosUiText) itemView).setText(itemView.getContext().getString(R.string.eos_ms_possible_payments));
        }
    }

    static class PossiblePayment extends RecyclerView.ViewHolder {
        EosUiListItemPayment item;

        public PossiblePayment(@NonNull View itemView) {
            super(itemView);
            item = (EosUiListItemPayment) itemView;
        }

        /**
         * The subtitle starts as the payment's hint text and is replaced by the availability
         * message when one is given.
         */
        void bind(Payment payment, Map<String, Drawable> logos, PaymentCallback callback, boolean isAvailable, CharSequence cause) {
            item.setHeadlineText(payment.getName());
            item.setSubtitleText(payment.getHintText());

            if (cause != null) {
                item.setSubtitleText(cause);
            }

            Drawable drawable = PaymentLogoProvider.getInstance().getPaymentLogo(payment, item.getContext(), logos);
            item.setPaymentImageDrawable(drawable);

            // Only rows that are both available and selectable get a click listener; the rest are
            // disabled.
            if (isAvailable && payment.isSelectable()) {
                item.setEnabled(true);
                item.setOnClickListener(v -> dispatchClick(callback, payment, v));
            } else {
                item.setEnabled(false);
            }
        }

        private static void dispatchClick(PaymentCallback callback, Payment payment, View v) {
            callback.onClick(payment);
        }
    }

    static class StoredPayment extends RecyclerView.ViewHolder {


        EosUiListItemPayment item;

        public StoredPayment(@NonNull View itemView) {
            super(itemView);
            item = (EosUiListItemPayment) itemView;
        }

        /**
         * The description text is set in increasing priority: cleared, then the fee hint, then the
         * availability message, then the default-payment label, so the last matching case wins.
         */
        void bind(Payment payment, Map<String, Drawable> logos, PaymentCallback callback, DefaultPaymentCallback defaultPaymentCallback, boolean isAvailable, CharSequence cause) {
            this.item.setHeadlineText(payment.getName());
            this.item.setSubtitleText(payment.getHintText());
            // Clearing first keeps a recycled row from showing the description of the payment it
            // showed before.
            this.item.setDescriptionText(null);
            if (payment.getFee() != null) {
                this.item.setDescriptionText(payment.getFee().getHintText());
            }
            if (cause != null) {
                this.item.setDescriptionText(cause);
            }
            if (payment.isCustomerDefault()) {
                this.item.setDescriptionText(this.item.getContext().getString(R.string.eos_ms_payment_is_default));
            }

            this.item.setHasFavorite(payment.isDefaultSettable());
            CheckBox checkBox = item.findViewById(R.id.eos_ui_list_item_payment_card_checkbox);
            // The old listener is detached before the checked state is set, so rebinding a
            // recycled row does not report a default change for the payment it showed before.
            checkBox.setOnCheckedChangeListener(null);
            this.item.setChecked(payment.isCustomerDefault());
            if (payment.isDefaultSettable()) {
                // Only a change to checked is reported; unchecking does nothing here.
                checkBox.setOnCheckedChangeListener((c, b) -> {
                    if (b) {
                        defaultPaymentCallback.onDefaultPaymentSet(payment);
                    }
                });
            }

            Drawable drawable = PaymentLogoProvider.getInstance().getPaymentLogo(payment, this.item.getContext(), logos);
            if (isAvailable && payment.isSelectable()) {
                this.item.setOnClickListener(v -> dispatchClick(callback, payment, v));
            } else {
                this.item.setOnClickListener(null);
                drawable.setColorFilter(EosViewUtils.getThemeColor(this.item.getContext(),
                        R.attr.eos_ms_tickeos_text_color_description),
                        PorterDuff.Mode.MULTIPLY);
            }
            this.item.setPaymentImageDrawable(drawable);
        }

        private static void dispatchClick(PaymentCallback callback, Payment payment, View v) {
            callback.onClick(payment);
        }
    }
}
