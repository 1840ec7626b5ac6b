/*
 * Sets the keyboard view's language to the Language carried in the chosen item's payload.
 */
package com.talrino.JbakKeyboare;

final class ItemSelectHandler implements ActionHandler 
{
	@Override
	public final void handle(int code, KeyItem item) 
	{
			
		KeyboardUtils.getKeyboardView().setLanguage((Language) item.payload);
	}

}
