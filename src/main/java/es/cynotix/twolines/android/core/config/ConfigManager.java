package es.cynotix.twolines.android.core.config;

import android.content.Context;
import android.util.Log;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import es.cynotix.twolines.android.core.TwoLinesCoreApp;
import es.cynotix.twolines.android.core.robospice.CoreSpiceManager;
import es.cynotix.twolines.android.core.robospice.retrofit.CachedConfigRequest;
import es.cynotix.twolines.android.core.robospice.retrofit.model.Config;

/**
 * Manages the configuration file for the application to obtain application
 * specific settings. The configuration data is requested through RoboSpice
 * with a cached request. The configuration file is obtained asynchronously
 * passing an {@link OnConfigListener}.
 */
public class ConfigManager {

  // name to register service in ServiceManager
  public final static String SERVICE = "es.cynotix.twolines.android.core.config.ConfigManager.SERVICE";

  /**
   * Non-static so it reads configManager's current configListener at callback time. A later
   * requestConfig therefore also redirects results of requests still pending.
   */
  private class ConfigRequestListener implements RequestListener<Config> {

    @Override
    public void onRequestFailure(SpiceException spiceException) {
      // Failures are only logged, and only in debug builds. OnConfigListener is never told of a
      // failure.
      if (TwoLinesCoreApp.debug) {
        Log.e(this.getClass().getName(), "Error requesting config file: " + spiceException.getMessage());
      }
    }

    @Override
    public void onRequestSuccess(Config result) {
      if (TwoLinesCoreApp.debug) {
        Log.v(this.getClass().getName(), "Config request successfully completed: " + result);
      }
      // Not null here, because requestConfig sets it before executing the request.
      configListener.onValidConfig(result);
    }
  }

  private Context context;
  private SpiceManager spiceManager;
  private ConfigRequestListener requestListener;
  private CachedSpiceRequest<Config> request;
  private OnConfigListener configListener;

  public ConfigManager(Context appContext, int assetApiFolderRes) {
    this.context = appContext;
    spiceManager = CoreSpiceManager.getInstance(context);
    String configFolder = context.getString(assetApiFolderRes);
    // Built once, so every requestConfig call executes this same cached request.
    request = new CachedConfigRequest(configFolder);
    requestListener = new ConfigRequestListener();

  }

  /*
   * Must be called on #onStart() of either the owner activity or service whose
   * context is used to create this manager.
   */
  public void onStart() {
    // The check keeps repeated onStart calls from starting the SpiceManager twice.
    if (!spiceManager.isStarted()) {
      spiceManager.start(context);
    }
  }

  /*
   * Must be invoked in #onStop() of the same activity where
   * onStart() was called from.
   */
  public void onStop() {
    if (spiceManager.isStarted()) {
      // Only a started SpiceManager is asked to stop, so onStop without a prior onStart does
      // nothing.
      spiceManager.shouldStop();
    }
  }

  /*
   * Retrieves the config file of the application and passes it to the
   * callback defined in OnConfigListener
   */
  public void requestConfig(OnConfigListener onConfigListener) {
    // A null listener is rejected before anything runs, so configListener is never null once a
    // request is sent.
    if (onConfigListener != null) {
      // This replaces any previous listener. Only the latest caller receives results.
      configListener = onConfigListener;
      // make request using spice manager
      spiceManager.execute(this.request, requestListener);
    }
    else {
      throw new IllegalArgumentException(OnConfigListener.class.getSimpleName() + " must not be null");
    }

  }


  /**
   * Called when the Config object has been parsed correctly
   */
  public static interface OnConfigListener {
    public void onValidConfig(Config config);
  }
}
