package de.rendavia.mticket.fragment.ticketlist;

import android.app.Activity;

import java.util.TimerTask;

/**
 * Refreshes the ticket pages on the UI thread when the next ticket change is due.
 */
class TicketChangeTimerTask extends TimerTask {
	TicketChangeTimerTask(TicketListPagerFragment fragment) {
		this.fragment = fragment;
	}

	private final TicketListPagerFragment fragment;

	private void onTicketChangeDue() {
		this.fragment.notifyTicketChange();
		this.fragment.initTimer();
	}

	@Override
	public void run() {
		final Activity activity = this.fragment.getActivity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(() -> {
			TicketChangeTimerTask.this.onTicketChangeDue();
		});
	}
}
