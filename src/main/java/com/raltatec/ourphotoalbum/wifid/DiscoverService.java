/*
 * An IntentService whose worker thread is named DISCO_SERV; onHandleIntent takes no action.
 */
package com.raltatec.ourphotoalbum.wifid;

import android.app.IntentService;
import android.content.Intent;

public class DiscoverService extends IntentService {

	public DiscoverService() {
		super("DISCO_SERV");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	}

}
