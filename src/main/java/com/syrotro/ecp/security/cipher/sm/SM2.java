package com.syrotro.ecp.security.cipher.sm;

import java.math.BigInteger;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;

/**
 * The SM2 curve (sm2p256v1, GB/T 32918.5) as BouncyCastle objects.
 */
public final class SM2 {

	private static final SM2 INSTANCE = new SM2();

	/** The curve; decodePoint turns an encoded public key into a point. */
	public final ECCurve ecc_curve;

	/** The base point G. */
	public final ECPoint ecc_point_g;

	/** The order n of G. */
	public final BigInteger ecc_n;

	private SM2() {
		X9ECParameters params = GMNamedCurves.getByName("sm2p256v1");
		ecc_curve = params.getCurve();
		ecc_point_g = params.getG();
		ecc_n = params.getN();
	}

	public static SM2 getInstance() {
		return INSTANCE;
	}
}
