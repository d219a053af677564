// Stand-in for the addon SDK: the environment's variables, each read by its name.
package com.draralio.sdk;

import java.util.List;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class EnvironmentData {
  private final List<?> variables;

  /** Each variable is a bean with getName() and getValue(); null when no variable has the name. */
  public String getValue(String name) throws ReflectiveOperationException {
    for (Object variable : variables) {
      if (name.equals(variable.getClass().getMethod("getName").invoke(variable))) {
        return (String) variable.getClass().getMethod("getValue").invoke(variable);
      }
    }
    return null;
  }
}
