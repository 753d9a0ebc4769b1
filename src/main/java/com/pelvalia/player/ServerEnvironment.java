/*
 * Server targets, each pairing the API host given by PlayerConfig.getApiHost with the analytics
 * host given by getAnalyticsHost; TEST's API host can be overridden.
 */
package com.pelvalia.player;

public enum ServerEnvironment {
  RELEASE("dev.arservices.example", "stats.arservices.example"),
  PRODUCTION("dev.arservices.example", "analytics-test.arservices.example"), 
  PREPROD("preprod.s.arservices.example", "analytics-test.arservices.example"),
  TEST("testing.arservices.example", "analytics-test.arservices.example");
  
  final String apiHost;
  final String analyticsHost;
  
  private ServerEnvironment(String apiHost, String analyticsHost) {
    this.apiHost = apiHost;
    this.analyticsHost = analyticsHost;
  }
}
