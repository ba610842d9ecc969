package com.priratra.tvcable;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;

import listings.ListingsServer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the listings server stand-in and points Utility.URL at it; AsyncTasks do their work in
 * place, and settle() then lets the loopers run what that work posted.
 */
public class Listings extends ExternalResource {

	ListingsServer server;

	private final boolean installed;

	/** installed: the database is installed first, as the app's first start does. */
	public Listings(boolean installed) {
		this.installed = installed;
	}

	@Override
	protected void before() throws IOException {
		if (installed) {
			install();
		}
		server = new ListingsServer();
		Utility.URL = server.url();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@Override
	protected void after() {
		server.stop();
	}

	static void install() {
		new DBHelper(RuntimeEnvironment.getApplication()).initializeDatabase();
	}

	static void settle() {
		for (int i = 0; i < 3; i++) {
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				if (looper.getThread().isAlive()) {
					shadowOf(looper).idle();
				}
			}
		}
	}
}
