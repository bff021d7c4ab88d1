/*
 * Empty marker class: no fields, no methods, no behavior of its own.
 */
package com.belberen.xdorders.domain.utils;

public final class Application_ComponentTreeDeps {
}
