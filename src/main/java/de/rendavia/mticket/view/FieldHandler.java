/*
 * Keeps the layout fields of one product form, indexed by request block and field name, and passes
 * values, server errors, corrections, activity results and lifecycle calls to each field's view
 * type. The constructor gathers the fields and builds the index, and registers this handler as
 * each view type's container. Lookups and fills descend into the sub-handlers that subproduct
 * fields expose, so handlers form a tree. Server validation errors that no field takes are queued
 * in a shared list and shown together in one dialog when setErrors or hasLocalErrors ends, which
 * also empties the queue.
 */
package de.rendavia.mticket.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.CustomErrorDialog;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.SummaryResult;
import de.rendavia.mticket.model.manifest.SemesterInferfaces;
import de.rendavia.mticket.model.price.Correction;
import de.rendavia.mticket.model.price.LayoutFieldIdentification;
import de.rendavia.mticket.model.price.ValidationError;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.modelutils.FieldRoleMapper;
import de.rendavia.mticket.tracking.Tracking;
import de.rendavia.mticket.view.viewtypes.ViewType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper class for the {@link LayoutBlockView} and {@link LayoutFieldManager} fields.
 */
public abstract class FieldHandler {

    private static final String TAG = "FieldHandler";
    public static final String BLOCK_FIELDS = "fields";
    public static final String BLOCK_PERSONALIZATION = "personalization";
    public static final String BLOCK_SUBPRODUCTS = "subproducts";
    public static final String BLOCK_EXTERNAL_ENTITLEMENT = "external_entitlement";
    public static final String BLOCK_CUSTOMER = "customer";
    public static final String BLOCK_CUSTOMER_PHOTO = "customer_photo";
    /**
     * Field names that fillFields forwards to every subproduct's sub-handler when this handler
     * cannot place them itself.
     */
    private static final ArrayList<String> FIELDS_TO_SEARCH_IN_SUBPRODUCTS = new ArrayList<>();

    /**
     * Maps a request block to the field names listed under it; the block here is the fixed
     * "fields" block.
     */
    private static final Map<String, List<String>> DENY_PERSONALIZATION_SWITCH;

    private static final Map<String, List<String>> DENY_VALIDATION_DATE;

    protected final Context mContext;

    protected final List<LayoutBlockView> mLayoutBlocks;
    protected final List<LayoutFieldManager> mLayoutFields;

    /**
     * Request block name to (field name to manager); both levels are LinkedHashMaps, so iteration
     * follows the order in which fields were indexed.
     */
    private final Map<String, Map<String, LayoutFieldManager>> mFields = new LinkedHashMap<>();
    private boolean mIsSubFieldHandler;

    static {
        FIELDS_TO_SEARCH_IN_SUBPRODUCTS.add("location");
        FIELDS_TO_SEARCH_IN_SUBPRODUCTS.add("via");
        FIELDS_TO_SEARCH_IN_SUBPRODUCTS.add("destination");
        FIELDS_TO_SEARCH_IN_SUBPRODUCTS.add("quantity");
        DENY_PERSONALIZATION_SWITCH = new HashMap<>();
        List<String> personalizationSwitchField = new ArrayList<>();
        personalizationSwitchField.add("personalization_switch");
        DENY_PERSONALIZATION_SWITCH.put(BLOCK_FIELDS, personalizationSwitchField);
        DENY_VALIDATION_DATE = new HashMap<>();
        List<String> validationDateField = new ArrayList<>();
        validationDateField.add("validation_date");
        DENY_VALIDATION_DATE.put(BLOCK_FIELDS, validationDateField);
    }

    /**
     * Errors no field could show; filled by addError and by view types, emptied by
     * showUnhandledValidationErrors.
     */
    private ArrayList<UnhandledError> mUnhandledValidationErrors = new ArrayList<>();

    private ArrayList<FieldEventListener> mEventListeners = new ArrayList<>();

    /**
     * Guards onResume so the view types get only one onResume per pause, even when
     * initLayoutFieldViews and the host both call it.
     */
    private boolean mIsResumed = false;

