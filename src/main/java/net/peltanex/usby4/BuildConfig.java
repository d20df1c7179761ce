package net.peltanex.usby4;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "net.peltanex.usby4";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 7401170;
  public static final String VERSION_NAME = "14-Jun2024";
  public static final int pa_ap = 0;
  public static final String SELLER="0"; 
public static final String PA_AP_URL="https://play.google.com/store/apps/details?id=net.peltanex.usby5";
  
}
