/*
 * Dagger module included by the application component that declares no bindings.
 */
package jp.co.welvelix.growsnap.di

import dagger.Module

@Module
abstract class FragmentModule {
}
