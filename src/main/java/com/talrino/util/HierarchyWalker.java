/*
 * Gives TreeIterator the children of a Class node: its superclass, with Object left out, followed
 * by its interfaces. A node with neither yields null, which ends that branch.
 */
package com.talrino.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

final class HierarchyWalker extends TreeIterator
{
   HierarchyWalker(Object root) { super(root); }

   @Override
   public final Iterator asIterator(Object data) {
      Class c = (Class)data;
      Class superClass = c.getSuperclass();
      Class[] interfaces = c.getInterfaces();
      if (superClass == Object.class)
         superClass = null;
      if (superClass != Object.class && superClass != null || interfaces.length != 0) {
         ArrayList<Class> classes = new ArrayList<>();
         if (superClass != null)
            classes.add(superClass);
         classes.addAll(Arrays.asList(interfaces));
         return classes.listIterator();
      }
      return null;
   }
}
