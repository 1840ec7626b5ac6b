package com.talrino.ctrl;

import com.talrino.util.MessageListener;

/**
 * Calls tick() after startDelay, then again every period until stopped; a zero period runs it
 * once.
 */
public abstract class RepeatingTask implements MessageListener {
	/**
	 * 
	 * @param startAfter
	 *            Задержка первого запуска
	 * @param repeatDelay
	 *            Задержка каждого следующего запуска. Если равно нулю, событие будет запущено 1
	 *            раз
	 */
	public RepeatingTask(int startAfter, int repeatDelay) {
		this.startDelay = startAfter;
		this.period = repeatDelay;
	}

	private int startDelay;
	private int period;

	public void start() {
		MessageListener.registry.sendDelayed(1, this, startDelay);
	}

	public void stop() {
		// Zeroing period stops onMessage from rescheduling even if a tick is already running.
		period = 0;
		MessageListener.registry.cancelAll(this);
	}

	public abstract void tick();

	@Override
	public final void onMessage(int timerId) {
		tick();
		if (period != 0)
			MessageListener.registry.sendDelayed(1, this, period);
	}
}
