/*
 * Gives the registry code static calls to register a service and its instance, list instances,
 * send heartbeats and delete an instance. Each of these goes through client(), which builds one
 * shared ServiceCenterClient from the system property on the first call and reuses it afterwards.
 * Reading the property only then means it can still be set during startup, before the first
 * registry call.
 */
package com.syrotro.ecp.core.mapp.cse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.servicecomb.foundation.auth.SignRequest;
import org.apache.servicecomb.http.client.auth.RequestAuthHeaderProvider;
import org.apache.servicecomb.http.client.common.HttpConfiguration;
import org.apache.servicecomb.service.center.client.AddressManager;
import org.apache.servicecomb.service.center.client.ServiceCenterClient;
import org.apache.servicecomb.service.center.client.model.HeartbeatsRequest;
import org.apache.servicecomb.service.center.client.model.Microservice;
import org.apache.servicecomb.service.center.client.model.MicroserviceInstance;
import org.apache.servicecomb.service.center.client.model.MicroserviceInstancesResponse;
import org.apache.servicecomb.service.center.client.model.RegisteredMicroserviceInstanceResponse;
import org.apache.servicecomb.service.center.client.model.RegisteredMicroserviceResponse;

/**
 * The ServiceComb service-center client of the CSE registry, over the addresses in
 * mapp.serviceRegisterUrl (comma list; project "default"). Built on first use, so the address
 * MappConfigUtil settles at start is the one used.
 */
public final class CseClient {

	private static final String PROJECT = "default";

	/**
	 * volatile so the double-checked build in client() hands other threads a fully constructed
	 * client.
	 */
	private static volatile ServiceCenterClient client;

	private CseClient() {
	}

	private static ServiceCenterClient client() {
		if (client == null) {
			synchronized (CseClient.class) {
				if (client == null) {
					List<String> addresses = new ArrayList<String>();
					for (String url : System.getProperty("mapp.serviceRegisterUrl", "").split(",")) {
						url = url.trim();
						if (url.endsWith("/")) {
							url = url.substring(0, url.length() - 1);
						}
						if (!url.isEmpty()) {
							addresses.add(url);
						}
					}
					// Auth provider that returns no headers for any request, so calls carry no
					// auth headers.
					RequestAuthHeaderProvider noAuth = new RequestAuthHeaderProvider() {
						@Override
						public Map<String, String> loadAuthHeader(SignRequest signRequest) {
							return Collections.emptyMap();
						}
					};
					// Default SSL properties and no extra headers; PROJECT is passed to both the
					// address manager and the client.
					client = new ServiceCenterClient(new AddressManager(PROJECT, addresses),
							new HttpConfiguration.SSLProperties(), noAuth, PROJECT, Collections.<String, String>emptyMap());
				}
			}
		}
		return client;
	}

	/** Registers the micro service; returns its service id. */
	public static String registerMicroservice(Microservice microservice) {
		RegisteredMicroserviceResponse response = client().registerMicroservice(microservice);
		// A null response yields a null id instead of an exception.
		return response == null ? null : response.getServiceId();
	}

	/** Registers an instance of the service; returns its instance id. */
	public static String registerMicroserviceInstance(MicroserviceInstance instance, String serviceId) {
		// The service id is written into the caller's instance object before sending, so the
		// argument is changed in place.
		instance.setServiceId(serviceId);
		RegisteredMicroserviceInstanceResponse response = client().registerMicroserviceInstance(instance);
		return response == null ? null : response.getInstanceId();
	}

	public static MicroserviceInstancesResponse getMicroserviceInstanceList(String serviceId) {
		return client().getMicroserviceInstanceList(serviceId);
	}

	public static void sendHeartBeats(HeartbeatsRequest request) {
		client().sendHeartBeats(request);
	}

	public static void deleteMicroserviceInstance(String serviceId, String instanceId) {
		client().deleteMicroserviceInstance(serviceId, instanceId);
	}
}