    /**
     * Exactly one source is used: if layoutBlocks is non-null, the fields come from the blocks in
     * order and layoutfields is ignored. Otherwise the given field list is kept as it is and the
     * block list stays empty, so block-based calls such as hasLocalErrors and getBlockView see no
     * blocks.
     */
    FieldHandler(Context context, List<LayoutBlockView> layoutBlocks, List<LayoutFieldManager> layoutfields) {
        mContext = context;

        if (layoutBlocks != null) {
            mLayoutBlocks = layoutBlocks;
            mLayoutFields = new ArrayList<>();
            for (LayoutBlockView layoutBlock : layoutBlocks) {
                // add all field views
                for (LayoutFieldManager layoutField : layoutBlock.getLayoutFieldManagerList()) {
                    mLayoutFields.add(layoutField);
                    mapFieldTypes(layoutField);

                    // Links each view type back to this handler so it can reach its sibling fields
                    // and listeners.
                    layoutField.getViewType().setContainerFieldHandler(this);
                }
            }
        } else {
            mLayoutBlocks = new ArrayList<>();
            mLayoutFields = layoutfields;
            for (LayoutFieldManager layoutField : layoutfields) {
                mapFieldTypes(layoutField);

                layoutField.getViewType().setContainerFieldHandler(this);
            }
        }
    }

    /**
     * Sets the value on every field whose model carries this ticket role, not only the first. It
     * also recurses into the sub-handler of every field, matching or not. It returns true if any
     * field in this tree was set.
     */
    private boolean fillValueByRole(JsonElement jsonValue, String role) {
        boolean result = false;
        for (LayoutFieldManager layoutField : mLayoutFields) {

            if (layoutField.getModel() != null && role.equals(layoutField.getModel().getTicketRole())) {
                layoutField.getViewType().setValue(jsonValue.getAsString());
                result = true;
            }

            FieldHandler subFieldHandler = layoutField.getViewType().getSubFieldHandler();
            if (subFieldHandler != null) {
                result |= subFieldHandler.fillValueByRole(jsonValue, role);
            }
        }

        return result;
    }

    /**
     * @param field identifies the field where the error occurred
     * @return field managers if the error is from a subproduct of this product, null if it was
     * not found
     */
    private LayoutFieldManager findFieldInSubProducts(LayoutFieldIdentification field) {
        LayoutFieldManager foundAs;
        // (potential) subproduct fields
        for (LayoutFieldManager subField : getSubproductFields().values()) {
            FieldHandler subProductFieldHandler = subField.getViewType().getSubFieldHandler();
            if (subProductFieldHandler != null) {
                foundAs = subProductFieldHandler.findField(field);
                if (foundAs != null) {
                    return foundAs;
                }
            }
        }
        return null;
    }

    /**
     * Returns null both when the request block is not indexed and when the block has no field of
     * that name.
     */
    private LayoutFieldManager findMyField(LayoutFieldIdentification field) {
        Map<String, LayoutFieldManager> blockMap = getFields().containsKey(field.getRequestBlock())
                ? getFields().get(field.getRequestBlock())
                : null;

        return blockMap != null ? blockMap.get(field.getFieldName()) : null;
    }

    /**
     * Fields without a model or without a request block are left out of the index, so findField,
     * fillFields and the block getters never see them. They are still in mLayoutFields.
     */
    private void mapFieldTypes(LayoutFieldManager fieldManager) {
        if (fieldManager.getModel()==null||fieldManager.getModel().getRequestBlock()==null) return;

        String requestBlock = fieldManager.getModel().getRequestBlock();

        Map<String, LayoutFieldManager> blockMap = mFields.get(requestBlock);

        if (blockMap == null) {
            blockMap = new LinkedHashMap<>();
            mFields.put(requestBlock, blockMap);
        }
        // A duplicate name is only logged. The later manager replaces the earlier one, and the key
        // keeps its first position in the LinkedHashMap.
        if (blockMap.containsKey(fieldManager.getModel().getName())) {
            LogCat.e(TAG, "mapFieldTypes()" + " blockMap for" + " block=" + requestBlock + " contains already a field with the name=" + fieldManager.getModel().getName());
        }

        blockMap.put(fieldManager.getModel().getName(), fieldManager);
    }

