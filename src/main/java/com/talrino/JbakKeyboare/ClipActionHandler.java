package com.talrino.JbakKeyboare;

/**
 * Acts on item.lastValue: one id sends key -324, otherwise copies the selected or full clip text
 * when entries exist.
 */
final class ClipActionHandler implements ActionHandler 
{
	@Override
	public final void handle(int code, KeyItem item) 
	{
		
		long value = item.lastValue;
		if (value == 2131034252L)
			ServiceJbKbd.inst.processKey(-324);
		else
		{
			ClipboardEntries clipList = new ClipboardEntries(ServiceJbKbd.inst.currentInput);
			if (clipList.hasEntries())
			{
				if (value == 2131034254L)
					ClipboardWatcher.copyToClipboard(clipList.getSelected());
				else
					ClipboardWatcher.copyToClipboard(clipList.getText());
			} 
		}
	}

}
