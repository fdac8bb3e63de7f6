/*
 * Moves a named place through a dispatch-request broadcast as three extras: name, latitude and
 * longitude. toMessage writes the coordinates with Double.toString, and the intent constructor
 * reads them back with DoubleParser into a new Place.
 */
package com.soltevex.teamleader.service;

import com.soltevex.teamleader.model.Place;
import com.soltevex.teamleader.service.broadcast.BroadcastIntent;
import com.soltevex.teamleader.helper.DoubleParser;

import java.util.ArrayList;
import java.util.List;

public class SendDispatchRequest {

    private Place dispatch;

    public SendDispatchRequest (Place dispatch) {
        this.dispatch = dispatch;
    }

    SendDispatchRequest (BroadcastIntent intent) {
        String[] params = intent.getExtras();

        dispatch = new Place();
        dispatch.name = params[0];
        dispatch.latitude = DoubleParser.parse(params[1]);
        dispatch.longitude = DoubleParser.parse(params[2]);
    }

    public Place getDispatch () {
        return dispatch;
    }

    public BroadcastIntent toMessage () {
        List<String> params = new ArrayList<String>();
        // The order here must match the indexes the intent constructor reads: 0 name, 1 latitude,
        // 2 longitude.
        params.add(dispatch.name);
        params.add(Double.toString(dispatch.latitude));
        params.add(Double.toString(dispatch.longitude));

        return new BroadcastIntent(
                "com.soltevex.teamleader.ACTION_SEND_DISPATCH_REQUEST",
                params.toArray(new String[0]));
    }
}