    /**
     * If the field is found, its view type may still hand the error back as unhandled. Either way,
     * nothing is shown here; the queue is flushed by showUnhandledValidationErrors.
     */
    public void addError(ValidationError validation) {
        LayoutFieldManager fieldManager = findField(validation);
        if (fieldManager != null) {
            UnhandledError unhandledError = fieldManager.getViewType().setError(validation);
            if (unhandledError !=null) {
                addUnhandledValidationError(unhandledError);
            }
        } else {
            LogCat.w(TAG, "setErrors: unhandeled error: " + validation);

            addUnhandledValidationError(new UnhandledError(validation));
        }
    }

    public void addEventListener(FieldEventListener listener) {
        mEventListeners.add(listener);
    }

    protected void addUnhandledValidationError(UnhandledError message) {
        mUnhandledValidationErrors.add(message);
    }

    /**
     * Skipped fields add nothing. Each view type writes its own entries, and the LinkedHashMap
     * keeps them in field order. The result is built with an empty string as its first argument.
     */
    public SummaryResult buildSummaryResult(boolean useDate) {
        LinkedHashMap<String, String> summary = new LinkedHashMap<>();

        for (LayoutFieldManager fieldManager : mLayoutFields) {
            if (!fieldManager.isSkipped()) {
                fieldManager.getViewType().fillSummary(summary,useDate);
            }
        }

        return new SummaryResult("", summary);
    }

    /**
     * Identifies this handler by its product's serialized id, or "none" when hasProduct is false,
     * so getProductIdentifier is not called on a base handler.
     */
    public void dumpBlocks(String reason) {
        String fieldHandlerId = "none";

        if (hasProduct()) {
            fieldHandlerId = String.valueOf(getProductIdentifier().getSerializedJsonString());
        }

        dumpBlocks(mFields, reason, "id=" + fieldHandlerId);
    }

    public static void dumpBlocks(Map<String, Map<String, LayoutFieldManager>> fields, String reason, String uid) {
    }

    /**
     * Each JSON key is turned into a ticket role by FieldRoleMapper. Null values are skipped, so
     * they never clear a field.
     */
    public void fillByRole(JsonObject fields) {
        for (Map.Entry<String, JsonElement> entry : fields.entrySet()) {
            JsonElement value = entry.getValue();
            String role = FieldRoleMapper.nameToRole(entry.getKey());
            if (!value.isJsonNull()) {
                fillValueByRole(value,role);
            }
        }
    }

