/*
 * Registers PickBoardViewModel in two Dagger map multibindings under a lazy class key. BindsModule
 * maps the class to the instance, typed as ViewModel. KeyModule maps the same class key to the
 * boolean true.
 */
package com.belberen.xdorders.ui.pick_board;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PickBoardViewModel_HiltModules {
  /**
   * The private constructor stops instantiation, so the class only groups the two nested modules.
   */
  private PickBoardViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PickBoardViewModel.class)
    public abstract ViewModel binds(PickBoardViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PickBoardViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
