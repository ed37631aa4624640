/*
 * Holds a single integer constant for other code to read.
 */
package app.ids;

public final class ResourceIds {

  /**
   * As a compile-time constant it is inlined, so callers must be recompiled after changes.
   */
  public static final int resourceId = 2131492958;
}
