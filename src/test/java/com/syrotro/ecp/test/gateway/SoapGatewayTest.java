package com.syrotro.ecp.test.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.syrotro.ecp.core.mapp.service.CommonWebService;
import com.syrotro.ecp.core.ws.util.ExternalUtil;
import com.syrotro.ecp.framework.token.TokenHolder;
import com.syrotro.ecp.test.EcpTestApp;
import com.syrotro.ecp.test.EcpTestApp.Response;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SOAP gateway at /cxf/CommonWebService (META-INF/ecp-boot/ecp.ws.xml) called by a
 * JAX-WS client built from the program's own WSDL: csg_message decrypts the url in its data, calls it and
 * answers the ROOT/VSSID/CODE/MESSAGE XML.
 */
public class SoapGatewayTest {

	private static final String NS = "http://service.mapp.core.ecp.syrotro.com/";

	private static CommonWebService client;

	@BeforeClass
	public static void connect() throws Exception {
		URL wsdl = new URL(EcpTestApp.url("/cxf/CommonWebService?wsdl"));
		client = Service.create(wsdl, new QName(NS, "CommonWebServiceImplService")).getPort(CommonWebService.class);
	}

	@Test
	public void csgMessageCallsTheEncryptedLocalUrl() {
		TokenHolder.INSTANCE.clearToken();
		String data = "{\"url\":\"" + ExternalUtil.encryptUrl(EcpTestApp.url("/actuator/healthcheck")) + "\",\"method\":\"GET\"}";
		String xml = client.csg_message("V1", "t", data);
		assertTrue(xml, xml.contains("<ROOT><VSSID>V1</VSSID><CODE>00</CODE><MESSAGE>"));
		assertTrue(xml, ExternalUtil.getResponseJson(xml).endsWith("-> is running."));
		assertTrue(xml, xml.matches(".*<TIME>\\d{14}</TIME></ROOT>"));
	}

	// the caller's token (ecp_token in the encrypted url) reaches the target and decrypts the data
	@Test
	public void csgMessageCarriesTheCallersToken() {
		TokenHolder.INSTANCE.setToken("T-soap");
		JSONObject data = new JSONObject();
		data.put("url", ExternalUtil.encryptUrl(ExternalUtil.encodeUrl(EcpTestApp.url("/gatewaytest/token"))));
		TokenHolder.INSTANCE.clearToken();
		data.put("method", "POST");
		data.put("type", "1");
		data.put("request", ExternalUtil.encryptData("{\"msg\":\"hello\"}", "T-soap"));
		assertEquals("T-soap hello", ExternalUtil.getResponseJson(client.csg_message("V1", "t", data.toJSONString())));
	}

	@Test
	public void emptyDataAnswersANullMessage() {
		String xml = client.csg_message("V1", "t", "");
		assertTrue(xml, xml.contains("<VSSID>V1</VSSID><CODE>00</CODE><MESSAGE>null</MESSAGE>"));
	}

	@Test
	public void dataWithoutMethodOrWithAPlainUrlAnswersNothing() {
		assertNull(client.csg_message("V1", "t", "{\"url\":\"" + ExternalUtil.encryptUrl(EcpTestApp.url("/Status")) + "\"}"));
		// an url not encrypted with the gateway's key is taken as tampered
		assertNull(client.csg_message("V1", "t", "{\"url\":\"" + EcpTestApp.url("/Status") + "\",\"method\":\"GET\"}"));
	}

	@Test
	public void servesItsWsdl() throws Exception {
		Response wsdl = EcpTestApp.get("/cxf/CommonWebService?wsdl");
		assertEquals(200, wsdl.status);
		assertTrue(wsdl.body, wsdl.body.contains("csg_message") && wsdl.body.contains(NS));
	}
}
