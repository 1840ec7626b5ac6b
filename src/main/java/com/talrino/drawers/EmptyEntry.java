/*
 * Declares a final, package-private subtype of Pair that adds no members.
 */
package com.talrino.drawers;

import com.talrino.util.Pair;

final class EmptyEntry extends Pair
{
}
