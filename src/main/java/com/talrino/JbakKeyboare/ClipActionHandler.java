package com.talrino.JbakKeyboare;

/**
 * Acts on item.lastValue: one id sends key -324, otherwise copies the word at the cursor or its
 * paragraph when entries exist.
 */
final class ClipActionHandler implements ActionHandler 
{
	@Override
	public final void handle(int code, KeyItem item) 
	{
		
		long value = item.lastValue;
		if (value == 2131034252L)
			ServiceJbKbd.instance.processKey(-324);
		else
		{
			ClipboardEntries clipList = new ClipboardEntries(ServiceJbKbd.instance.clipboardSource);
			if (clipList.hasEntries())
			{
				if (value == 2131034254L)
					ClipboardWatcher.copyToClipboard(clipList.getWord());
				else
					ClipboardWatcher.copyToClipboard(clipList.getText());
			} 
		}
	}

}
