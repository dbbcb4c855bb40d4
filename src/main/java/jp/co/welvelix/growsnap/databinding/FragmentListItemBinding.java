/*
 * Binding type for the my page list item layout: it holds the title view and the bound item, and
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
import jp.co.welvelix.growsnap.data.MypageListData;

/**
 * Binding of fragment_list_item: one choice of a my page list.
 */
public abstract class FragmentListItemBinding extends ViewDataBinding {
  public final TextView listItemTitle;

  @Nullable
  protected MypageListData.Item mItem;

  protected FragmentListItemBinding(Object bindingComponent, View root, TextView listItemTitle) {
    // No observable fields are tracked, so updates come only through setItem.
    super(bindingComponent, root, 0);
    this.listItemTitle = listItemTitle;
  }

  public abstract void setItem(@Nullable MypageListData.Item item);

  @Nullable
  public MypageListData.Item getItem() {
    // The last value given to setItem, possibly null.
    return mItem;
  }

  public static FragmentListItemBinding inflate(LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root supplies only layout parameters.
    return DataBindingUtil.inflate(inflater, R.layout.fragment_list_item, root, attachToRoot);
  }
}
