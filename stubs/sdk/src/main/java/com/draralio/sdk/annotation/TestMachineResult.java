// Stand-in for the addon SDK: a field annotation that the Kibbutz runner reads at run time.
package com.draralio.sdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TestMachineResult {
}
