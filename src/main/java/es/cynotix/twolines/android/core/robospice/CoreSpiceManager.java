/*
 * A SpiceManager bound to RetrofitSpiceService, so requests it runs go through that service.
 * getInstance finds the shared manager through getSystemService with SERVICE, trying the given
 * context first and then its application context. It throws IllegalStateException when neither
 * returns one.
 */
package es.cynotix.twolines.android.core.robospice;

import android.content.Context;

import com.octo.android.robospice.SpiceManager;

import es.cynotix.twolines.android.core.robospice.retrofit.RetrofitSpiceService;

public class CoreSpiceManager extends SpiceManager
{
	public static final String SERVICE = "es.cynotix.twolines.android.core.robospice.CoreSpiceManager.SERVICE";

	@SuppressWarnings("unchecked")
	public static CoreSpiceManager getInstance(Context context)
	{
		CoreSpiceManager spiceManager = (CoreSpiceManager) context.getSystemService(CoreSpiceManager.SERVICE);
		if (spiceManager != null)
		{
			return spiceManager;
		}
		spiceManager = (CoreSpiceManager) context.getApplicationContext().getSystemService(CoreSpiceManager.SERVICE);
		if (spiceManager != null)
		{
			return spiceManager;
		}
		throw new IllegalStateException("spiceManager not available");
	}

	public CoreSpiceManager()
	{
		super(RetrofitSpiceService.class);
	}
}
