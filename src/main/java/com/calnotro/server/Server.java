/*
 * Lazily builds the single API client and holds a one-time readiness gate. get builds the client
 * once, under the class lock, from R.string.server and a Gson that reads Date fields as Unix
 * seconds. onReadyListener queues runnables until ready is called. ready then runs the queue on a
 * new thread, and any listener added after that starts on its own thread.
 */
package com.calnotro.server;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.calnotro.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

public class Server {

	private static API mServer = null;

	public static synchronized API get(Context context) {
		if (mServer == null) {

	        Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
			            @Override
			            public Date deserialize(JsonElement json, Type type, JsonDeserializationContext c) throws JsonParseException {
			                // Server dates are seconds, while Date wants milliseconds: 1500
			                // becomes 1500000 ms.
			                return new Date(1000 * json.getAsJsonPrimitive().getAsLong());
			            }
			        }).create();

	        String url = context.getString(R.string.server);
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(url)
                    .setConverter(new GsonConverter(gson))
                    .setLogLevel(RestAdapter.LogLevel.NONE).build();
			mServer = restAdapter.create(API.class);
		}
		return mServer;
	}

	private static ArrayList<Runnable> listeners = new ArrayList<Runnable>();

	private static boolean loaded = false;
	
	public static synchronized void onReadyListener(Runnable listener) {
		if (!Server.loaded) {
			Server.listeners.add(listener);
		} else {
			Thread action = new Thread(listener);
			action.start();
		}
	}
	
	public static synchronized void ready() {
		Server.loaded = true;
		Thread action = new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs outside the lock. Once loaded is true, onReadyListener starts threads
				// instead of adding to this list.
				for (Runnable listener : Server.listeners) {
					listener.run();
				}
				Server.listeners.clear();
			}
		});
		action.start();
	}

}
