/*
 * Generates linear runs whose start comes from a first source cursor and whose end comes from a
 * second. The first seek builds a LinearSeriesCursor from the next value of each source. When that
 * run is exhausted it is dropped, so the next seek builds a new run from fresh endpoints.
 */
package com.talrino.util;

public final class SeriesCursor extends WrapperCursor<Number, Number>
{
	private Cursor<Number> first;
	private Cursor<Number> second;
	private int count;

	@Override public final Number map(Number iterated) { return iterated; }

	public SeriesCursor(int count)
	{
		// Starts with nothing wrapped; the first seek builds the series.
		super(null);
		this.count = count;
	}

	private Number pick(boolean first)
	{
		Cursor<Number> source = first ? this.first : this.second;
		// Sources cycle: when one runs out, it is rewound and read from its first element again.
		// setFirst and setSecond must both be called before the first seek.
		return source.hasNext() ? source.next() : source.rewind().next();
	}

	@Override public final boolean seek(int index)
	{
		if(wrapped() == null)
		{
			setWrapped(new LinearSeriesCursor<>(pick(true), pick(false), count));
		}
		return super.seek(index);
	}

	@Override public final boolean hasNext()
	{
		if(!super.hasNext())
		{
			// Dropping the finished run here makes the next seek build a new one.
			setWrapped(null);
			return false;
		}
		return true;
	}

	/**
	 * The first endpoint is one fixed value in a one-element cursor, so every run starts from it.
	 */
	public final SeriesCursor setFirst(Number value) { return assign((Cursor<Number>) Cursors.ofObject(value), true); }

	public final SeriesCursor setSecond(Cursor<Number> value) { return assign(value, false); }

	private SeriesCursor assign(Cursor<Number> value, boolean first)
	{
		if(first)
		{
			this.first = value;
		}
		else
		{
			second = value;
		}
		return this;
	}
}
