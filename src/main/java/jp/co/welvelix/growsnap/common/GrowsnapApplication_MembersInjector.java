/*
 * Sets the application's dispatchingFragmentInjector field through Dagger member injection.
 * injectMembers pulls a value from the provider on each call and passes it to the static setter,
 * which callers can also use directly with an injector they already hold.
 */
package jp.co.welvelix.growsnap.common;

import androidx.fragment.app.Fragment;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class GrowsnapApplication_MembersInjector
    implements MembersInjector<GrowsnapApplication> {
  private final Provider<DispatchingAndroidInjector<Fragment>>
      dispatchingFragmentInjectorProvider;

  public GrowsnapApplication_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> dispatchingFragmentInjectorProvider) {
    this.dispatchingFragmentInjectorProvider = dispatchingFragmentInjectorProvider;
  }

  public static MembersInjector<GrowsnapApplication> create(
      Provider<DispatchingAndroidInjector<Fragment>> dispatchingFragmentInjectorProvider) {
    return new GrowsnapApplication_MembersInjector(dispatchingFragmentInjectorProvider);
  }

  @Override
  public void injectMembers(GrowsnapApplication instance) {
    // Provider.get runs on every injection, so the provider's scoping decides whether the same
    // injector instance is reused.
    injectDispatchingFragmentInjector(instance, dispatchingFragmentInjectorProvider.get());
  }

  public static void injectDispatchingFragmentInjector(
      GrowsnapApplication instance,
      DispatchingAndroidInjector<Fragment> dispatchingFragmentInjector) {
    // Writes the field directly, so it cannot be private and must be reachable from this package.
    instance.dispatchingFragmentInjector = dispatchingFragmentInjector;
  }
}
