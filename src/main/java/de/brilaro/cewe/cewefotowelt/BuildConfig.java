package de.brilaro.cewe.cewefotowelt;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "de.brilaro.photiety.cewe.mc.de";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "photoworldCewe_mps";
  public static final int VERSION_CODE = 2821;
  public static final String VERSION_NAME = "5.4.3";
  public static final String FLAVOR_purpose = "photoworld";
  public static final String FLAVOR_customer = "cewe_mps";
  public static final String APPSTORE = "google";
  public static final String BRANCH = "HEAD";
  public static final String BUILDDATE = "20211209";
  public static final String BUILDREPOID = "projects_cewe";
  public static final String HOST = "build-runner.example";
  public static final String PROJECTS_FOLDER = "My Photo Projects";
  public static final String REPOREVISION = "59999ba9a95fdcacf693fa9499471d85d97b4e40";
  public static final String SHORTREPOREVISION = "59999";
}
