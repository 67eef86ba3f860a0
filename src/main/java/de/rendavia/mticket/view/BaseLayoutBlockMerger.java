package de.rendavia.mticket.view;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import de.rendavia.mticket.common.FormatUtils;
import de.rendavia.mticket.model.payment.Payment;
import de.rendavia.mticket.model.payment.PaymentFee;
import de.rendavia.mticket.model.product.BaseLayoutBlock;
import de.rendavia.mticket.model.product.BaseLayoutField;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.tickeos.mobile.android.R;

/**
 * Adds to the summary's layout blocks what the app knows and the cart price answer does not: the
 * chosen payment's own fields, its fee and, for an anonymous purchase, the choice to keep the
 * customer data for the next one. Each returns a new list; the given blocks are not changed.
 */
public class BaseLayoutBlockMerger {

    static final String BLOCK_PAYMENT = "payment_method";
    static final String BLOCK_CUSTOMER = "customer";

    private BaseLayoutBlockMerger() {
    }

    /**
     * The payment's layout blocks follow the block holding the payment choice, their fields sent
     * in the "payment_method" block.
     */
    public static List<BaseLayoutBlock> mergePaymentBlocks(List<BaseLayoutBlock> blocks, Payment payment) {
        List<BaseLayoutBlock> merged = new ArrayList<>(blocks);
        if (payment == null || !payment.hasLayoutBlocks()) {
            return merged;
        }
        int at = indexOfBlockWith(merged, BLOCK_PAYMENT);
        for (BaseLayoutBlock block : payment.getLayoutBlocks()) {
            BaseLayoutBlock copy = copy(block);
            List<BaseLayoutField> fields = new ArrayList<>();
            for (BaseLayoutField field : copy.getFields()) {
                JsonObject json = new Gson().toJsonTree(field).getAsJsonObject();
                json.addProperty("request_block", BLOCK_PAYMENT);
                fields.add(new Gson().fromJson(json, BaseLayoutField.class));
            }
            copy.getFields().clear();
            copy.getFields().addAll(fields);
            merged.add(at < 0 ? merged.size() : ++at, copy);
        }
        return merged;
    }

    /**
     * The fee and the total it comes to, as a line after the payment choice.
     */
    public static List<BaseLayoutBlock> mergePaymentFeeBlocks(List<BaseLayoutBlock> blocks, PaymentFee fee) {
        List<BaseLayoutBlock> merged = new ArrayList<>(blocks);
        if (fee == null) {
            return merged;
        }
        JsonObject field = field("fixed", "payment_fee", BLOCK_PAYMENT, fee.getHintText());
        JsonObject content = new JsonObject();
        content.addProperty("value", fee.hasTotalPrice() ? FormatUtils.formatPrice(fee.getTotalPrice(), null) : "");
        field.add("content", content);
        int at = indexOfBlockWith(merged, BLOCK_PAYMENT);
        merged.add(at < 0 ? merged.size() : at + 1, block(field));
        return merged;
    }

    /**
     * A checkbox to keep the customer data for the next anonymous purchase, at the end of the
     * customer block (or in a block of its own).
     */
    public static List<BaseLayoutBlock> mergeCustomerDataPrefillCheckbox(Context context, List<BaseLayoutBlock> blocks) {
        List<BaseLayoutBlock> merged = new ArrayList<>(blocks);
        JsonObject field = field("checkbox",
                MobileShopPrefKey.UNREGISTERED_CUSTOMER_CHECKBOX_PREFILL_PERSONALDATA.toString(), BLOCK_CUSTOMER,
                context.getString(R.string.eos_ms_summary_prefill_customer_data));
        int at = indexOfBlockWith(merged, BLOCK_CUSTOMER);
        if (at < 0) {
            merged.add(block(field));
        } else {
            BaseLayoutBlock customer = copy(merged.get(at));
            customer.getFields().add(new Gson().fromJson(field, BaseLayoutField.class));
            merged.set(at, customer);
        }
        return merged;
    }

    private static int indexOfBlockWith(List<BaseLayoutBlock> blocks, String requestBlock) {
        for (int i = 0; i < blocks.size(); i++) {
            for (BaseLayoutField field : blocks.get(i).getFields()) {
                if (requestBlock.equals(field.getRequestBlock())) {
                    return i;
                }
            }
        }
        return -1;
    }

    private static JsonObject field(String type, String name, String requestBlock, String label) {
        JsonObject field = new JsonObject();
        field.addProperty("type", type);
        field.addProperty("name", name);
        field.addProperty("request_block", requestBlock);
        field.addProperty("label", label);
        return field;
    }

    private static BaseLayoutBlock block(JsonObject field) {
        BaseLayoutBlock block = new BaseLayoutBlock();
        block.getFields().add(new Gson().fromJson(field, BaseLayoutField.class));
        return block;
    }

    private static BaseLayoutBlock copy(BaseLayoutBlock block) {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(block), BaseLayoutBlock.class);
    }
}
