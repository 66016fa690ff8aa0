package es.cynotix.twolines.android.core.robospice.retrofit;

import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;

public class RetrofitSpiceService extends RetrofitGsonSpiceService
{
	private final static String BASE_URL = "http://www.app-config.example";
	private static final int THREAD_COUNT = 1;

	@Override
	public void onCreate()
	{
		super.onCreate();
		addRetrofitInterface(TwoLinesApi.class);
	}

	@Override
	protected String getServerUrl()
	{
		// the system property points the app at another config server, such as a local one
		return System.getProperty("twolines.config.server", BASE_URL);
	}

	@Override
	public int getThreadCount()
	{
		return THREAD_COUNT;
	}
}
