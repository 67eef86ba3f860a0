/*
 * Builds the form view from layout blocks. Each block becomes a vertical LinearLayout appended to
 * the container, with an optional title and one LayoutFieldManager per field creating its row. The
 * built LayoutBlockViews are kept in the order they were added, matching the container's child
 * order, so the rows can be enabled or disabled together.
 */
package de.rendavia.mticket.view;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.model.product.BaseLayoutBlock;
import de.rendavia.mticket.model.product.BaseLayoutField;

import eos.uptrade.ui_components.EosUiText;

import java.util.ArrayList;
import java.util.List;

/** Inflates layout blocks into a container: a titled section per block with a row per field. */
public class LayoutBlockManager {
    private final BaseFragment mFragment;
    private final ViewGroup mContainer;
    private final boolean mHideTitles;
    /**
     * This is the live list that getBlocks returns, so callers see later additions and clears.
     */
    private final List<LayoutBlockView> mBlocks = new ArrayList<>();

    public LayoutBlockManager(BaseFragment fragment, ViewGroup container, boolean hideTitles) {
        mFragment = fragment;
        mContainer = container;
        mHideTitles = hideTitles;
    }

    public void addBlocks(List<BaseLayoutBlock> blocks) {
        for (BaseLayoutBlock block : blocks) {
            addBlock(block);
        }
    }

    public void addBlock(BaseLayoutBlock block) {
        LinearLayout view = new LinearLayout(mContainer.getContext());
        view.setOrientation(LinearLayout.VERTICAL);
        if (!mHideTitles && block.getTitle() != null) {
            EosUiText title = new EosUiText(mContainer.getContext());
            title.setText(block.getTitle());
            view.addView(title);
        }
        LayoutBlockView blockView = new LayoutBlockView(block, view);
        // The fields go through three passes. All managers are built first, then their rows are
        // added, then every view type hears onViewCreated. A row's setup can therefore rely on
        // every other field of the block already having a manager and a row.
        for (BaseLayoutField field : block.getFields()) {
            blockView.getLayoutFieldManagerList().add(new LayoutFieldManager(mFragment, blockView, field, view));
        }
        for (LayoutFieldManager field : blockView.getLayoutFieldManagerList()) {
            field.createView();
        }
        for (LayoutFieldManager field : blockView.getLayoutFieldManagerList()) {
            field.getViewType().onViewCreated();
        }
        mContainer.addView(view);
        mBlocks.add(blockView);
    }

    /** Removes every block and its views. */
    public void clear() {
        // Removes every child of the container, including views this manager did not add.
        mContainer.removeAllViews();
        mBlocks.clear();
    }

    public List<LayoutBlockView> getBlocks() {
        return mBlocks;
    }

    /**
     * Passing true disables every row; passing false enables them again.
     */
    public void setLayoutFieldViewsDisabledTemporary(boolean disabled) {
        for (LayoutBlockView block : mBlocks) {
            for (LayoutFieldManager field : block.getLayoutFieldManagerList()) {
                field.getViewType().setViewEnabled(!disabled);
            }
        }
    }
}
