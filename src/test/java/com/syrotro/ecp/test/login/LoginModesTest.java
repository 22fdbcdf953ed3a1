/*
 * Starts a GK login service and an in-memory LDAP directory. It then points the XTCS GK_PLUS_IP
 * row at the GK service and fetches UserAllLoginProxyContext from the application. Each test
 * drives login() through vo(), which builds the request, and context(), which parses the JSON
 * context in the reply. Valid and invalid credentials are tried on adapter labels 0, 1 and 2, plus
 * an empty name and an unknown label. The last test calls LoginSecurityCheckProcessor directly.
 * The servers and the login bean are static, built once in start() and shared by every test;
 * stop() shuts the two servers down.
 */
package com.syrotro.ecp.test.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.syrotro.ecp.core.framework.internal.context.LoginContext;
import com.syrotro.ecp.framework.datasource.DatasourceManager;
import com.syrotro.ecp.framework.util.DesUtil;
import com.syrotro.ecp.mapp.login.domain.model.LdapUserStruct;
import com.syrotro.ecp.mapp.login.domain.model.RespLoginData;
import com.syrotro.ecp.mapp.login.domain.model.UserLoginVO;
import com.syrotro.ecp.mapp.login.impl.context.UserAllLoginProxyContext;
import com.syrotro.ecp.mapp.login.impl.context.check.LoginSecurityCheckProcessor;
import com.syrotro.ecp.mapp.login.util.LdapAcessFactory;
import com.syrotro.ecp.service.tool.JSONUtil;
import com.syrotro.ecp.stubs.gk.GkLoginStandIn;
import com.syrotro.ecp.test.EcpTestApp;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SimpleBindRequest;

/**
 * Login with adapter 0 (default), 1 (GK, against the SOAP stand-in, address from XTCS
 * GK_PLUS_IP) and 2 (domain, against an in-memory directory that binds user@domain as AD does); the
 * check chain; the domain user search by part of the display name.
 */
public class LoginModesTest {

	/**
	 * GK_PORT is used both by the GK service and by the GK_PLUS_IP value inserted into XTCS, so
	 * one constant keeps the two in step.
	 */
	private static final int GK_PORT = 18196;
	private static final int LDAP_PORT = 18389;
	/**
	 * Host and port of the directory listener, given to adapter-2 logins as their domain name.
	 */
	private static final String DOMAIN = "localhost:" + LDAP_PORT;

	private static GkLoginStandIn gk;
	private static InMemoryDirectoryServer ldap;
	/**
	 * Taken from the application only after the XTCS row is written, at the end of start().
	 */
	private static UserAllLoginProxyContext login;

