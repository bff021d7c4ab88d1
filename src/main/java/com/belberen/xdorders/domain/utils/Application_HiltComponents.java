/*
 * Defines the component tree: SingletonC at the root, ActivityRetainedC and ServiceC below it,
 * ActivityC and ViewModelC below ActivityRetainedC, FragmentC and ViewC below ActivityC, and
 * ViewWithFragmentC below FragmentC. Each child is attached by a small module that lists it in
 * subcomponents and binds its nested Builder to the matching Hilt builder type, so a parent can
 * create children through Hilt's component managers. Bindings flow downward: a child may use
 * anything its ancestors provide, so NfcModule in ViewModelC can draw on the Context and
 * OfflineDataProvider supplied at the root.
 */
package com.belberen.xdorders.domain.utils;

import com.belberen.xdorders.di.module.AppModule;
import com.belberen.xdorders.di.module.ApplicationStartUpConfiguratorModule;
import com.belberen.xdorders.di.module.ExternalPaymentOperatorModule;
import com.belberen.xdorders.di.module.MobilePaymentTypeProviderModule;
import com.belberen.xdorders.di.module.MobilePrinterControllerModule;
import com.belberen.xdorders.di.module.NfcModule;
import com.belberen.xdorders.di.module.OfflineDataProviderModule;
import com.belberen.xdorders.di.module.ReceiptReprintControllerModule;
import com.belberen.xdorders.presentation.ui.inside_menu.InsideMenuActivity_GeneratedInjector;
import com.belberen.xdorders.presentation.ui.inside_menu.InsideMenuFragment_GeneratedInjector;
import com.belberen.xdorders.presentation.ui.payment_types.PaymentTypesActivity_GeneratedInjector;
import com.belberen.xdorders.presentation.ui.pick_board.PickBoardActivity_GeneratedInjector;
import com.belberen.xdorders.presentation.ui.receipt_reprint.ReceiptReprintActivity_GeneratedInjector;
import com.belberen.xdorders.presentation.ui.receipt_reprint.ReceiptReprintViewModel_HiltModules;
import com.belberen.xdorders.ui.pick_board.PickBoardViewModel_HiltModules;

import dagger.Binds;
import dagger.Component;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

public final class Application_HiltComponents {
  /**
   * Private constructor: the class only groups nested component and module declarations and is
   * never instantiated.
   */
  private Application_HiltComponents() {
  }

  /**
   * Registers ViewWithFragmentC as a child of the component that includes this module, which is
   * FragmentC.
   */
  @Module(
      subcomponents = Application_HiltComponents.ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    /**
     * Makes a request for ViewWithFragmentComponentBuilder resolve to ViewWithFragmentC.Builder,
     * so callers can build the child without knowing its concrete type.
     */
    @Binds
    ViewWithFragmentComponentBuilder bind(
        Application_HiltComponents.ViewWithFragmentC.Builder builder);
  }

  @Component(
      modules = {
          AppModule.class,
          ApplicationContextModule.class,
          ApplicationStartUpConfiguratorModule.class,
          Application_HiltComponents.ActivityRetainedCBuilderModule.class,
          Application_HiltComponents.ServiceCBuilderModule.class,
          ExternalPaymentOperatorModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          MobilePaymentTypeProviderModule.class,
          MobilePrinterControllerModule.class,
          OfflineDataProviderModule.class,
          ReceiptReprintControllerModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements Application_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }

  /**
   * Attaches ActivityRetainedC under SingletonC, which lists this module.
   */
  @Module(
      subcomponents = Application_HiltComponents.ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(
        Application_HiltComponents.ActivityRetainedC.Builder builder);
  }

  /**
   * Layer between the root and activities, holding the two ViewModel KeyModule entries plus
   * SavedStateHandle and lifecycle support. It creates ActivityC and ViewModelC through its two
   * builder modules, so both see its bindings and the root ones.
   */
  @Subcomponent(
      modules = {
          Application_HiltComponents.ActivityCBuilderModule.class,
          Application_HiltComponents.ViewModelCBuilderModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_SavedStateHandleModule.class,
          PickBoardViewModel_HiltModules.KeyModule.class,
          ReceiptReprintViewModel_HiltModules.KeyModule.class
      }
  )
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // Extending ActivityRetainedComponentBuilder lets the binding in
    // ActivityRetainedCBuilderModule expose this builder under Hilt's type.
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Attaches ActivityC under ActivityRetainedC.
   */
  @Module(
      subcomponents = Application_HiltComponents.ActivityC.class
  )
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(Application_HiltComponents.ActivityC.Builder builder);
  }

  /**
   * Per-activity component implementing the injector interfaces of the four listed activities; its
   * modules attach FragmentC and ViewC and add default ViewModel factory support.
   */
  @Subcomponent(
      modules = {
          Application_HiltComponents.FragmentCBuilderModule.class,
          Application_HiltComponents.ViewCBuilderModule.class,
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class
      }
  )
  public abstract static class ActivityC implements InsideMenuActivity_GeneratedInjector,
      PaymentTypesActivity_GeneratedInjector,
      PickBoardActivity_GeneratedInjector,
      ReceiptReprintActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Attaches ViewModelC under ActivityRetainedC rather than ActivityC, so ViewModel bindings
   * cannot reach ActivityC bindings.
   */
  @Module(
      subcomponents = Application_HiltComponents.ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(
        Application_HiltComponents.ViewModelC.Builder builder);
  }

  /**
   * Holds NfcModule, so the INfcReader and INfcRepository bindings exist in this component, while
   * the reader's Context and OfflineDataProvider inputs come from the root.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          NfcModule.class,
          PickBoardViewModel_HiltModules.BindsModule.class,
          ReceiptReprintViewModel_HiltModules.BindsModule.class
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Attaches ViewC under ActivityC through ActivityC's module list.
   */
  @Module(
      subcomponents = Application_HiltComponents.ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(Application_HiltComponents.ViewC.Builder builder);
  }

  /**
   * Attaches FragmentC under ActivityC.
   */
  @Module(
      subcomponents = Application_HiltComponents.FragmentC.class
  )
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(Application_HiltComponents.FragmentC.Builder builder);
  }

  /**
   * Per-fragment component; it implements InsideMenuFragment_GeneratedInjector and creates
   * ViewWithFragmentC through its single builder module.
   */
  @Subcomponent(
      modules = Application_HiltComponents.ViewWithFragmentCBuilderModule.class
  )
  public abstract static class FragmentC implements InsideMenuFragment_GeneratedInjector,
      FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Per-view component with no modules of its own; it relies only on bindings from ActivityC and
   * higher.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Attaches ServiceC directly under SingletonC, so services see root bindings but none from the
   * activity branch.
   */
  @Module(
      subcomponents = Application_HiltComponents.ServiceC.class
  )
  interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(Application_HiltComponents.ServiceC.Builder builder);
  }

  /**
   * Per-service component with no modules; all its bindings come from SingletonC.
   */
  @Subcomponent
  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Leaf component under FragmentC, with no modules; it sees bindings from FragmentC and every
   * ancestor.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }
}
