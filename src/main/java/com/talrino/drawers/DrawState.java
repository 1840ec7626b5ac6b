/*
 * Mutable per-drawer scratch that StyledDrawer fills before each draw: type, bounds, canvas, paint
 * and content.
 */
package com.talrino.drawers;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.TextPaint;

 public final class DrawState
	{
		public byte type=0;

		public RectF bounds=new RectF();

		public Canvas canvas;

		public Object content;

		public  int extraFlags=0;

		public TextPaint paint;

		/**
		 * Null bounds count as empty.
		 */
		public final boolean hasNoBounds()
		{
			return bounds==null||bounds.isEmpty();
		}
	}
