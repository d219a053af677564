// Stand-in for the addon SDK: the CI/CD integration that started the test plan run.
package com.draralio.sdk.runners;

import lombok.Data;

@Data
public class CICDCredentials {
  private Long cicdIntegrationId;
}
