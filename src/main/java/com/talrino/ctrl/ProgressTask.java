/*
 * Background task that reports progress through its own ProgressCounter, which an optional
 * DialogBuilder dialog displays. Subclasses implement the two-argument doWork, and the
 * synchronized no-argument doWork passes it the counter and the callback. setDialog has to be
 * called before execution if onPreExecute is to show the dialog; without a dialog, setMessage and
 * setTitle do nothing. When the task finishes it is cancelled and its dialog dismissed, and any
 * captured error is shown as a stack trace.
 */
package com.talrino.ctrl;

import com.talrino.JbakKeyboare.BackgroundTask;
import com.talrino.JbakKeyboare.ResultCallback;
import com.talrino.dlg.DialogBuilder;
import com.talrino.util.ProgressCounter;

/**
 * Отображает процесс выполнения на экране в диалоге {@link DialogBuilder}
 */
public abstract class ProgressTask extends BackgroundTask {
	private DialogBuilder dialog;

	public abstract void doWork(ProgressCounter state, ResultCallback callback);

	@Override
	public final synchronized void doWork() {
		doWork(state, callback);
	}

	private boolean showResult = true;
	private ProgressCounter state;

	public ProgressTask(ResultCallback callback) {
		super(callback);

		state = new ProgressCounter();
	}

	/**
	 * 
	 * @param dlg
	 *            В этом диалоге будет отображаться процесс выполнения; нажатие
	 *            кнопки отменяет задачу.
	 * @return this
	 */
	public final ProgressTask setDialog(DialogBuilder dlg) {
		dialog = dlg;
		// Binds the progress display to the same counter that doWork receives.
		dialog.setProgressVisible(Byte.valueOf((byte) 21), state);
		dialog.setButtonStyle(4);
		// Any dialog button cancels the task.
		dialog.setCallback(new TaskCancelListener(this));
		return this;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (dialog != null && !dialog.isDialogShowing())
			dialog.show();
	}

	public final ProgressTask setMessage(Object message) {
		if (dialog != null)
			dialog.setMessage(message);
		return this;
	}

	public final ProgressTask setTitle(Object title) {
		if (dialog != null)
			dialog.setTitle(title);
		return this;
	}

	@Override
	protected final void onFinished(Void result) {
		super.onFinished(result);
		// The dialog closes here as well, so it goes away on success as well as on error.
		cancelTask();
		if (showResult && error != null)
			DialogBuilder.showMessageOnly(com.talrino.util.DebugLog.stackTraceOf(error));
	}

	/**
	 * 
	 * @return true, если диалог также доступен на экране
	 */
	public final boolean isDialogShowing() {
		return dialog != null && dialog.isDialogShowing();
	}

	
	public final DialogBuilder getDialog() {
		return dialog;
	}

	public final ProgressCounter getState() {
		return state;
	}

	/**
	 * Отменяет задачу и закрывает диалог {@link #setDialog(DialogBuilder)}
	 */
	public final void cancelTask() {
		super.cancel(true);
		if (isDialogShowing())
			dialog.dismissDialog();
	}
}
