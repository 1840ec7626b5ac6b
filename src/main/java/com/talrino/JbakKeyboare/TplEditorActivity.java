/*
 * Edits a name and a text in one of three modes chosen in onCreate: a read-only clipboard entry
 * when the "e_clp" extra gives an id, a name and text pair for a nonzero "textType", or the file
 * or folder of TemplateManager.current. open() passes an ActionHandler through a static field,
 * which onCreate moves into callback. saveTemplate checks the fields, hands them to that callback,
 * then writes or renames the template and refreshes the manager.
 */
package com.talrino.JbakKeyboare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talrino.util.FileUtils;
import com.talrino.util.ViewUtils;

import java.io.File;
import java.io.FileOutputStream;

public class TplEditorActivity extends Activity
{
	private ViewGroup buttonsContainer; 
	
	EditText nameEdit;
	EditText textEdit;
	
	/**
	 * -1 means no clipboard entry; any id above -1 selects clip mode.
	 */
	long clipId = -1; 
	private int textType;
	private View.OnClickListener clickListener;
	
	public TplEditorActivity()
	{
		clipId = -1;
		clickListener = new EditorClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Taken and cleared at once, so a later launch that does not go through open() gets no
		// stale handler.
		callback = pendingCallback;
		pendingCallback = null;
		textType = getIntent().getIntExtra("textType", 0);
		clipId = getIntent().getLongExtra("e_clp", -1);
		// Nothing to edit: super.onCreate must still run before finish, as the framework requires.
		if (TemplateManager.current == null && clipId == -1 && textType == 0)
		{
			super.onCreate(savedInstanceState);
			finish();
			return;
		}
		
		ViewGroup base = (ViewGroup) getLayoutInflater().inflate(R.layout.tpl_editor, null);
		
		TextView save = (TextView) base.findViewById(R.id.tpl_save);
		save.setOnClickListener(clickListener);
		
		buttonsContainer = (ViewGroup) base.findViewById(R.id.buttonsContainer);

		base.findViewById(R.id.close).setOnClickListener(clickListener);
		base.findViewById(R.id.delete).setOnClickListener(clickListener);
		
		View settings = base.findViewById(R.id.tpl_spec_options);
		settings.setOnClickListener(clickListener);
		nameEdit = (EditText) base.findViewById(R.id.tpl_name);
		textEdit = (EditText) base.findViewById(R.id.tpl_text);
		
		
		
		// Clip mode: the entry text is read-only, the save, options and close buttons and the name
		// field are hidden, and the button strip is moved to the end of the layout.
		if (clipId > -1) 
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			textEdit.setHint(R.string.mm_multiclipboard);
			ViewUtils.setVisibleAll(false, base.findViewById(R.id.tpl_save), base.findViewById(R.id.tpl_spec_options), base.findViewById(R.id.close), nameEdit);
			textEdit.setFocusableInTouchMode(false);
			
			String editText = KeyboardUtils.getEditorInstance().getClipText(clipId);
			textEdit.setText(editText);
			View buttonsScroll = base.findViewById(R.id.buttonsScroll);
			base.removeView(buttonsScroll);
			base.addView(buttonsScroll);
			
			ClipMenuCallback cc = new ClipMenuCallback(this);
			new ClipMenuHelper();
			// Assumes a popup menu is active; its clicks go to this editor until onDestroy clears
			// the callback.
			KbdPopupMenu.activeMenu.clickCallback = cc;
		}
		else if (textType != 0)
		{
			// Pair modes relabel save as OK; mode 1 uses template hints and mode 2 uses label and
			// text hints.
			save.setText(android.R.string.ok);
			if (textType == 1)
			{
				nameEdit.setHint(R.string.tpl_name);
				textEdit.setHint(R.string.tpl_editor);
				ViewUtils.countVisible(buttonsContainer, R.id.delete);
			}
			else if (textType == 2)
			{
				nameEdit.setHint(R.string.label);
				textEdit.setHint(R.string.text);
				ViewUtils.countVisible(buttonsContainer, R.id.delete, R.id.tpl_spec_options);
			}
		}
		else
		{
			// Template mode: a folder hides the text box and options by giving them zero width. An
			// existing file or folder fills in the name, loads the text when it is a file, and
			// widens the delete button to its content.
			File file = TemplateManager.current.file;
			if (TemplateManager.current.isFolder())
			{
				setTitle(R.string.tpl_new_folder);
				nameEdit.setHint(R.string.tpl_folder_name);
				textEdit.getLayoutParams().width = 0;
				settings.getLayoutParams().width = 0;

			}
			if (file != null)
			{
				nameEdit.setText(file.getName());
				if (!file.isDirectory())
				{
					// A null read leaves the text box empty.
					String text = TemplateManager.readText(file);
					if(text != null)
						textEdit.setText(text);
				}
				base.findViewById(R.id.delete).getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			nameEdit.setOnFocusChangeListener(new NameFocusListener(this));

			
		}
		
		// Runs after requestWindowFeature, which must come before the content is set.
		super.onCreate(savedInstanceState);
		setContentView(base);
	}

