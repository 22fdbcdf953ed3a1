/*
 * Issues and checks signed JSON Web Tokens using one shared, static configuration: issuer, secret
 * and HS256 algorithm. Every createJWTtoken overload turns its lifetime argument into whole
 * seconds and passes it to the int-based overload. That overload stamps the standard claims into
 * the caller's map and signs it. validateJWT verifies a token against the same secret and issuer
 * plus an audience. It never throws for a bad token; instead it returns a JWTValidateResult whose
 * error code is picked from the exception type and message.
 */
package com.syrotro.ecp.app.common.impl.util;

import com.auth0.jwt.Algorithm;
import com.auth0.jwt.JWTSigner;
import com.auth0.jwt.JWTVerifier;
import com.syrotro.ecp.app.common.service.model.JWTValidateResult;
import com.syrotro.ecp.service.tool.JSONUtil;
import com.syrotro.ecp.service.tool.UuidUtil;

import java.security.SignatureException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * 描述：Java JsonWebToken工具类
 */
public final class JavaWebTokenUtil {

	private static final Logger logger = LoggerFactory
			.getLogger(JavaWebTokenUtil.class);

	/**
	 * 密钥为空
	 */
	public static final String JWT_ERRCODE_EMPTY_SECRET = "JWT_ERRCODE_EMPTY_SECRET";

	/**
	 * token值为空
	 */
	public static final String JWT_ERRCODE_EMPTY_TOKEN = "JWT_ERRCODE_EMPTY_TOKEN";

	/**
	 * 签发人无效
	 */
	public static final String JWT_ERRCODE_ISSUER_INVALID = "JWT_ERRCODE_ISSUER_INVALID";

	/**
	 * 客户端无效
	 */
	public static final String JWT_ERRCODE_AUDIENCE_INVALID = "JWT_ERRCODE_AUDIENCE_INVALID";

	/**
	 * 算法不能为空
	 */
	public static final String JWT_ERRCODE_EMPTY_ALGORITHM = "JWT_ERRCODE_EMPTY_ALGORITHM";

	/**
	 * 不支持的算法
	 */
	public static final String JWT_ERRCODE_UNSUPPORTED_ALGORITHM = "JWT_ERRCODE_UNSUPPORTED_ALGORITHM";

	/**
	 * jwt已过期
	 */
	public static final String JWT_ERRCODE_EXPIRE = "JWT_ERRCODE_EXPIRE";

	/**
	 * 校验签名出错
	 */
	public static final String JWT_ERRCODE_SIGNATURE_FAIL = "JWT_ERRCODE_SIGNATURE_FAIL";

	/**
	 * 其他异常
	 */
	private static final String JWT_ERRCODE_FAIL = "JWT_ERRCODE_FAIL";

	private static String jwtIssuer = "ECP_UMC";

	/**
	 * The signer and the verifier both read this secret, so a token only validates while the same
	 * value is in place on both sides.
	 */
	private static String jwtSecert = "JWT_SECRET_PLACEHOLDER";

	private static String LOGINSUBJECT = "ecp_umc_login_token";

	private static String UMC_AUDIENCE = "UMC";

	private static Algorithm algorithm = Algorithm.HS256;

	/**
	 * Changes the secret for every later sign and verify call in the process, since the field is
	 * static.
	 */
	public static void setJwtSecert(String jwtSecert) {
		JavaWebTokenUtil.jwtSecert = jwtSecert;
	}

	public static void setJwtIssuer(String jwtIssuer) {
		JavaWebTokenUtil.jwtIssuer = jwtIssuer;
	}

	/**
	 * 
	 * 描述：根据用户信息及jwt过期时间生成jwt
	 * 
	 * @param id
	 * @param claims
	 * @param ttsecond
	 * @return
	 */
	public static String createJWTtoken(String id, Map<String, Object> claims,
			int ttsecond) {
		// Uses the fixed audience UMC_AUDIENCE and subject LOGINSUBJECT, which the one-argument
		// validateJWT also expects.
		return createJWTtoken(id, UMC_AUDIENCE, LOGINSUBJECT, claims, ttsecond);
	}

	/**
	 * 
	 * 描述：扩展方法，可以自定义参数
	 * 
	 * @param id
	 * @param audience
	 * @param subject
	 * @param claims
	 * @param ttsecond
	 * @return
	 */
	public static String createJWTtoken(String id, String audience,
			String subject, Map<String, Object> claims, int ttsecond) {

		// 签发时间
		long nowMillis = System.currentTimeMillis();

		JWTSigner jwt = new JWTSigner(jwtSecert);
		JWTSigner.Options options = new JWTSigner.Options();
		options.setAlgorithm(algorithm);
		// A negative ttsecond leaves the expiry unset, while 0 or more sets it; the Long and Date
		// overloads always pass 0 or more.
		if (ttsecond >= 0) {
			options.setExpirySeconds(ttsecond);
		}

		// These puts write into the caller's map and replace any same-named entries already there;
		// a null map throws NullPointerException.
		claims.put("sub", subject);
		claims.put("aud", audience);
		claims.put("jti", id);
		claims.put("iss", jwtIssuer);
		// The iat value is the current time in milliseconds, taken just before signing.
		claims.put("iat", nowMillis);

		return jwt.sign(claims, options);

	}

