/*
 * Builds the app's Hilt dependency graph as a tree of nested component classes. The singleton
 * component is at the top, an activity-retained component sits under it, then activity, fragment
 * and view components, with view model and service components alongside. Each child builder takes
 * its ancestors' instances, and each child keeps only the ancestors it needs, so bindings are
 * reached upward through those fields. Scoped objects are cached by DoubleCheck wrappers around
 * SwitchingProvider, whose int id picks the factory call in one switch; unscoped ones are made on
 * each request. The graph starts with builder(), applicationContextModule(...) and build(), in
 * that order.
 */
package com.belberen.xdorders.domain.utils;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import com.belberen.xdorders.data.local.database.OfflineDataProvider;
import com.belberen.xdorders.di.dependency.IReceiptReprintController;
import com.belberen.xdorders.di.module.AppModule_ProvidesContextFactory;
import com.belberen.xdorders.di.module.MobilePaymentTypeProviderModule_ProvideMobilePaymentTypeProviderFactory;
import com.belberen.xdorders.di.module.NfcModule_ProvideNfcReaderFactory;
import com.belberen.xdorders.di.module.NfcModule_ProvidesNfcRepositoryFactory;
import com.belberen.xdorders.di.module.OfflineDataProviderModule_GetOfflineDataProviderFactory;
import com.belberen.xdorders.di.module.ReceiptReprintControllerModule_GetReceiptReprintControllerFactory;
import com.belberen.xdorders.presentation.ui.inside_menu.InsideMenuActivity;
import com.belberen.xdorders.presentation.ui.inside_menu.InsideMenuActivity_MembersInjector;
import com.belberen.xdorders.presentation.ui.inside_menu.InsideMenuFragment;
import com.belberen.xdorders.presentation.ui.inside_menu.InsideMenuFragment_MembersInjector;
import com.belberen.xdorders.presentation.ui.payment_types.PaymentTypesActivity;
import com.belberen.xdorders.presentation.ui.payment_types.PaymentTypesActivity_MembersInjector;
import com.belberen.xdorders.presentation.ui.pick_board.PickBoardActivity;
import com.belberen.xdorders.presentation.ui.pick_board.PickBoardActivity_MembersInjector;
import com.belberen.xdorders.presentation.ui.receipt_reprint.ReceiptReprintActivity;
import com.belberen.xdorders.presentation.ui.receipt_reprint.ReceiptReprintViewModel;
import com.belberen.xdorders.presentation.ui.receipt_reprint.ReceiptReprintViewModel_Factory;
import com.belberen.xdorders.presentation.ui.receipt_reprint.ReceiptReprintViewModel_HiltModules_KeyModule_ProvideFactory;
import com.belberen.xdorders.ui.nfc_reader.INfcReader;
import com.belberen.xdorders.ui.pick_board.PickBoardViewModel;
import com.belberen.xdorders.ui.pick_board.PickBoardViewModel_Factory;
import com.belberen.xdorders.ui.pick_board.PickBoardViewModel_HiltModules_KeyModule_ProvideFactory;
import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * What dagger-compiler 2.5x emits for Application_HiltComponents.SingletonC (fastInit mode, which
 * Hilt turns on: SwitchingProvider per component). Only the bindings some entry point reaches are
 * written, as Dagger does: ApplicationStartUpConfiguratorModule, ExternalPaymentOperatorModule and
 * MobilePrinterControllerModule are installed but nothing injected by Hilt asks for their types.
 */
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class DaggerApplication_HiltComponents_SingletonC {
  // No instances: the graph is reached only through builder().
  private DaggerApplication_HiltComponents_SingletonC() {
  }

  public static Builder builder() {
    return new Builder();
  }

  // Collects the one module the graph needs from outside; build fails if it was not supplied.
  public static final class Builder {
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      // A null module throws NullPointerException here, not later inside a provider.
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    public Application_HiltComponents.SingletonC build() {
      // Throws IllegalStateException if applicationContextModule(...) was never called, so a
      // SingletonCImpl always has its module. Each build call makes a new, separate graph with its
      // own caches.
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new SingletonCImpl(applicationContextModule);
    }
  }

  // Creates the activity-retained level. It keeps the singleton component so the new child can
  // reach application-wide bindings.
  private static final class ActivityRetainedCBuilder implements Application_HiltComponents.ActivityRetainedC.Builder {
    private final SingletonCImpl singletonCImpl;

    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(SavedStateHandleHolder savedStateHandleHolder) {
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    @Override
    public Application_HiltComponents.ActivityRetainedC build() {
      // build requires savedStateHandleHolder to have been set; otherwise it throws
      // IllegalStateException.
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }

  // The activity must be set before build, or build throws IllegalStateException; the new
  // component receives both ancestors.
  private static final class ActivityCBuilder implements Application_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public Application_HiltComponents.ActivityC build() {
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  // Carries the whole ancestor chain, from singleton to activity, so the fragment component can
  // delegate to its activity and read singletons directly.
  private static final class FragmentCBuilder implements Application_HiltComponents.FragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    private FragmentCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public Application_HiltComponents.FragmentC build() {
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  // Sits below a fragment, so it carries four ancestors. ViewCBuilder below does the same for
  // views not tied to a fragment, with three.
  private static final class ViewWithFragmentCBuilder implements Application_HiltComponents.ViewWithFragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private View view;

    private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public Application_HiltComponents.ViewWithFragmentC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  private static final class ViewCBuilder implements Application_HiltComponents.ViewC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private View view;

    private ViewCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public Application_HiltComponents.ViewC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  // Needs both a SavedStateHandle and a ViewModelLifecycle. build checks them in that order, so
  // with both missing the error names SavedStateHandle.
  private static final class ViewModelCBuilder implements Application_HiltComponents.ViewModelC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    private ViewModelCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public Application_HiltComponents.ViewModelC build() {
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  // Services hang directly off the singleton component, with no retained or activity level
  // between.
  private static final class ServiceCBuilder implements Application_HiltComponents.ServiceC.Builder {
    private final SingletonCImpl singletonCImpl;

    private Service service;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public Application_HiltComponents.ServiceC build() {
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  // Holds no fields, so it offers only what ViewWithFragmentC itself declares.
  private static final class ViewWithFragmentCImpl extends Application_HiltComponents.ViewWithFragmentC {
    private ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
    }
  }

  private static final class FragmentCImpl extends Application_HiltComponents.FragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    /**
     * Self-reference passed to child builders, so children refer to their fragment component the
     * same way as to their other ancestors.
     */
    private final FragmentCImpl fragmentCImpl = this;

    private FragmentCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public void injectInsideMenuFragment(InsideMenuFragment insideMenuFragment) {
      // Delegates to the private helper, which does the field injection and returns the instance.
      injectInsideMenuFragment2(insideMenuFragment);
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Fragments use their activity's factory, so a fragment and its activity see the same view
      // model key set.
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      // A new builder on each call; nothing is cached between views.
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }

    // dagger-compiler adds @com.google.errorprone.annotations.CanIgnoreReturnValue here (needs error_prone_annotations on the class path)
    private InsideMenuFragment injectInsideMenuFragment2(InsideMenuFragment instance) {
      // getOfflineDataProvider is a DoubleCheck singleton, so this fragment gets the same
      // OfflineDataProvider instance as InsideMenuActivity and PickBoardActivity.
      InsideMenuFragment_MembersInjector.injectDataProvider(instance, singletonCImpl.getOfflineDataProvider.get());
      return instance;
    }
  }

  // Keeps none of its arguments; views outside a fragment get only what ViewC declares.
  private static final class ViewCImpl extends Application_HiltComponents.ViewC {
    private ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, View viewParam) {
    }
  }

  private static final class ActivityCImpl extends Application_HiltComponents.ActivityC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl = this;

    private ActivityCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public void injectInsideMenuActivity(InsideMenuActivity insideMenuActivity) {
      injectInsideMenuActivity2(insideMenuActivity);
    }

    @Override
    public void injectPaymentTypesActivity(PaymentTypesActivity paymentTypesActivity) {
      injectPaymentTypesActivity2(paymentTypesActivity);
    }

    @Override
    public void injectPickBoardActivity(PickBoardActivity pickBoardActivity) {
      injectPickBoardActivity2(pickBoardActivity);
    }

    // ReceiptReprintActivity has no @Inject members: nothing to inject
    @Override
    public void injectReceiptReprintActivity(ReceiptReprintActivity receiptReprintActivity) {
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Pairs the view model key set with a fresh ViewModelCBuilder. View model components built
      // from it are children of this activity's retained component, not of the activity component.
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(),
          new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    // @HiltViewModelMap.KeySet Map<Class<?>, Boolean>: one entry per @HiltViewModel, keyed lazily by class name
    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      // The key set and ViewModelCImpl's provider map list the same two classes under the same
      // name strings. A class in one but not the other would leave a key with no provider, or the
      // reverse.
      return LazyClassKeyMap.<Boolean>of(MapBuilder.<String, Boolean>newMapBuilder(2)
          .put(LazyClassKeyProvider.com_belberen_xdorders_presentation_ui_receipt_reprint_ReceiptReprintViewModel,
              ReceiptReprintViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .put(LazyClassKeyProvider.com_belberen_xdorders_ui_pick_board_PickBoardViewModel,
              PickBoardViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .build());
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      // Returns a new builder on each call, as getHiltInternalFactoryFactory also does; the two
      // never share a builder.
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    // dagger-compiler adds @com.google.errorprone.annotations.CanIgnoreReturnValue here (needs error_prone_annotations on the class path)
    private InsideMenuActivity injectInsideMenuActivity2(InsideMenuActivity instance) {
      InsideMenuActivity_MembersInjector.injectDataProvider(instance, singletonCImpl.getOfflineDataProvider.get());
      return instance;
    }

    private PaymentTypesActivity injectPaymentTypesActivity2(PaymentTypesActivity instance) {
      // No cached provider is involved here: the module method is called on every injection of a
      // PaymentTypesActivity.
      PaymentTypesActivity_MembersInjector.injectMobilePaymentTypeProvider(instance,
          MobilePaymentTypeProviderModule_ProvideMobilePaymentTypeProviderFactory.provideMobilePaymentTypeProvider());
      return instance;
    }

    private PickBoardActivity injectPickBoardActivity2(PickBoardActivity instance) {
      // Gets the same cached OfflineDataProvider that the InsideMenu activity and fragment
      // receive.
      PickBoardActivity_MembersInjector.injectOfflineDataProvider(instance, singletonCImpl.getOfflineDataProvider.get());
      return instance;
    }

    @IdentifierNameString
    private static final class LazyClassKeyProvider {
      static String com_belberen_xdorders_presentation_ui_receipt_reprint_ReceiptReprintViewModel = "com.belberen.xdorders.presentation.ui.receipt_reprint.ReceiptReprintViewModel";

      static String com_belberen_xdorders_ui_pick_board_PickBoardViewModel = "com.belberen.xdorders.ui.pick_board.PickBoardViewModel";

      @KeepFieldType
      ReceiptReprintViewModel com_belberen_xdorders_presentation_ui_receipt_reprint_ReceiptReprintViewModel2;

      @KeepFieldType
      PickBoardViewModel com_belberen_xdorders_ui_pick_board_PickBoardViewModel2;
    }
  }

  // Reaches singleton bindings through singletonCImpl, and passes the activityRetainedCImpl it
  // keeps on to its SwitchingProviders.
  private static final class ViewModelCImpl extends Application_HiltComponents.ViewModelC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ViewModelCImpl viewModelCImpl = this;

    /**
     * Plain SwitchingProviders with no DoubleCheck, so every get() makes a new view model with its
     * own unscoped dependencies.
     */
    Provider<PickBoardViewModel> pickBoardViewModelProvider;

    Provider<ReceiptReprintViewModel> receiptReprintViewModelProvider;

    private ViewModelCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        SavedStateHandle savedStateHandleParam, ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      // initialize runs in the constructor so that both providers exist before getHiltViewModelMap
      // can be called.
      initialize(savedStateHandleParam, viewModelLifecycleParam);
    }

    // NfcModule (installed in this component): unscoped, so a new reader and repository per request
    INfcReader iNfcReader() {
      // The OfflineDataProvider and Context passed in come from DoubleCheck providers, so every
      // reader shares the same two objects.
      return NfcModule_ProvideNfcReaderFactory.provideNfcReader(
          NfcModule_ProvidesNfcRepositoryFactory.providesNfcRepository(),
          singletonCImpl.getOfflineDataProvider.get(),
          singletonCImpl.providesContextProvider.get());
    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      // Ids 0 and 1 select the matching case in SwitchingProvider.get(). Changing one without the
      // other would build the wrong type behind an unchecked cast.
      this.pickBoardViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
      this.receiptReprintViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
    }

    // @HiltViewModelMap Map<Class<?>, javax.inject.Provider<ViewModel>>, LazyClassKey-keyed
    @Override
    public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      // Each provider is cast to the raw Provider type so it fits a map of
      // javax.inject.Provider<ViewModel>. The casts are unchecked, so the type behind each key
      // rests on the id mapping in initialize.
      return LazyClassKeyMap.<javax.inject.Provider<ViewModel>>of(
          MapBuilder.<String, javax.inject.Provider<ViewModel>>newMapBuilder(2)
              .put(LazyClassKeyProvider.com_belberen_xdorders_presentation_ui_receipt_reprint_ReceiptReprintViewModel,
                  ((Provider) receiptReprintViewModelProvider))
              .put(LazyClassKeyProvider.com_belberen_xdorders_ui_pick_board_PickBoardViewModel,
                  ((Provider) pickBoardViewModelProvider))
              .build());
    }

    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      // No view model here uses assisted injection, so lookups in this map always find nothing.
      return Collections.<Class<?>, Object>emptyMap();
    }

    /**
     * A separate copy of the activity component's name holder. Its strings must stay equal to
     * those there, since the key set and this provider map are matched by class.
     */
    @IdentifierNameString
    private static final class LazyClassKeyProvider {
      static String com_belberen_xdorders_presentation_ui_receipt_reprint_ReceiptReprintViewModel = "com.belberen.xdorders.presentation.ui.receipt_reprint.ReceiptReprintViewModel";

      static String com_belberen_xdorders_ui_pick_board_PickBoardViewModel = "com.belberen.xdorders.ui.pick_board.PickBoardViewModel";

      @KeepFieldType
      ReceiptReprintViewModel com_belberen_xdorders_presentation_ui_receipt_reprint_ReceiptReprintViewModel2;

      @KeepFieldType
      PickBoardViewModel com_belberen_xdorders_ui_pick_board_PickBoardViewModel2;
    }

    /**
     * One class serves every binding of this component: the int id given at construction chooses
     * the factory call, in place of a class per binding.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ViewModelCImpl viewModelCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      @Override
      public T get() {
        switch (id) {
          case 0: // com.belberen.xdorders.ui.pick_board.PickBoardViewModel
          // Each call builds a new NFC reader through iNfcReader(), while the OfflineDataProvider
          // is the shared singleton.
          return (T) PickBoardViewModel_Factory.newInstance(viewModelCImpl.iNfcReader(), singletonCImpl.getOfflineDataProvider.get());

          case 1: // com.belberen.xdorders.presentation.ui.receipt_reprint.ReceiptReprintViewModel
          // Takes its Context straight from ApplicationContextModule, not from
          // providesContextProvider as OfflineDataProvider and the NFC reader do, so the two
          // context sources are separate bindings.
          return (T) ReceiptReprintViewModel_Factory.newInstance(
              ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule),
              singletonCImpl.getReceiptReprintControllerProvider.get());

          // Reached only if a provider was built with an id that no case handles; the
          // AssertionError carries that id.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  // Sits between the singleton and activity levels; its one cached binding is the
  // ActivityRetainedLifecycle.
  private static final class ActivityRetainedCImpl extends Application_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    private ActivityRetainedCImpl(SingletonCImpl singletonCImpl, SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;
      initialize(savedStateHandleHolderParam);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      // DoubleCheck caches the first lifecycle made, so getActivityRetainedLifecycle returns one
      // object for the life of this component.
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(
          new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // Each activity component made here shares this retained component and its lifecycle object.
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return provideActivityRetainedLifecycleProvider.get();
    }

    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle
          // Id 0 is the only case, and initialize above creates the provider with that id.
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          default: throw new AssertionError(id);
        }
      }
    }
  }

  // Keeps neither argument, so a service component adds nothing beyond ServiceC's own members.
  private static final class ServiceCImpl extends Application_HiltComponents.ServiceC {
    private ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
    }
  }

  // The root of the graph. It holds the application context module and the three app-wide cached
  // providers that lower components reach through their singletonCImpl field.
  private static final class SingletonCImpl extends Application_HiltComponents.SingletonC {
    private final ApplicationContextModule applicationContextModule;

    private final SingletonCImpl singletonCImpl = this;

    // @Singleton bindings: AppModule.providesContext, OfflineDataProviderModule.getOfflineDataProvider,
    // ReceiptReprintControllerModule.getReceiptReprintController
    Provider<Context> providesContextProvider;

    /**
     * Cached: the first get() builds the OfflineDataProvider, and later calls return that same
     * object.
     */
    Provider<OfflineDataProvider> getOfflineDataProvider;

    Provider<IReceiptReprintController> getReceiptReprintControllerProvider;

    private SingletonCImpl(ApplicationContextModule applicationContextModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      // The module is stored before initialize. ReceiptReprintViewModel's provider later reads it
      // through this field.
      initialize(applicationContextModuleParam);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final ApplicationContextModule applicationContextModuleParam) {
      // Ids do not follow assignment order (1, 0, 2), and each must match its case in
      // SwitchingProvider.get(). Assignment order itself does not matter, because a
      // SwitchingProvider reads other providers only when get() runs, after all three are set.
      this.providesContextProvider = DoubleCheck.provider(new SwitchingProvider<Context>(singletonCImpl, 1));
      this.getOfflineDataProvider = DoubleCheck.provider(new SwitchingProvider<OfflineDataProvider>(singletonCImpl, 0));
      this.getReceiptReprintControllerProvider = DoubleCheck.provider(new SwitchingProvider<IReceiptReprintController>(singletonCImpl, 2));
    }

    // Application has no @Inject members: nothing to inject
    @Override
    public void injectApplication(Application application) {
    }

    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      // An empty set: no binding contributes to it, so whatever reads it sees no entries.
      return Collections.<Boolean>emptySet();
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      // A new retained-component builder on each call, each one given the same singleton
      // component.
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      return new ServiceCBuilder(singletonCImpl);
    }

    /**
     * Same id-switch scheme as the other SwitchingProviders, but it needs only the singleton
     * component.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      @Override
      public T get() {
        switch (id) {
          case 0: // com.belberen.xdorders.data.local.database.OfflineDataProvider
          // Take the first request, for example when InsideMenuActivity is injected.
          // getOfflineDataProvider.get() finds its DoubleCheck empty and calls case 0, which calls
          // providesContextProvider.get(); that DoubleCheck is also empty and runs case 1. Both
          // results are cached, so a later PickBoardActivity injection gets the stored
          // OfflineDataProvider without reaching this switch.
          return (T) OfflineDataProviderModule_GetOfflineDataProviderFactory.getOfflineDataProvider(singletonCImpl.providesContextProvider.get());

          case 1: // android.content.Context
          // AppModule's context method takes no arguments here, so it does not depend on the
          // ApplicationContextModule passed to build.
          return (T) AppModule_ProvidesContextFactory.providesContext();

          case 2: // com.belberen.xdorders.di.dependency.IReceiptReprintController
          // Created on first use only, so every ReceiptReprintViewModel built gets this one
          // controller.
          return (T) ReceiptReprintControllerModule_GetReceiptReprintControllerFactory.getReceiptReprintController();

          default: throw new AssertionError(id);
        }
      }
    }
  }
}
