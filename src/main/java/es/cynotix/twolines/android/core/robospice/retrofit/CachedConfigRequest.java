/*
 * Wraps a config request for one app under the cache key "config", with results kept for 86400000
 * ms, which is 24 hours.
 */
package es.cynotix.twolines.android.core.robospice.retrofit;

import com.octo.android.robospice.request.CachedSpiceRequest;

import es.cynotix.twolines.android.core.robospice.retrofit.model.Config;

public class CachedConfigRequest extends CachedSpiceRequest<Config> {

	public static final String CACHE_KEY = "config";

	public CachedConfigRequest( final String app )
	{
		// Cached for one day
		super( new ConfigRetrofitSpiceRequest( app ), CACHE_KEY, 86400000L );
	}

}
