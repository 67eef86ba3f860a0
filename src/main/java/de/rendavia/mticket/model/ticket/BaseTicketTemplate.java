package de.rendavia.mticket.model.ticket;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The downloaded template of a ticket: its content type, header, images (base64) and the HTML
 * pages the ticket pager shows.
 */
public class BaseTicketTemplate {
    @SerializedName("content")
    private Content mContent;

    public Content getContent() {
        return mContent;
    }

    public static class Content {
        @SerializedName("type")
        private String mType;
        @SerializedName("header")
        private TicketHeader mHeader;
        @SerializedName("header2")
        private TicketHeader2 mHeader2;
        @SerializedName("images")
        private Map<String, String> mImages;
        @SerializedName("pages")
        private List<String> mPages;

        public String getType() {
            return mType;
        }

        /**
         * The second header form when the template has one, else the classic header.
         */
        public BaseTicketHeader getHeader() {
            return mHeader2 != null ? mHeader2 : mHeader;
        }

        public Map<String, String> getImages() {
            return mImages != null ? mImages : Collections.emptyMap();
        }

        public List<String> getPages() {
            return mPages != null ? mPages : Collections.emptyList();
        }

        /**
         * ipsi tickets draw their header inside the pages, so the header is kept fixed on top.
         */
        public void ipsiHeaderHack() {
            if (mHeader != null) {
                mHeader.setFixed(true);
            }
        }
    }
}
