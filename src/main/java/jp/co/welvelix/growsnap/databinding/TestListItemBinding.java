/*
 * Binding type for the test list row layout: it holds the text view and the bound TestItem, and
 * inflates the layout through DataBindingUtil.
 */
package jp.co.welvelix.growsnap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.co.welvelix.growsnap.R;
import jp.co.welvelix.growsnap.model.TestItem;

/**
 * Binding of test_list_item: one row of a TestItem list.
 */
public abstract class TestListItemBinding extends ViewDataBinding {
  public final TextView testListItemText;

  @Nullable
  protected TestItem mTestItem;

  protected TestListItemBinding(Object bindingComponent, View root, TextView testListItemText) {
    // No observable fields are tracked; updates come only through setTestItem.
    super(bindingComponent, root, 0);
    this.testListItemText = testListItemText;
  }

  public abstract void setTestItem(@Nullable TestItem testItem);

  @Nullable
  public TestItem getTestItem() {
    // The last value given to setTestItem, possibly null.
    return mTestItem;
  }

  public static TestListItemBinding inflate(LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root supplies only layout parameters.
    return DataBindingUtil.inflate(inflater, R.layout.test_list_item, root, attachToRoot);
  }
}
