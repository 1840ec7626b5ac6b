package com.talrino.keyboard;

/**
 * Base of the entries that a gesture records, one per key crossed.
 */
public class BaseEntry
{
}