	@Override
	public void finish() {
		super.finish();
	}
	
	@Override 
	protected void onDestroy() 
	{
		// Detaches the clip callback from the popup menu, and in template mode lets the manager
		// refresh.
		if (clipId != -1)
			if (KbdPopupMenu.activeMenu != null)
				KbdPopupMenu.activeMenu.clickCallback = null;
		if (textType == 0 && TemplateManager.current != null)
			if (clipId == -1)
				TemplateManager.current.refresh();
		super.onDestroy();
	}
	

	private static ActionHandler pendingCallback;
	ActionHandler callback;
	
	/**
	 * onBack is true on the back-press path, where an empty name just closes the editor. The other
	 * path shows a toast. The callback receives a KeyItem holding the name and text, and template
	 * saving then continues if a template is current.
	 */
	final void saveTemplate(boolean onBack) 
	{
		String key = nameEdit.getEditableText().toString();
		if (TextUtils.isEmpty(key)) 
		{
			if (onBack)
				finish();
			else
				Toast.makeText(this, getString(R.string.tpl_fields_empty), Toast.LENGTH_LONG).show();
			return;
		}
		// Pair modes also require the text; the handler gets code -1 and a KeyItem named after the
		// name field, with the text as its payload.
		if (callback != null)
		{
			String value = textEdit.getEditableText().toString();
			if (value.length() == 0)
			{
				Toast.makeText(this, getString(R.string.tpl_fields_empty), Toast.LENGTH_LONG).show();
				return;
			}
			KeyItem newKey = new KeyItem(key, 0L);
			newKey.payload = value;
			callback.handle(-1, newKey);
		}
		String fileName = FileUtils.sanitizeFileName(key);
		// Without a current template the callback was the only target, so the editor closes here.
		if (TemplateManager.current == null) 
		{
			finish();
			return;
		}
		// Folder: an existing entry is renamed to the new name, otherwise the directory is
		// created.
		if (TemplateManager.current.isFolder())
		{
			TemplateManager manager = TemplateManager.current;
			String path = manager.folder.getAbsolutePath() + File.separator + fileName;
			File newFile = new File(path);
			if (manager.file != null)
				manager.file.renameTo(newFile);
			else
				newFile.mkdirs();
		}
		else
		{
			String text = textEdit.getEditableText().toString();
			// A name that sanitizes to nothing, or an empty text, shows the toast and keeps the
			// editor open.
			if (fileName.length() != 0 && text.length() != 0)
			{
				TemplateManager manager = TemplateManager.current;
				String path = manager.folder.getAbsolutePath() + File.separator + fileName;
				// If the old file cannot be deleted nothing is written; write errors are logged
				// and the editor still refreshes and closes.
				try 
				{
					// the old file is removed first, the new one is written under the new name
					if (manager.file == null || manager.file.delete())
					{
						File newTpl = new File(path);
						FileOutputStream fo = new FileOutputStream(newTpl);
						fo.write(text.getBytes());
						fo.close();
					}
				} catch (Throwable e) 
				{
					KeyboardUtils.logError(e);
				}
			}
			else
			{
				Toast.makeText(this, getString(R.string.tpl_fields_empty), Toast.LENGTH_LONG).show();
				return;
			}
		}
		TemplateManager.current.refresh();
		finish();
	}

	/**
	 * Back saves the current template before closing; without one it just closes.
	 */
	@Override
	public void onBackPressed() 
	{
		if (TemplateManager.current != null)
			saveTemplate(true);
		else
			finish();
	}

	/**
	 * The handler waits in a static field until onCreate picks it up; the intent is built on the
	 * application context with a new task flag.
	 */
	public static void open(Context ctx, int type, ActionHandler handler)
	{
		pendingCallback = handler;
		Intent intent = new Intent(App.getContext(), TplEditorActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra("textType", type);
		ctx.startActivity(intent);
	}
}
