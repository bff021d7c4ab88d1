/*
 * Builds the component that supplies the application start-up configurator; the builder takes no
 * modules or arguments, and create is shorthand for builder().build(). The getter delegates
 * straight to a static module factory method on each call and keeps nothing itself, so whether
 * calls share an instance depends only on that method.
 */
package com.belberen.xdorders.di.component;

import com.belberen.xdorders.di.dependency.ApplicationBaseStartUpConfigurator;
import com.belberen.xdorders.di.module.ApplicationStartUpConfiguratorModule_ProvideApplicationStartUpConfiguratorFactory;

public final class DaggerApplicationStartUpConfiguratorComponent {
  private DaggerApplicationStartUpConfiguratorComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  public static ApplicationStartUpConfiguratorComponent create() {
    return new Builder().build();
  }

  public static final class Builder {
    private Builder() {
    }

    public ApplicationStartUpConfiguratorComponent build() {
      return new ApplicationStartUpConfiguratorComponentImpl();
    }
  }

  private static final class ApplicationStartUpConfiguratorComponentImpl implements ApplicationStartUpConfiguratorComponent {
    private final ApplicationStartUpConfiguratorComponentImpl applicationStartUpConfiguratorComponentImpl = this;

    @Override
    public ApplicationBaseStartUpConfigurator getApplicationStartUpConfigurator() {
      // No caching at this level: each call goes back to the module's provide method.
      return ApplicationStartUpConfiguratorModule_ProvideApplicationStartUpConfiguratorFactory.provideApplicationStartUpConfigurator();
    }
  }
}
