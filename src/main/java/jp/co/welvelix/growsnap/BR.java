/*
 * Fixed integer ids 0 to 4 for bindable names; DataBinderMapperImpl's InnerBrLookup maps the same
 * numbers back to these names.
 */
package jp.co.welvelix.growsnap;

public class BR {
  public static final int _all = 0;

  public static final int header = 1;

  public static final int item = 2;

  public static final int name = 3;

  public static final int testItem = 4;
}
