package com.talrino.JbakKeyboare;

/**
 * Acts on item.lastValue, the picked entry's string id: copy all sends key -324, otherwise the
 * word at the cursor or its paragraph is copied when entries exist.
 */
final class ClipActionHandler implements ActionHandler 
{
	@Override
	public final void handle(int code, KeyItem item) 
	{
		
		long value = item.lastValue;
		if (value == R.string.menu_copy_all)
			ServiceJbKbd.instance.processKey(-324);
		else
		{
			ClipboardEntries clipList = new ClipboardEntries(ServiceJbKbd.instance.clipboardSource);
			if (clipList.hasEntries())
			{
				if (value == R.string.menu_copy_word)
					ClipboardWatcher.copyToClipboard(clipList.getWord());
				else
					ClipboardWatcher.copyToClipboard(clipList.getText());
			} 
		}
	}

}
