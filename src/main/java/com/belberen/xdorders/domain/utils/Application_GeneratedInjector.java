/*
 * Declares one injection hook, injectApplication(Application), which SingletonC inherits.
 */
package com.belberen.xdorders.domain.utils;

public interface Application_GeneratedInjector {
  void injectApplication(Application application);
}
