/*
 * Uses flag bits to decide whether the text before the cursor ends at an accepted separator, and
 * whether a space may follow a word. applyInputType sets the add-space bit from the editor's input
 * type. Every check gives a neutral result while the enabled bit is clear.
 */
package com.talrino.dict;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.talrino.JbakKeyboare.KeyboardUtils;
import com.talrino.util.FlagSet;

/** applies effects on user input */
public final class InputTypeFilter extends FlagSet {
	
    private String separators = "";
	private String label = "";
	
	public final InputTypeFilter setSeparators(String separators)
	{
		this.separators = separators;
		return this;
	}

	public final InputTypeFilter setLabel(String label)
	{
		this.label = label;
		return this;
	}

    /**
     * Returns 0 when disabled or on error, 1 when accepted, and -1 otherwise. It scans back past
     * whitespace to the last other character, which must be one of the separators. In double-space
     * mode it must also be followed by whitespace: with separators ".", "Hi. " gives 1 but "Hi."
     * gives -1. Empty text gives 1 with the number bit set and -1 without it.
     */
    public final int checkSeparator(CharSequence s)
    {
        if (!isSet(ENABLED))
			return 0;
        try {
            // A null text without the number bit throws on length() and ends in the catch,
            // returning 0.
            if (isSet(IS_NUMBER) && (s == null || s.length() == 0))
                return 1;
            boolean spaceMode = isSet(DOUBLE_SPACE_PERIOD);
            int pos = s.length()-1;
            boolean space = false;
			while (pos >= 0)
            {
                char c = s.charAt(pos);
                if (Character.isWhitespace(c))
                {
                    pos--;
                    space = true;
                    continue;
                }
                int i = separators.indexOf(c);
                boolean valid = i >= 0 && ((space && spaceMode) || !spaceMode);
                return valid ? 1: -1;
            }
        }catch(Throwable t)
        {
            KeyboardUtils.logError(t);
            return 0;
        }
        return -1;
    }

    public final boolean isSpaceAllowed()
	{
		return isSet(ENABLED) && isSet(ADD_SPACE);
	}
	
    public final String getLabel()
    {
        return label;
    }
	
	/**
	 * Plain text means the null input class, or the text class without a URI, email or password
	 * variation. It is false while disabled.
	 */
	private boolean isPlainText(EditorInfo editor)
	{
		if (!isSet(ENABLED)) return false;	
		try {
            int variation = editor.inputType & InputType.TYPE_MASK_VARIATION;
            int inputClass = editor.inputType & InputType.TYPE_MASK_CLASS;
            return inputClass == 0 //TYPE_NULL
				|| (inputClass == InputType.TYPE_CLASS_TEXT
					&& editor != null
					&& variation != InputType.TYPE_TEXT_VARIATION_URI  
					&& variation != InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS 
					&& variation != InputType.TYPE_TEXT_VARIATION_PASSWORD 
					&& variation != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} 
		catch (Throwable ignore) {}
        return false;
	}
	
	public final void applyInputType(EditorInfo editor)
	{
        setFlag(ADD_SPACE,isPlainText(editor));
	}

    private final static int ENABLED = 1;
	private final static int IS_NUMBER = 4;
	private final static int ADD_SPACE = 32;
	private final static int DOUBLE_SPACE_PERIOD = 8;
}
