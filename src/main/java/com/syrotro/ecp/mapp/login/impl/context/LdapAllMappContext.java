/*
 * Logs a user in against a domain directory and reads its users and departments over LDAP. Every
 * public method opens its own connection from the DomainConfigInfo, bound as user@domain, searches
 * the whole subtree under a base DN built from the domain name, and closes the connection in a
 * finally block. User searches go through search, which pages the results; the department search
 * sends no paging control. The two sync methods hand findUser("") and findDepartMent() to saveList
 * on named Spring beans. The config is the only state kept between calls.
 */
package com.syrotro.ecp.mapp.login.impl.context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;

import com.syrotro.ecp.core.framework.internal.context.LoginContext;
import com.syrotro.ecp.mapp.login.domain.model.DomainConfigInfo;
import com.syrotro.ecp.mapp.login.domain.model.LdapOrgStruct;
import com.syrotro.ecp.mapp.login.domain.model.LdapUserStruct;
import com.syrotro.ecp.mapp.login.domain.model.RespLoginData;
import com.syrotro.ecp.mapp.login.service.context.ILdapAllMappContext;
import com.syrotro.ecp.mapp.login.types.LoginAllAdapterEnum;
import com.syrotro.ecp.service.date.EcpDate;
import com.syrotro.ecp.service.tool.ClassUtil;
import com.syrotro.ecp.service.tool.JSONUtil;
import com.syrotro.ecp.service.tool.StringUtil;
import com.syrotro.necp.core.service.tool.SpringUtil;

/**
 * A domain (Active Directory style) directory reached over LDAP: binds as user@domain with the
 * user's password, then reads users (objectClass=user, sAMAccountName, displayName, ...) and
 * departments (objectClass=organizationalUnit) under the domain's base DN (dc=a,dc=b for "a.b").
 */
public class LdapAllMappContext implements ILdapAllMappContext {

	/**
	 * Every user search ANDs this class test with one attribute term, or uses it alone to list all
	 * users.
	 */
	private static final String USER_FILTER = "(objectClass=user)";

	private static final String ORG_FILTER = "(objectClass=organizationalUnit)";

	/**
	 * The same message and code 201 are returned for blank credentials and for any
	 * NamingException, so a caller cannot tell a wrong password from an unreachable server.
	 */
	private static final String LOGIN_FAIL = "用户名或密码错误";

	/**
	 * Entries requested per page; search keeps asking for pages until the server returns no
	 * cookie.
	 */
	private static final int PAGE_SIZE = 1000;

	/**
	 * Read again on every connect, so the bind is always made with the user and password given at
	 * construction.
	 */
	private final DomainConfigInfo config;

	public LdapAllMappContext(DomainConfigInfo config) {
		this.config = config;
	}

	/** The domain name without a port ("a.b:389" gives "a.b"). */
	private String domainName() {
		// A null domain becomes "", which makes the base DN "" and the principal "user@". For
		// example, "a.b:389" gives "a.b".
		String domain = config.getDoMainName() == null ? "" : config.getDoMainName();
		int colon = domain.indexOf(':');
		return colon == -1 ? domain : domain.substring(0, colon);
	}

	/** dc=a,dc=b for the domain a.b. */
	private String baseDn() {
		StringBuilder base = new StringBuilder();
		// Empty parts are skipped, so "a..b" and ".a.b" both give "dc=a,dc=b".
		for (String part : domainName().split("\\.")) {
			if (part.length() == 0) {
				continue;
			}
			if (base.length() > 0) {
				base.append(',');
			}
			base.append("dc=").append(part);
		}
		return base.toString();
	}

