/*
 * configure rebuilds the page list from scratch and installs a new PagerAdapter over it, so each
 * call replaces every page. The adapter hands out the prebuilt views themselves as page keys,
 * adding them to the container and removing them again as the ViewPager asks. Page order is the
 * barcode image first, if present, then one WebView per HTML page in template order.
 */
package de.rendavia.mticket.ticket.pager;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import de.rendavia.mticket.common.GraphicUtils;
import de.rendavia.mticket.helper.EosViewUtils;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.model.ticket.BaseTicketTemplate;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a ticket: the Aztec barcode (when the template has its image) and the template's
 * HTML pages, each in a web view. The week's dynamic colour, when there is one, is the background.
 */
public class TicketPager extends ViewPager {
    private final List<View> mPages = new ArrayList<>();
    /**
     * Each WebView gets the listener set at the time configure created it; setting a new listener
     * later does not reach existing pages.
     */
    private View.OnClickListener mWebviewClickListener;

    public TicketPager(@NonNull Context context) {
        this(context, null);
    }

    public TicketPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnWebviewClickListener(View.OnClickListener listener) {
        mWebviewClickListener = listener;
    }

    public void configure(Activity activity, BaseTicketMeta meta, BaseTicketTemplate template, @Nullable String barcode,
                          @Nullable String dynamicColor) {
        // Cleared first so a second configure does not keep the previous ticket's pages.
        mPages.clear();
        // When content exists, getImages() is used directly; a missing aztec_barcode entry only
        // leaves out the barcode page.
        String aztec = template.getContent() != null ? template.getContent().getImages().get("aztec_barcode") : null;
        if (aztec != null) {
            Drawable drawable = EosViewUtils.convertBase64ToDrawable(activity, aztec);
            ImageView image = new ImageView(activity);
            image.setImageDrawable(drawable);
            // The barcode text, possibly null, becomes the image's content description, which
            // accessibility services read out.
            image.setContentDescription(barcode);
            mPages.add(image);
        }
        if (template.getContent() != null) {
            for (String html : template.getContent().getPages()) {
                WebView webView = new WebView(activity);
                // Loaded as a data string without a base URL, so relative links in the HTML have
                // nothing to resolve against.
                webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                webView.setOnClickListener(mWebviewClickListener);
                mPages.add(webView);
            }
        }
        if (dynamicColor != null) {
            // Set only when a colour is given; otherwise the background from an earlier configure
            // stays.
            setBackgroundColor(GraphicUtils.parseColor(dynamicColor));
        }
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPages.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // The page key is the View itself, so identity comparison matches a view to its
                // key.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page = mPages.get(position);
                // The prebuilt view is added as it is; destroyItem removes it again, so it can be
                // added anew when the pager returns to this position.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
    }
}
