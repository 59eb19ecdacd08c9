/*
 * Bound by the widget's list to obtain the factory that supplies its rows.
 */
package com.server.auditor.ssh.client.screenwidget;

import android.content.Intent;
import android.widget.RemoteViewsService;

import widget.SaListRemoteViewsFactory;

public class SaListRemoteViewsService extends RemoteViewsService {

    private SaListRemoteViewsFactory factory;

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Builds a fresh factory on each bind, using the application context.
        factory = new SaListRemoteViewsFactory(this.getApplicationContext());
        return factory;
    }
}
