/*
 * A read-only view of one certificate: version, serial number, SHA-1 and SHA-256 fingerprints,
 * subject and issuer, the issue and expiry dates, and the list of allowed key usages.
 */
package org.tordefen.dhc.net;

import java.util.Date;
import java.util.List;

public interface SslCertificateTo {

	/**
	 * The constant names keep their spelling as declared, including NON_REPUDATION and
	 * ENCIHPHER_ONLY, so lookups by name must match them exactly.
	 */
	public enum KeyUsage {

		/** Verify digital signature made to the contents of message (e.g. sign plain text before transmitting) */
		DIGITAL_SIGNATURE,
		/** Verify digital signature made to the contents of message (e.g. sign encrypted text before transmitting) */
		NON_REPUDATION,
		/** Encrypt key when key is exchanged using this certificate (e.g. key transportation) */
		KEY_ENCIPHERMENT,
		/** Used when application wants to encrypt data other than cryptographic keys */
		DATA_ENCIPHERMENT,
		/** Used to create a shared secret key */
		KEY_AGREEMENT,
		/** Verify signature needed when verifying certificate signatures (e.g. CA authority) */
		KEY_CERT_SIGN,
		/** Verify signature needed when verifying signatures on certificate revocation lists */
		CRL_SIGN,
		/** Used only with "key agreement"  to encipher only some data */
		ENCIHPHER_ONLY,
		/** Used only with "key agreement" to decipher only some data */
		DECIPHER_ONLY
	}
	
	public Long getVersion();

	public String getSerialNumber();

	public String getSha1Fingerprint();

	public String getSha256Fingerprint();

	public String getIssuedTo();

	public String getIssuedBy();

	public Date getIssuedOn();

	public Date getExpiresOn();

	/**
	 * The result holds KeyUsage values and can list several at once, for example DIGITAL_SIGNATURE
	 * together with KEY_ENCIPHERMENT.
	 */
	public List<KeyUsage> getKeyUsage();
}