	private LdapContext connect() throws NamingException {
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, config.getLdapUrl());
		// With a simple bind the password itself goes to the server; a null password is sent as
		// "".
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		env.put(Context.SECURITY_PRINCIPAL, config.getUser() + "@" + domainName());
		env.put(Context.SECURITY_CREDENTIALS, config.getPassword() == null ? "" : config.getPassword());
		// The JNDI provider chases referrals returned by the server instead of failing the search
		// on them.
		env.put(Context.REFERRAL, "follow");
		return new InitialLdapContext(env, null);
	}

	@Override
	public RespLoginData loginDomain() {
		// The response is tagged with the ordinal of the DOMAIN adapter as its login type.
		RespLoginData respLoginData = new RespLoginData(LoginAllAdapterEnum.DOMAIN.ordinal());
		// Blank credentials are refused before any connection is tried.
		if (StringUtil.isEmptyString(config.getUser()) || StringUtil.isEmptyString(config.getPassword())) {
			respLoginData.setValidate(false);
			respLoginData.setErrorCode(201);
			respLoginData.setError(LOGIN_FAIL);
			return respLoginData;
		}
		LdapContext ctx = null;
		try {
			// The bind is the password check: InitialLdapContext throws a NamingException when the
			// server rejects user@domain and the password.
			ctx = connect();
			// Looks up the user's entry by exact sAMAccountName; the name is escaped so characters
			// like * or ( match literally.
			List<LdapUserStruct> users = search(ctx, baseDn(),
					"(&" + USER_FILTER + "(sAMAccountName=" + escape(config.getUser()) + "))");
			LoginContext loginContext = new LoginContext();
			loginContext.setUserName(config.getUser());
			// If the entry is not found, the login still succeeds, but the user id and display
			// name stay unset.
			if (!users.isEmpty()) {
				loginContext.setUserId(users.get(0).getGid());
				loginContext.setUserDisplayName(users.get(0).getDisplayName());
			}
			loginContext.setLoginDate(new EcpDate());
			respLoginData.setValidate(true);
			respLoginData.setUsr(config.getUser());
			respLoginData.setContext(JSONUtil.toJsonString(loginContext));
		} catch (NamingException e) {
			respLoginData.setValidate(false);
			respLoginData.setErrorCode(201);
			respLoginData.setError(LOGIN_FAIL);
		} finally {
			close(ctx);
		}
		return respLoginData;
	}

	@Override
	public List<LdapUserStruct> findUser(String userName) throws Exception {
		// An empty name lists every user; otherwise the match is a substring match, so "li" gives
		// "(&(objectClass=user)(sAMAccountName=*li*))".
		String filter = StringUtil.isEmptyString(userName) ? USER_FILTER
				: "(&" + USER_FILTER + "(sAMAccountName=*" + escape(userName) + "*))";
		return searchUsers(baseDn(), filter);
	}

	@Override
	public List<LdapOrgStruct> findDepartMent() throws Exception {
		// This search sends no PagedResultsControl, so all departments come back in one result
		// set.
		LdapContext ctx = connect();
		try {
			List<LdapOrgStruct> orgs = new ArrayList<LdapOrgStruct>();
			NamingEnumeration<SearchResult> results = ctx.search(baseDn(), ORG_FILTER, subtree());
			while (results.hasMore()) {
				SearchResult result = results.next();
				String dn = result.getNameInNamespace();
				LdapName name = new LdapName(dn);
				LdapOrgStruct org = new LdapOrgStruct();
				org.setGid(uuid(dn));
				org.setDepartid(dn);
				// LdapName counts RDNs from the right, so getPrefix(size - 1) drops the leftmost
				// RDN: "ou=Sales,dc=a,dc=b" gets the parent "dc=a,dc=b". A one-RDN name gets "".
				org.setPdepartid(name.size() > 1 ? name.getPrefix(name.size() - 1).toString() : "");
				org.setDepartname(value(result.getAttributes(), "ou"));
				org.setSearchId(dn);
				org.setDomainInfo(domainName());
				orgs.add(org);
			}
			return orgs;
		} finally {
			close(ctx);
		}
	}

	@Override
	public List<LdapUserStruct> findUserByDepartId(String departId) throws Exception {
		// The department id is used as the search base, so it must be a DN, as stored in departid
		// and searchId.
		return searchUsers(departId, USER_FILTER);
	}

	/** Stores every user of the domain through the LdapUserStructContext bean (table T_LDAP_USER). */
	@Override
	public void syncUserByDepartId() throws Exception {
		ClassUtil.callMethod(SpringUtil.getSpringBean("LdapUserStructContext"), "saveList",
				new Object[] { findUser("") });
	}

	/** Stores every department of the domain through the LdapOrgStructContext bean (table T_LDAP_ORG). */
	@Override
	public void syncDepartMent() throws Exception {
		ClassUtil.callMethod(SpringUtil.getSpringBean("LdapOrgStructContext"), "saveList",
				new Object[] { findDepartMent() });
	}

	@Override
	public List<LdapUserStruct> findlistByDisplayNameLike(String displayName) throws Exception {
		// A null displayName makes escape throw a NullPointerException.
		return searchUsers(baseDn(), "(&" + USER_FILTER + "(displayName=*" + escape(displayName) + "*))");
	}

	/**
	 * Opens a fresh connection for each search and closes it even when the search throws.
	 */
	private List<LdapUserStruct> searchUsers(String base, String filter) throws NamingException {
		LdapContext ctx = connect();
		try {
			return search(ctx, base, filter);
		} finally {
			close(ctx);
		}
	}

	private List<LdapUserStruct> search(LdapContext ctx, String base, String filter) throws NamingException {
		List<LdapUserStruct> users = new ArrayList<LdapUserStruct>();
		// A null cookie asks for the first page.
		byte[] cookie = null;
		do {
			try {
				// The control applies to the next search on this context. The IOException the
				// control can throw is wrapped so that callers only deal with NamingException.
				ctx.setRequestControls(new Control[] { new PagedResultsControl(PAGE_SIZE, cookie, Control.NONCRITICAL) });
			} catch (IOException e) {
				NamingException ne = new NamingException(e.getMessage());
				ne.setRootCause(e);
				throw ne;
			}
			NamingEnumeration<SearchResult> results = ctx.search(base, filter, subtree());
			while (results.hasMore()) {
				SearchResult result = results.next();
				Attributes attrs = result.getAttributes();
				String dn = result.getNameInNamespace();
				LdapUserStruct user = new LdapUserStruct();
				// The gid comes from the DN, so the same entry gets the same gid on each sync.
				user.setGid(uuid(dn));
				user.setDistinguishedName(dn);
				user.setDn(dn);
				user.setUserName(value(attrs, "sAMAccountName"));
				user.setDisplayName(value(attrs, "displayName"));
				user.setPhone(value(attrs, "telephoneNumber"));
				user.setMobile(value(attrs, "mobile"));
				user.setPostCode(value(attrs, "postalCode"));
				user.setPostAddress(value(attrs, "streetAddress"));
				user.setEmail(value(attrs, "mail"));
				user.setEmployeeID(value(attrs, "employeeID"));
				user.setCompany(value(attrs, "company"));
				user.setDepartment(value(attrs, "department"));
				user.setTitle(value(attrs, "title"));
				user.setDepartmentNumber(value(attrs, "departmentNumber"));
				user.setDomainInfo(domainName());
				users.add(user);
			}
			// Cleared before reading the reply, so a reply without a paging response control ends
			// the loop after one page.
			cookie = null;
			Control[] responseControls = ctx.getResponseControls();
			if (responseControls != null) {
				for (Control control : responseControls) {
					if (control instanceof PagedResultsResponseControl) {
						cookie = ((PagedResultsResponseControl) control).getCookie();
					}
				}
			}
		} while (cookie != null && cookie.length > 0);
		return users;
	}

	private static SearchControls subtree() {
		SearchControls controls = new SearchControls();
		controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		return controls;
	}

	private static String value(Attributes attrs, String name) throws NamingException {
		Attribute attr = attrs.get(name);
		// A missing attribute gives null, and a multi-valued attribute gives only its first value.
		return attr == null || attr.get() == null ? null : attr.get().toString();
	}

	/** A stable id for a directory entry: the name-based UUID of its DN. */
	private static String uuid(String dn) {
		// The DN is lower-cased first, so "CN=Ann,DC=a,DC=b" and "cn=ann,dc=a,dc=b" get the same
		// id.
		return UUID.nameUUIDFromBytes(dn.toLowerCase().getBytes(StandardCharsets.UTF_8)).toString();
	}

	/** Escapes a value for an LDAP search filter (RFC 4515). */
	private static String escape(String value) {
		StringBuilder sb = new StringBuilder();
		// Each character is mapped on its own: "a*(b" becomes "a\2a\28b". A null value throws a
		// NullPointerException.
		for (char c : value.toCharArray()) {
			switch (c) {
			case '\\':
				sb.append("\\5c");
				break;
			case '*':
				sb.append("\\2a");
				break;
			case '(':
				sb.append("\\28");
				break;
			case ')':
				sb.append("\\29");
				break;
			case '\0':
				sb.append("\\00");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static void close(LdapContext ctx) {
		if (ctx != null) {
			try {
				// A failure to close is ignored, so it never hides the result or the exception of
				// the search.
				ctx.close();
			} catch (NamingException e) {
				// nothing to do
			}
		}
	}
}
