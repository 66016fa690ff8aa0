package es.cynotix.twolines.android.core.clientassets;

import android.content.Context;

/**
 * Contains application specific resources defined by the specific client application
 * that the twolines engine has to interact with.
 */
public class AssetManager {

  // name to register service in Service Manager
  public final static String SERVICE = "es.cynotix.twolines.android.core.clientassets.AssetManager.SERVICE";

  /**
   * All int fields hold Android resource ids, not values. Each stays 0 until its setter runs, and
   * 0 is never a valid resource id.
   */
  private int appIconRes;
  private int appBigIconRes;
  private int appNameRes;
  private int aboutTextRes;
  /**
   * Null until setMainActivityClass is called.
   */
  private Class<?> mainActivityClass;
  private int adMobIdRes;
  private int millennialMediaIdRes;
  private int inMobiIdRes;
  private int googlePlayHostAppURLRes;
  private int hostAppNameRes;
  private int hostAppProcessNameRes;
  /**
   * A resource id, not the folder name itself. Callers must resolve it, for example with
   * Context.getString.
   */
  private int appApiFolder;
  /**
   * Resource id of a string holding the package name this application had before.
   */
  private int previousPackageName;
  private int previousAppName;
  /**
   * Id of the switch widget's view that shows the current line.
   */
  private int widgetTextViewId;

  /**
   * Get the current instance for the AssetManager system service.
   */
  public static AssetManager getInstance(Context context) {
    // Looked up first through the given context, then through the application context. It throws
    // when both return null, so callers never receive null.
    AssetManager assetManager = (AssetManager) context.getSystemService(AssetManager.SERVICE);
    if (assetManager == null) {
      assetManager = (AssetManager) context.getApplicationContext().getSystemService(SERVICE);

      if (assetManager == null) {
        throw new IllegalStateException("assetManager not available");
      }
    }
    return assetManager;
  }

  /**
   * @return the resource id for the logo of the client app.
   */
  public int getAppIconRes() {
    return appIconRes;
  }

  /**
   * Sets the logo for the current client app
   */
  public void setAppIconRes(int appIconRes) {
    this.appIconRes = appIconRes;
  }

  /**
   * @return the class of the main activity of the client app.
   */
  public Class<?> getMainActivityClass() {
    return mainActivityClass;
  }

  /**
   * Sets the class of the main activity of the client app.
   */
  public void setMainActivityClass(Class<?> mainActivityClass) {
    this.mainActivityClass = mainActivityClass;
  }

  /*
   * @return the resource id of the bigger logo of the client app.
   */
  public int getAppBigIconRes() {
    return appBigIconRes;
  }

  /*
   * Sets the bigger logo for the current client app.
   */
  public void setAppBigIconRes(int appBigIconRes) {
    this.appBigIconRes = appBigIconRes;
  }

  /**
   * @return the res id whose value is the message contained on the about activity
   * of the client application.
   */
  public int getAboutTextRes() {
    return aboutTextRes;
  }

  /**
   * Sets the resource id whose value is the message contained by the about
   * panel of the application.
   */
  public void setAboutTextRes(int aboutTextRes) {
    this.aboutTextRes = aboutTextRes;
  }

  /**
   * @return the resource id of the name of the client app.
   */
  public int getAppNameRes() {
    return appNameRes;
  }

  /**
   * Sets the resource id of the name of the client app.
   */
  public void setAppNameRes(int appNameRes) {
    this.appNameRes = appNameRes;
  }

  /**
   * @return the AdMob id res.
   */
  public int getAdMobIdRes() {
    return adMobIdRes;
  }

  /**
   * @return the Millennial Media id res.
   */
  public int getMillenialMediaIdRes() {
    return millennialMediaIdRes;
  }

  /**
   * @return the inMobi id res.
   */
  public int getInMobiIdRes() {
    return inMobiIdRes;
  }

  /**
   * @param millennialMediaIdRes string id whose value is the generated
   *                             id by Millennial Media for the app
   */
  public void setMillennialMediaIdRes(int millennialMediaIdRes) {
    this.millennialMediaIdRes = millennialMediaIdRes;
  }

  /**
   * @param inMobiIdRes string id whose value is the generated
   *                    id by inMobi for the app
   */
  public void setInMobiIdRes(int inMobiIdRes) {
    this.inMobiIdRes = inMobiIdRes;
  }

  /**
   * Sets the AdMob identifier res for the given client application.
   */
  public void setAdMobIdRes(int adMobIdRes) {
    this.adMobIdRes = adMobIdRes;
  }

  /**
   * Returns a resource id. Callers must resolve it to get the process name.
   */
  public int getHostAppProcessNameRes() {
    return hostAppProcessNameRes;
  }

  public void setHostAppProcessNameRes(int hostAppProcessNameRes) {
    this.hostAppProcessNameRes = hostAppProcessNameRes;
  }

  public int getGooglePlayHostAppURLRes() {
    return googlePlayHostAppURLRes;
  }

  public void setGooglePlayHostAppURLRes(int googlePlayHostAppURLRes) {
    this.googlePlayHostAppURLRes = googlePlayHostAppURLRes;
  }

  public int getHostAppNameRes() {
    return hostAppNameRes;
  }

  public void setHostAppNameRes(int hostAppNameRes) {
    this.hostAppNameRes = hostAppNameRes;
  }

  public int getAppApiFolder() {
    return appApiFolder;
  }

  public void setAppApiFolder(int appApiFolder) {
    this.appApiFolder = appApiFolder;
  }

  /**
   * @param packageResId id of the string resource holding the package name this
   *                     application had before.
   */
  public void setPreviousPackageName(int packageResId) {
    previousPackageName = packageResId;
  }

  public int getPreviousPackageName() {
    return previousPackageName;
  }

  public void setPreviousAppName(int previousAppName) {
    this.previousAppName = previousAppName;
  }

  public int getPreviousAppName() {
    return previousAppName;
  }

  public void setWidgetTextViewId(int widgetTextViewId) {
    this.widgetTextViewId = widgetTextViewId;
  }

  public int getWidgetTextViewId() {
    return widgetTextViewId;
  }
}