	/**
	 * 
	 * 描述：以签发时间为起点，增加毫秒数
	 * 
	 * @param id
	 * @param audience
	 * @param subject
	 * @param claims
	 * @param ttlMillis
	 * @return
	 */
	public static String createJWTtoken(String id, String audience,
			String subject, Map<String, Object> claims, Long ttlMillis) {
		Integer second = 0;

		// A null or negative ttlMillis stays at 0, so an expiry of 0 seconds is still set; for
		// example, 10000 ms becomes 10 seconds, and 1999 ms becomes 1 second because the division
		// truncates.
		if (ttlMillis != null && ttlMillis >= 0) {
			second = (int) (ttlMillis / 1000);
		}

		return createJWTtoken(id, audience, subject, claims, second);
	}

	/**
	 * 
	 * 描述：指定一个到期时间点
	 * 
	 * @param id
	 * @param audience
	 * @param subject
	 * @param claims
	 * @param expDate
	 * @return
	 */
	public static String createJWTtoken(String id, String audience,
			String subject, Map<String, Object> claims, Date expDate) {
		Integer second = 0;

		// 签发时间
		long nowMillis = System.currentTimeMillis();
		// A null or non-positive date gives 0 seconds, and a past date is clamped to 0 by
		// Math.max; a date 90,500 ms ahead gives 90 seconds.
		if (expDate != null && expDate.getTime() > 0) {
			long timeexp = Math.max(expDate.getTime() - nowMillis, 0);
			second = (int) (timeexp / 1000);
		}
		return createJWTtoken(id, audience, subject, claims, second);
	}

	/**
	 * 
	 * 描述：校验jwt，使用默认的受众UMC
	 * 
	 * @param jsonWebToken
	 * @return
	 */
	public static JWTValidateResult validateJWT(String jsonWebToken) {
		return validateJWT(jsonWebToken, UMC_AUDIENCE);
	}

	/**
	 * 
	 * 描述：校验jwt
	 * 
	 * @param jsonWebToken
	 * @param audience
	 * @return
	 */
	public static JWTValidateResult validateJWT(String jsonWebToken,
			String audience) {
		JWTValidateResult result = new JWTValidateResult();

		// A null or empty token returns before any verifier is built, so no exception path is
		// taken for it.
		if (jsonWebToken == null || jsonWebToken.equals("")) {
			result.setErrCode(JWT_ERRCODE_EMPTY_TOKEN);
			result.setSuccess(false);
			return result;
		}
		try {
			// The verifier gets the Base64 encoding of the secret's bytes, in the platform default
			// charset, and checks the token's audience and issuer against the given audience and
			// the current jwtIssuer.
			JWTVerifier jVerifier = new JWTVerifier(
					Base64.encodeBase64String(jwtSecert.getBytes()), audience,
					jwtIssuer);
			final Map<String, Object> map = jVerifier.verify(jsonWebToken);
			result.setSuccess(true);
			result.setJwtInfo(map);
		} catch (IllegalArgumentException e) {
			result.setErrCode(JWT_ERRCODE_EMPTY_SECRET);
			result.setSuccess(false);
			if (logger.isInfoEnabled()) {
				logger.info("IllegalArgumentException: " + e.getMessage());
			}
		} catch (IllegalStateException e) {
			String msg = e.getMessage();
			// The error code comes from exact message matches; a message outside this list leaves
			// the error code as the result object already holds it, with success still false.
			if ("jwt expired".equals(msg)) {
				result.setErrCode(JWT_ERRCODE_EXPIRE);
			} else if ("token not set".equals(msg)) {
				result.setErrCode(JWT_ERRCODE_EMPTY_TOKEN);
			} else if ("jwt issuer invalid".equals(msg)) {
				result.setErrCode(JWT_ERRCODE_ISSUER_INVALID);
			} else if ("jwt audience invalid".equals(msg)) {
				result.setErrCode(JWT_ERRCODE_AUDIENCE_INVALID);
			} else if ("algorithm not setd".equals(msg)) {
				result.setErrCode(JWT_ERRCODE_EMPTY_ALGORITHM);
			} else if ("unsupported algorithm".equals(msg)) {
				result.setErrCode(JWT_ERRCODE_UNSUPPORTED_ALGORITHM);
			}
			result.setSuccess(false);
			if (logger.isInfoEnabled()) {
				logger.info("IllegalStateException: " + e.getMessage());
			}
		} catch (SignatureException e) {
			result.setSuccess(false);
			result.setErrCode(JWT_ERRCODE_SIGNATURE_FAIL);
			if (logger.isInfoEnabled()) {
				logger.info("SignatureException: " + e.getMessage());
			}
		} catch (Exception e) {
			result.setSuccess(false);
			result.setErrCode(JWT_ERRCODE_FAIL);
			if (logger.isInfoEnabled()) {
				logger.info("JWT_ERRCODE_FAIL其他异常: " + e.getMessage());
			}
		}
		return result;
	}

	/**
	 * Runs a round trip: it signs a 10-second token, for audience UMC and issuer ECP_UMC, and
	 * checks it with the default audience UMC, so verification should match.
	 */
	public static void main(String[] args) {

		Map<String, Object> claims = new HashMap<String, Object>();

		String id = UuidUtil.newUUID();
		String issuer = "ECP_UMC";
		String audience = "UMC";
		String subject = "ecp_umc_java_web_token";
		claims.put("yhdm", 132132);
		JavaWebTokenUtil.setJwtIssuer(issuer);

		String tokenid = JavaWebTokenUtil.createJWTtoken(id, audience, subject,
				claims, 10000l);

		System.out.println(tokenid);

		JWTValidateResult validateResult = JavaWebTokenUtil.validateJWT(tokenid);
		System.out.println("校验结果：" + validateResult.isSuccess() + " 解密内容："
				+ JSONUtil.toJsonString(validateResult.getJwtInfo()));

	}

}
