/*
 * Builds binding objects from a layout resource id and the inflated view's tag, for three layouts.
 * A layout id is first mapped to a local constant through INTERNAL_LAYOUT_ID_LOOKUP, then the
 * view's tag must equal the expected tag string before the matching BindingImpl is built.
 * getLayoutId goes the other way, from tag string to layout id, and convertBrIdToString turns BR
 * numbers into names. collectDependencies adds the base-adapters mapper next to this one.
 */
package jp.co.welvelix.growsnap;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.welvelix.growsnap.databinding.FragmentListHeaderBindingImpl;
import jp.co.welvelix.growsnap.databinding.FragmentListItemBindingImpl;
import jp.co.welvelix.growsnap.databinding.TestListItemBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_FRAGMENTLISTHEADER = 1;

  private static final int LAYOUT_FRAGMENTLISTITEM = 2;

  private static final int LAYOUT_TESTLISTITEM = 3;

  /**
   * Maps layout resource ids to the local constants 1 to 3; SparseIntArray.get returns 0 for a
   * missing key, so 0 can only mean an unknown layout.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.co.welvelix.growsnap.R.layout.fragment_list_header, LAYOUT_FRAGMENTLISTHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.co.welvelix.growsnap.R.layout.fragment_list_item, LAYOUT_FRAGMENTLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(jp.co.welvelix.growsnap.R.layout.test_list_item, LAYOUT_TESTLISTITEM);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // An unknown layout id gives 0, skips the tag check and ends in the null return below.
    if(localizedLayoutId > 0) {
      // A handled layout without a tag fails hard instead of returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTLISTHEADER: {
          // The tag must match exactly, including the _0 suffix; a handled layout with any other
          // tag throws rather than returning null.
          if ("layout/fragment_list_header_0".equals(tag)) {
            return new FragmentListHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_list_header is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTLISTITEM: {
          if ("layout/fragment_list_item_0".equals(tag)) {
            return new FragmentListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_TESTLISTITEM: {
          if ("layout/test_list_item_0".equals(tag)) {
            return new TestListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for test_list_item is invalid. Received: " + tag);
        }
      }
    }
    // Null tells the caller this mapper does not know the layout id.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below is always present.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No cases are listed, so every path that passes the tag check still reaches the null
      // return.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // A null tag or an unknown tag both give 0, e.g. "layout/other_0" is absent from the map and
    // returns 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for a missing key, so ids outside 0 to 4 give null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The data binding library's base-adapters mapper is the only dependency listed.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * Keeping the table in a nested class means it is built only when convertBrIdToString first
     * touches it.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(5);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "header");
      sKeys.put(2, "item");
      sKeys.put(3, "name");
      sKeys.put(4, "testItem");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Also built on first use, by getLayoutId; its keys are the same tag strings getDataBinder
     * checks.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(3);

    static {
      sKeys.put("layout/fragment_list_header_0", jp.co.welvelix.growsnap.R.layout.fragment_list_header);
      sKeys.put("layout/fragment_list_item_0", jp.co.welvelix.growsnap.R.layout.fragment_list_item);
      sKeys.put("layout/test_list_item_0", jp.co.welvelix.growsnap.R.layout.test_list_item);
    }
  }
}
