/*
 * Fetches the Config for the app given at construction; loadDataFromNetwork calls
 * TwoLinesApi.getConfig through the Retrofit service the spice service provides.
 */
package es.cynotix.twolines.android.core.robospice.retrofit;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import es.cynotix.twolines.android.core.robospice.retrofit.model.Config;

public class ConfigRetrofitSpiceRequest extends RetrofitSpiceRequest<Config, TwoLinesApi> {
	private final String app;

	public ConfigRetrofitSpiceRequest( final String app )
	{
		super( Config.class, TwoLinesApi.class );

		this.app = app;
	}

	@Override
	public Config loadDataFromNetwork() throws Exception {
		return getService().getConfig(app);
	}

}
