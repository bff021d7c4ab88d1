/*
 * Builds the component that supplies the mobile printer controller, with a builder that takes no
 * inputs and create as shorthand for builder().build(). The getter calls the module's static
 * provide method on every call and stores nothing, so sharing of instances depends only on that
 * method.
 */
package com.belberen.xdorders.di.component;

import com.belberen.xdorders.di.dependency.IMobilePrinterController;
import com.belberen.xdorders.di.module.MobilePrinterControllerModule_ProvideMobilePrinterControllerFactory;

public final class DaggerMobilePrinterControllerComponent {
  private DaggerMobilePrinterControllerComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  public static MobilePrinterControllerComponent create() {
    return new Builder().build();
  }

  public static final class Builder {
    private Builder() {
    }

    public MobilePrinterControllerComponent build() {
      return new MobilePrinterControllerComponentImpl();
    }
  }

  private static final class MobilePrinterControllerComponentImpl implements MobilePrinterControllerComponent {
    private final MobilePrinterControllerComponentImpl mobilePrinterControllerComponentImpl = this;

    @Override
    public IMobilePrinterController getMobilePrinterController() {
      // Not memoized here; each call reaches the module factory again.
      return MobilePrinterControllerModule_ProvideMobilePrinterControllerFactory.provideMobilePrinterController();
    }
  }
}
