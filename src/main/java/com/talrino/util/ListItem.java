package com.talrino.util;

/**
 * An entry of a choice list that also carries properties under keys.
 */
public class ListItem extends PropertyList
{
}
