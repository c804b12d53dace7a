/*
 * Stands in for the IDE's project node.
 */
package com.borland.primetime.node;

public abstract class Node {
  public abstract String getLongDisplayName();
}