	@BeforeClass
	public static void start() throws Exception {
		// gkuser/gkpw is registered with a JSON LoginContext whose userId GK1 is what the GK test
		// expects back.
		gk = new GkLoginStandIn(GK_PORT);
		LoginContext gkContext = new LoginContext();
		gkContext.setUserId("GK1");
		gkContext.setUserName("gkuser");
		gk.addUser("gkuser", "gkpw", JSONUtil.toJsonString(gkContext));
		gk.start();

		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=localhost");
		// A null schema turns off schema checking, so entries can use objectClass user and
		// sAMAccountName without defining them.
		config.setSchema(null);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", LDAP_PORT));
		// Active Directory accepts user@domain as the bind name
		config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
			@Override
			public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) throws LDAPException {
				// A bind name such as zhangsan@localhost is reduced to the part before '@'. That
				// part is looked up as sAMAccountName under dc=localhost, and the bind is redone
				// with the found entry's DN and the same password. The directory's own password
				// check then decides the result; names without the suffix pass through unchanged.
				String name = request.getRequest().getBindDN();
				if (name.endsWith("@localhost")) {
					String user = name.substring(0, name.indexOf('@'));
					// ldap is read when a bind arrives, which is after it is assigned below, not
					// when the interceptor is built.
					request.setRequest(new SimpleBindRequest(ldap.searchForEntry("dc=localhost",
							com.unboundid.ldap.sdk.SearchScope.SUB, "(sAMAccountName=" + user + ")").getDN(),
							request.getRequest().getPassword().stringValue()));
				}
			}
		});
		ldap = new InMemoryDirectoryServer(config);
		ldap.add("dn: dc=localhost", "objectClass: domain", "dc: localhost");
		ldap.add("dn: ou=Sales,dc=localhost", "objectClass: organizationalUnit", "ou: Sales");
		// Zhang San is the only displayName containing "San", which the display-name search test
		// relies on; Li Si is the second entry that findUser("") counts.
		ldap.add("dn: cn=Zhang San,ou=Sales,dc=localhost", "objectClass: user", "cn: Zhang San",
				"sAMAccountName: zhangsan", "displayName: Zhang San", "mail: zhangsan@localhost", "userPassword: ldappw");
		ldap.add("dn: cn=Li Si,ou=Sales,dc=localhost", "objectClass: user", "cn: Li Si", "sAMAccountName: lisi",
				"displayName: Li Si", "userPassword: other");
		// Listening starts only after all entries are added.
		ldap.startListening();

		EcpTestApp.start();
		try (Connection c = DatasourceManager.INSTANCE.getDefaultDataSource().getConnection()) {
			try (Statement s = c.createStatement()) {
				s.execute("create table if not exists XTCS (gid varchar(64) primary key, csmc varchar(40), cslx varchar(1), csz varchar(4000), note varchar(256))");
				s.execute("delete from XTCS where csmc = 'GK_PLUS_IP'");
			}
			try (PreparedStatement p = c.prepareStatement("insert into XTCS (gid, csmc, csz) values (?, ?, ?)")) {
				p.setString(1, "GK_PLUS_IP_TEST");
				p.setString(2, "GK_PLUS_IP");
				p.setString(3, "127.0.0.1:" + GK_PORT);
				p.executeUpdate();
			}
		}
		login = EcpTestApp.start().getBean(UserAllLoginProxyContext.class);
	}

	@AfterClass
	public static void stop() {
		gk.stop();
		// true also closes connections that are still open.
		ldap.shutDown(true);
	}

	/**
	 * adapter is the adapter label: 0, 1 or 2 in these tests, and 7 for the unknown case.
	 */
	private static UserLoginVO vo(String user, String password, int adapter) {
		UserLoginVO vo = new UserLoginVO();
		vo.setUsername(user);
		vo.setUserpassword(password);
		vo.setAdapterlabel(adapter);
		return vo;
	}

	/**
	 * The reply carries the login context as a JSON string; this parses it back into a
	 * LoginContext.
	 */
	private static LoginContext context(RespLoginData data) {
		return JSONUtil.fromJsonString(data.getContext(), LoginContext.class);
	}

	@Test
	public void defaultAdapterBuildsTheContextFromUserinfo() {
		// Adapter 0 builds the context from the supplied userinfo map: gid becomes the userId and
		// tycjid the tenant id.
		UserLoginVO vo = vo("u1", "p", 0);
		Map<String, Object> userinfo = new HashMap<String, Object>();
		userinfo.put("gid", "G1");
		userinfo.put("displayname", "User One");
		userinfo.put("tycjid", "-1");
		vo.setUserinfo(userinfo);
		RespLoginData data = login.login(vo);
		assertTrue(data.isValidate());
		assertEquals("G1", context(data).getUserId());
		assertEquals("-1", context(data).getTenantId());
	}

	@Test
	public void gkAdapterAsksTheGkService() {
		// The right password returns the registered context with userId GK1; a wrong one is
		// refused with the same error text the password check gives below.
		RespLoginData ok = login.login(vo("gkuser", "gkpw", 1));
		assertTrue(ok.getError(), ok.isValidate());
		assertEquals("GK1", context(ok).getUserId());
		RespLoginData wrong = login.login(vo("gkuser", "bad", 1));
		assertFalse(wrong.isValidate());
		assertEquals("用户名或密码错误", wrong.getError());
	}

	@Test
	public void domainAdapterBindsToTheDirectory() {
		UserLoginVO vo = vo("zhangsan", "ldappw", 2);
		vo.setDomainName(DOMAIN);
		// The bind goes through the interceptor's user@domain rewrite; userName and displayName
		// come from the zhangsan entry, and a wrong password makes the bind and the login fail.
		RespLoginData ok = login.login(vo);
		assertTrue(ok.getError(), ok.isValidate());
		assertEquals("zhangsan", context(ok).getUserName());
		assertEquals("Zhang San", context(ok).getUserDisplayName());
		vo.setUserpassword("bad");
		assertFalse(login.login(vo).isValidate());
	}

	@Test
	public void emptyNameAndUnknownAdapterAreRefused() {
		// Both an empty user name and the unknown label 7 give error code -100000; only the
		// empty-name message is checked.
		RespLoginData empty = login.login(vo("", "p", 0));
		assertFalse(empty.isValidate());
		assertEquals(-100000, empty.getErrorCode());
		assertEquals("用户名不能为空。", empty.getError());
		assertEquals(-100000, login.login(vo("u1", "p", 7)).getErrorCode());
	}

	@Test
	public void domainUsersAreFoundByPartOfTheDisplayName() throws Exception {
		UserLoginVO vo = vo("zhangsan", "ldappw", 2);
		vo.setDomainName(DOMAIN);
		// "San" matches only Zhang San, while an empty search string returns both entries.
		List<LdapUserStruct> users = LdapAcessFactory.INSTANCE(vo).findlistByDisplayNameLike("San");
		assertEquals(1, users.size());
		assertEquals("zhangsan", users.get(0).getUserName());
		assertEquals(2, LdapAcessFactory.INSTANCE(vo).findUser("").size());
	}

	@Test
	public void passwordCheckComparesTheDesCipher() throws Exception {
		LoginSecurityCheckProcessor checks = EcpTestApp.start().getBean(LoginSecurityCheckProcessor.class);
		Map<String, Object> userinfo = new HashMap<String, Object>();
		userinfo.put("gid", "G1");
		// userinfo holds the DES cipher of "secret" keyed with gid G1, and passw holds the plain
		// text; matching text passes the chain and any other text fails.
		userinfo.put("userpassword", DesUtil.encode("G1", "secret"));
		Map<String, Object> loginMap = new HashMap<String, Object>();
		loginMap.put("username", "u1");
		loginMap.put("passw", "secret");
		loginMap.put("userinfo", userinfo);
		org.springframework.mock.web.MockHttpServletRequest request = new org.springframework.mock.web.MockHttpServletRequest();
		assertTrue(checks.isAllCheckPass(request, loginMap, new RespLoginData()));
		loginMap.put("passw", "wrong");
		assertFalse(checks.isAllCheckPass(request, loginMap, new RespLoginData()));
		// With no userinfo at all, the chain fails with code 201 and the wrong-credentials
		// message.
		loginMap.remove("userinfo");
		RespLoginData rd = new RespLoginData();
		assertFalse(checks.isAllCheckPass(request, loginMap, rd));
		assertEquals(201, rd.getErrorCode());
		assertEquals("用户名或密码错误", rd.getError());
	}
}
