/*
 * Each call builds a new vertical LinearLayout of plain TextViews; nothing is cached or reused
 * between calls.
 */
package de.rendavia.mticket.ticket.header

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import de.rendavia.mticket.model.ticket.BaseTicketMeta
import de.rendavia.mticket.model.ticket.BaseTicketTemplate
import de.rendavia.mticket.model.ticket.TicketHeader2

/**
 * Builds the header of templates with the second header form: title, details and validity.
 */
object TicketHeader2Factory {
    fun createTicketHeaderLayout(context: Context, meta: BaseTicketMeta, template: BaseTicketTemplate): View {
        // Content or header may be absent; the title then falls back to the ticket's own.
        val header = template.content?.header
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // The details row after this one is added only when the header is a TicketHeader2 with
            // non-null details, so other header forms give just the title and the validity.
            addView(TextView(context).apply { text = header?.title ?: meta.title })
            (header as? TicketHeader2)?.details?.let { details -> addView(TextView(context).apply { text = details }) }
            addView(TextView(context).apply { text = meta.validDatetimeString })
        }
    }
}
