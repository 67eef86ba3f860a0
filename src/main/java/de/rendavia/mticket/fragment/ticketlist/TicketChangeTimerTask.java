package de.rendavia.mticket.fragment.ticketlist;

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
		if (this.fragment.getActivity() == null) {
			return;
		}
		this.fragment.getActivity().runOnUiThread(() -> {
			TicketChangeTimerTask.this.onTicketChangeDue();
		});
	}
}