    /**
     * Expects an object of request blocks, each an object of field names to values. For example,
     * {"fields":{"quantity":"2"}} sets this handler's quantity field if it has one. Blocks this
     * handler lacks are only logged.
     */
    public void fillFields(JsonObject temporaryFieldHandlerFields) {
        for (Map.Entry<String, JsonElement> handlerField : temporaryFieldHandlerFields.entrySet()) {
            String block = handlerField.getKey();
            JsonElement fieldElement = handlerField.getValue();

            Map<String, LayoutFieldManager> fields = getFields().get(block);

            if (fields != null) {
                if (fieldElement.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> entry : fieldElement.getAsJsonObject().entrySet()) {
                        LayoutFieldManager field = fields.get(entry.getKey());
                        if (field != null && !entry.getValue().isJsonNull()) {
                            JsonElement value = entry.getValue();

                            // Primitives are passed as plain text, such as 2 becoming "2". Objects
                            // and arrays are passed as their JSON text.
                            if (value.isJsonPrimitive()) {
                                field.getViewType().setValue(value.getAsString());
                            } else {
                                field.getViewType().setValue(value.toString());
                            }
                        } else if (FIELDS_TO_SEARCH_IN_SUBPRODUCTS.contains(entry.getKey())) {
                            // fill the subproducts
                            for (LayoutFieldManager subField : getSubproductFields().values()) {
                                FieldHandler fh = subField.getViewType().getSubFieldHandler();

                                if (fh != null) {
                                    // Wraps the single entry as {block:{name:value}} so that the
                                    // sub-handler parses it with this same method and can forward
                                    // it again at deeper levels.
                                    JsonObject temporaryFieldHandlerFieldsForSubproducts = new JsonObject();
                                    JsonObject tmpObj = new JsonObject();
                                    tmpObj.add(entry.getKey(), entry.getValue());
                                    temporaryFieldHandlerFieldsForSubproducts.add(block, tmpObj);
                                    fh.fillFields(temporaryFieldHandlerFieldsForSubproducts);
                                }
                            }
                        } else {
                            LogCat.w(TAG, "fillFields: couldn't find \"" + entry.getKey() + "\" in fields");
                        }
                    }
                } else {
                    LogCat.e(TAG, "fillFields: expected object: " + fieldElement);
                }
            } else {
                LogCat.i(TAG, "fillFields: ignoring missing block: " + block);
            }
        }
    }

    /**
     * A missing block gives an empty map, so nothing is set. With onlyChangeableFields true,
     * fields whose view type reports itself unchangeable keep their value. JSON nulls and unknown
     * names are skipped without logging.
     */
    public void fillFieldsInBlock(JsonObject fields, String block, boolean onlyChangeableFields) {
        Map<String, LayoutFieldManager> fm = getSubMap(block);
        for (Map.Entry<String, JsonElement> entry : fields.entrySet()) {
            JsonElement value = entry.getValue();
            if (!value.isJsonNull()) {
                LayoutFieldManager layoutFieldManager = fm.get(entry.getKey());
                if (layoutFieldManager != null) {
                    ViewType viewType = layoutFieldManager.getViewType();
                    if (!onlyChangeableFields || viewType.isChangable()) {
                        layoutFieldManager.getViewType().setValue(value.getAsString());
                    }
                }
            }
        }
    }

    /**
     * @param field identifies the field.
     * @return the layout field manager of the field, null if it was not found
     */
    public LayoutFieldManager findField(LayoutFieldIdentification field) {
        ProductIdentifier productId = field.getProductIdentifier();
        if (hasProduct()) {
            if (getProductIdentifier().equals(productId)) {
                return findMyField(field);
            } else {
                // (potential) subproduct fields
                return findFieldInSubProducts(field);
            }
        } else {
            return findMyField(field);
        }
    }

    /**
     * Walks the whole handler tree. Each view type comes before those of its own sub-handler, and
     * fields come in list order.
     */
    public List<SemesterInferfaces.SemesterTypeChangedListener> findLayoutFieldsWithSemesterTypeChangedListener() {
        List<SemesterInferfaces.SemesterTypeChangedListener> layoutFieldsWithSemesterTypeChangedListener = new ArrayList<>();

        for (LayoutFieldManager layoutFieldManager : mLayoutFields) {
            ViewType layoutFieldView = layoutFieldManager.getViewType();
            if (layoutFieldView instanceof SemesterInferfaces.SemesterTypeChangedListener) {
                layoutFieldsWithSemesterTypeChangedListener.add((SemesterInferfaces.SemesterTypeChangedListener) layoutFieldView);
            }
            FieldHandler subFieldHandler = layoutFieldView.getSubFieldHandler();
            if (subFieldHandler != null) {
                layoutFieldsWithSemesterTypeChangedListener.addAll(subFieldHandler.findLayoutFieldsWithSemesterTypeChangedListener());
            }
        }

        return layoutFieldsWithSemesterTypeChangedListener;
    }

    /**
     * Walks the tree in the same order as the listener search above, but collects view types that
     * provide semester type changes.
     */
    public List<SemesterInferfaces.SemesterTypeChangedProvider> findLayoutsFieldsWithSemesterTypeChangedProvider() {
        List<SemesterInferfaces.SemesterTypeChangedProvider> layoutFieldsWithSemesterTypeChangedProvider = new ArrayList<>();

        for (LayoutFieldManager layoutFieldManager : mLayoutFields) {
            ViewType layoutFieldView = layoutFieldManager.getViewType();
            if (layoutFieldView instanceof SemesterInferfaces.SemesterTypeChangedProvider) {
                layoutFieldsWithSemesterTypeChangedProvider.add((SemesterInferfaces.SemesterTypeChangedProvider) layoutFieldView);
            }
            FieldHandler subFieldHandler = layoutFieldView.getSubFieldHandler();
            if (subFieldHandler != null) {
                layoutFieldsWithSemesterTypeChangedProvider.addAll(subFieldHandler.findLayoutsFieldsWithSemesterTypeChangedProvider());
            }
        }
        return layoutFieldsWithSemesterTypeChangedProvider;
    }

    /**
     * Indexes the block list directly, so it throws for an index out of range. Every index is out
     * of range when the handler was built from a bare field list.
     */
    public LayoutBlockView getBlockView(int index) {
        return mLayoutBlocks.get(index);
    }

    protected Map<String, Map<String, LayoutFieldManager>> getFields() {
        return mFields;
    }


    /**
     * Looks only at this handler's own fields, in list order, and not into sub-handlers. Skipped
     * fields are included.
     */
    public LayoutFieldManager getFirstErrorField() {
        for (LayoutFieldManager fieldManager : mLayoutFields) {
            if (fieldManager.getViewType().hasError()) {
                return fieldManager;
            }
        }
        return null;
    }

    public Map<String, LayoutFieldManager> getFixedFields() {
        return getSubMap(BLOCK_FIELDS);
    }

    /**
     * Compares each block with the field's block by equals. If none matches, it returns the block
     * count, such as 3 for three blocks, which is not a valid index.
     */
    public int getLayoutBlockIndexByField(LayoutFieldManager field) {
        int i = 0;
        for (LayoutBlockView block : mLayoutBlocks) {
            if (field.getBlock().equals(block)) {
                return i;
            }
            i++;
        }
        return i;
    }

    public Map<String, LayoutFieldManager> getPersonalizationFields() {
        return getSubMap(BLOCK_PERSONALIZATION);
    }

    /**
     * A base handler has no product. hasProduct returns false here, so the callers in this class
     * never reach this method unless a subclass changes both.
     */
    public ProductIdentifier getProductIdentifier() {
        throw new UnsupportedOperationException();
    }

    /**
     * A missing block gives a new empty map that is not stored, so values put into it are lost.
     */
    protected Map<String, LayoutFieldManager> getSubMap(String subKey) {
        Map<String, LayoutFieldManager> fields = mFields.get(subKey);

        return fields != null ? fields : new LinkedHashMap<String, LayoutFieldManager>();
    }

    public Map<String, LayoutFieldManager> getSubproductFields() {
        return getSubMap(BLOCK_SUBPRODUCTS);
    }

    /**
     * The cast is unchecked but is guarded by isAssignableFrom, so subclasses of clazz match too.
     * Sub-handlers are searched recursively.
     */
    public <T extends ViewType> List<T> getViewTypesByClass(Class<T> clazz) {
        List<T> viewTypes = new ArrayList<>();

        for (LayoutFieldManager fieldManager : mLayoutFields) {
            ViewType viewType = fieldManager.getViewType();
            if (clazz.isAssignableFrom(viewType.getClass())) {
                viewTypes.add((T) viewType);
            }
            FieldHandler subFieldHandler = viewType.getSubFieldHandler();
            if (subFieldHandler != null) {
                viewTypes.addAll(subFieldHandler.getViewTypesByClass(clazz));
            }
        }
        return viewTypes;
    }

    /**
     * Corrections are routed like errors, through findField. A correction that matches no field is
     * only logged and is not shown to the user.
     */
    public void handleCorrections(List<Correction> corrections) {
        for (Correction correction : corrections) {
            LayoutFieldManager field = findField(correction);
            if (field != null) {
                field.getViewType().handleCorrection(correction);
            } else {
                LogCat.e(TAG, "handleCorrections: unhandled correction: " + correction);
            }
        }
    }

    /**
     * @param collectAllErrors if true then not only the first error is returned, default is to stop on first error
     * @return true if a field had at least one error, false otherwise
     */
    public boolean hasLocalErrors(boolean collectAllErrors) {

        boolean result = false;

        for (LayoutBlockView layoutBlockView : mLayoutBlocks) {
            for (LayoutFieldManager layoutFieldManager : layoutBlockView.getLayoutFieldManagerList()) {

                if (!layoutFieldManager.isSkipped() && layoutFieldManager.getViewType().hasLocalErrors(collectAllErrors, mUnhandledValidationErrors)) {
                    if (!collectAllErrors) {
                        return true;
                    } else {
                        result = true;
                    }
                }
            }
        }
        showUnhandledValidationErrors();
        return result;
    }

    /**
     * initializes all field views
     */
    protected void initLayoutFieldViews() {
        for (LayoutFieldManager layoutFieldManager : mLayoutFields) {
            layoutFieldManager.getViewType().initValue();
        }
        onResume();
    }

    public boolean isSubFieldHandler() {
        return mIsSubFieldHandler;
    }

    public void notifyEvent(FieldEvent fieldEvent) {
        for (FieldEventListener fieldEventListener : mEventListeners) {
            fieldEventListener.onFieldEvent(fieldEvent);
        }
    }

    /**
     * A null intent, or one without a field under BaseFragment.ARG_FIELD, is ignored. Otherwise
     * the result is routed to that field through findField, including fields of subproducts.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }

        LayoutFieldIdentification field = (LayoutFieldIdentification) data.getParcelableExtra(BaseFragment.ARG_FIELD);
        if (field != null) {
            onFieldActivityResult(field, requestCode, resultCode, data);
        }
    }

    public void onDestroy() {
        for (LayoutFieldManager layoutFieldManager : mLayoutFields) {
            layoutFieldManager.getViewType().onDestroy();
        }
    }

    public void onFieldActivityResult(LayoutFieldIdentification field, int requestCode, int resultCode, Intent data) {
        LayoutFieldManager fieldView = findField(field);
        if (fieldView != null) {
            fieldView.onActivityResult(requestCode, resultCode, data);
        } else {
            LogCat.e(TAG, "onActivityResult: field not found: " + field);
            dumpBlocks("onFieldActivityResult");
        }
    }

    /**
     * Always forwards to the view types, even if already paused, and allows the next onResume to
     * run.
     */
    public void onPause() {
        for (LayoutFieldManager layoutFieldManager : mLayoutFields) {
            layoutFieldManager.getViewType().onPause();
        }
        mIsResumed = false;
    }

    public void onResume() {
        if (!mIsResumed) {
            for (LayoutFieldManager layoutFieldManager : mLayoutFields) {
                layoutFieldManager.getViewType().onResume();
            }
            mIsResumed = true;
        }
    }

    /**
     * Puts the values of all fields that are not skipped into the container.
     */
    public void putFieldValues(JsonObject container, boolean forServerRequest, boolean saveToFavorites) {
        for (LayoutFieldManager layoutFieldManager : mLayoutFields) {
            ViewType viewType = layoutFieldManager.getViewType();
            if (layoutFieldManager.isSkipped() || (!forServerRequest && viewType.hasError()) ||
                    saveToFavorites && !viewType.saveToFavorites()) {
                viewType.hasError();
                continue;
            }
            viewType.putJsonValue(container, forServerRequest, saveToFavorites);
        }
    }

    public void removeEventListener(FieldEventListener listener) {
        mEventListeners.remove(listener);
    }

    /**
     * A null bundle is ignored. Otherwise each view type reads back what saveInstanceState wrote
     * to the same bundle.
     */
    public void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            for (LayoutFieldManager layoutFieldManager : mLayoutFields) {
                layoutFieldManager.getViewType().restoreInstanceState(savedInstanceState);
            }
        }
    }

    public void saveInstanceState(Bundle outState) {
        for (LayoutFieldManager layoutFieldManager : mLayoutFields) {
            layoutFieldManager.getViewType().saveInstanceState(outState);
        }
    }

    /**
     * Adds every error before showing any, so all unhandled ones appear together in one dialog.
     */
    public void setErrors(List<ValidationError> errors) {
        for (ValidationError validationError : errors) {
            addError(validationError);
        }

        showUnhandledValidationErrors();
    }

    public void setIsSubFieldHandler(boolean isSubFieldHandler) {
        mIsSubFieldHandler = isSubFieldHandler;
    }

    /**
     * Adds the listener to each top-level field, not to fields of sub-handlers.
     */
    public void setOnFieldValueChangedListener(LayoutFieldManager.OnFieldValueChangedListener listener) {
        for (LayoutFieldManager layoutFieldManager : mLayoutFields) {
            layoutFieldManager.addOnFieldValueChangedListener(listener);
        }
    }

    /**
     * Builds one message from the whole queue for both the dialog and the "global" tracking event.
     * The queue is cleared even when it was already empty, so each error is shown once.
     */
    protected void showUnhandledValidationErrors() {
        if (mUnhandledValidationErrors.size() > 0) {
            CustomErrorDialog.build(mContext)
                    .setMessage(UnhandledError.formatMessages(mUnhandledValidationErrors)).show();
            Tracking.getTracker().trackErrorEvent("global",
                    UnhandledError.formatMessages(mUnhandledValidationErrors));
        }

        mUnhandledValidationErrors.clear();
    }

    public boolean hasProduct() {
        return false;
    }
}
