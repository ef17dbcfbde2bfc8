/*
 * Holds one RSA OpenPGP key pair in static fields and uses it for ASCII-armored message exchange.
 * generateKeyPair fills the private key, its key ID and the armored public key ring together, and
 * the getters read them under the same class lock. encryptMessage needs only the recipient's
 * armored ring, so it works before any pair exists. decryptMessage needs a prior successful
 * generateKeyPair. Both message methods log any failure and return null instead of throwing.
 */
package cyvator.utils.privatemsg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Date;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.bcpg.PublicKeyAlgorithmTags;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.bc.BcPGPObjectFactory;
import org.bouncycastle.openpgp.operator.bc.BcKeyFingerprintCalculator;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDataEncryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider;
import org.bouncycastle.openpgp.operator.bc.BcPGPKeyPair;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyDataDecryptorFactory;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyKeyEncryptionMethodGenerator;

import cyvator.utils.logger.Logger;

/**
 * The one OpenPGP key pair of this client, kept in memory and shared by the messaging systems. The
 * public key travels ASCII-armored; messages are encrypted to the recipient's armored key and
 * decrypted with the own private key. Failures are logged and give null.
 */
@Environment(EnvType.CLIENT)
public class PGPKeyManager {
	/**
	 * Null until generateKeyPair first succeeds; hasKeyPair and decryptMessage test this field to
	 * tell whether a pair exists.
	 */
	private static PGPPrivateKey privateKey;
	/**
	 * Compared with the recipient key ID of each encrypted session key in decryptMessage to find
	 * the one meant for this pair.
	 */
	private static long keyId;
	/**
	 * Armored public key ring handed to peers, who pass it to encryptMessage as publicKey.
	 */
	private static String publicKeyString;

	public static synchronized boolean hasKeyPair() {
		return privateKey != null;
	}

	/**
	 * A self-certified RSA key that both signs and encrypts. Replaces any pair already held.
	 */
	public static synchronized void generateKeyPair() {
		// RSA_GENERAL lets the one key both sign its own certification and take encrypted session
		// keys, so encryptMessage's isEncryptionKey check accepts it.
		try {
			RSAKeyPairGenerator generator = new RSAKeyPairGenerator();
			// Public exponent 65537, a 2048-bit modulus, and certainty 12 for the library's prime
			// tests.
			generator.init(new RSAKeyGenerationParameters(BigInteger.valueOf(0x10001), new SecureRandom(), 2048, 12));
			PGPKeyPair keyPair = new BcPGPKeyPair(PublicKeyAlgorithmTags.RSA_GENERAL, generator.generateKeyPair(), new Date());
			// The SHA1 calculator is the key ring checksum calculator; the certification itself is
			// signed with SHA256.
			PGPKeyRingGenerator ringGenerator = new PGPKeyRingGenerator(PGPSignature.POSITIVE_CERTIFICATION, keyPair,
					"cyvator-utils", new BcPGPDigestCalculatorProvider().get(HashAlgorithmTags.SHA1), null, null,
					new BcPGPContentSignerBuilder(PublicKeyAlgorithmTags.RSA_GENERAL, HashAlgorithmTags.SHA256), null);

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Closing the armored stream writes the armor trailer, so the text is read only after
			// this block ends.
			try (ArmoredOutputStream armored = new ArmoredOutputStream(out)) {
				ringGenerator.generatePublicKeyRing().encode(armored);
			}
			// The fields are set only after encoding succeeds, so a failed run keeps the previous
			// pair, or none. The three values change together under the lock.
			privateKey = keyPair.getPrivateKey();
			keyId = keyPair.getKeyID();
			publicKeyString = out.toString(StandardCharsets.US_ASCII);
		} catch (Exception e) {
			Logger.error("Failed to generate PGP key pair", e);
		}
	}

	public static synchronized String getPublicKeyString() {
		return publicKeyString;
	}

	/**
	 * Encrypts message to the first encryption key of the armored public key ring.
	 */
	public static String encryptMessage(String message, String publicKey) {
		try {
			PGPPublicKey recipient = null;
			// getDecoderStream accepts both armored and binary input.
			InputStream keyIn = PGPUtil.getDecoderStream(new ByteArrayInputStream(publicKey.getBytes(StandardCharsets.US_ASCII)));
			// Takes the first key able to encrypt; for a ring built by generateKeyPair that is its
			// single RSA key.
			for (PGPPublicKey key : new PGPPublicKeyRing(keyIn, new BcKeyFingerprintCalculator())) {
				if (key.isEncryptionKey()) {
					recipient = key;
					break;
				}
			}
			if (recipient == null) {
				throw new PGPException("No encryption key in the public key ring");
			}

			// The literal packet is given the byte count, not the char count: "é" is one char but
			// two UTF-8 bytes.
			byte[] plain = message.getBytes(StandardCharsets.UTF_8);
			// The integrity packet is what decryptMessage checks with verify(); AES-256 encrypts
			// the content.
			PGPEncryptedDataGenerator encryptor = new PGPEncryptedDataGenerator(
					new BcPGPDataEncryptorBuilder(SymmetricKeyAlgorithmTags.AES_256)
							.setWithIntegrityPacket(true)
							.setSecureRandom(new SecureRandom()));
			encryptor.addMethod(new BcPublicKeyKeyEncryptionMethodGenerator(recipient));

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Resources close in reverse order: literal, then encrypted, then armored. Each packet
			// is finished before the layer around it closes, and out is read only after all three
			// are closed.
			try (ArmoredOutputStream armored = new ArmoredOutputStream(out);
				 OutputStream encrypted = encryptor.open(armored, new byte[4096]);
				 OutputStream literal = new PGPLiteralDataGenerator().open(encrypted, PGPLiteralData.UTF8, PGPLiteralData.CONSOLE, plain.length, new Date())) {
				literal.write(plain);
			}
			return out.toString(StandardCharsets.US_ASCII);
		} catch (Exception e) {
			Logger.error("Failed to encrypt message", e);
			return null;
		}
	}

	/**
	 * Decrypts an armored message encrypted to this client's key; null for one meant for another
	 * key or one that fails its integrity check.
	 */
	public static String decryptMessage(String encryptedMessage) {
		try {
			PGPPrivateKey ownKey;
			long ownKeyId;
			// Copying both fields under the lock keeps a concurrent generateKeyPair from pairing
			// an old key with a new ID.
			synchronized (PGPKeyManager.class) {
				ownKey = privateKey;
				ownKeyId = keyId;
			}
			if (ownKey == null) {
				throw new PGPException("No key pair to decrypt with");
			}

			BcPGPObjectFactory factory = new BcPGPObjectFactory(PGPUtil.getDecoderStream(
					new ByteArrayInputStream(encryptedMessage.getBytes(StandardCharsets.US_ASCII))));
			// One leading non-list object, such as a marker packet, is skipped; a second one fails
			// the check below.
			Object object = factory.nextObject();
			if (!(object instanceof PGPEncryptedDataList)) {
				object = factory.nextObject();
			}
			if (!(object instanceof PGPEncryptedDataList dataList)) {
				throw new PGPException("Not an encrypted message");
			}

			// A message encrypted to several recipients has one entry per key; entries for other
			// key IDs are passed over.
			for (PGPEncryptedData data : dataList) {
				if (data instanceof PGPPublicKeyEncryptedData encrypted && encrypted.getKeyID() == ownKeyId) {
					Object content = new BcPGPObjectFactory(encrypted.getDataStream(new BcPublicKeyDataDecryptorFactory(ownKey))).nextObject();
					if (!(content instanceof PGPLiteralData literal)) {
						throw new PGPException("Unexpected message content");
					}
					// The whole plaintext must be read before verify(), because the integrity
					// check is known only once the stream is used up.
					byte[] plain = literal.getInputStream().readAllBytes();
					// On a failed check the plaintext already read is discarded.
					if (!encrypted.verify()) {
						throw new PGPException("Message failed its integrity check");
					}
					return new String(plain, StandardCharsets.UTF_8);
				}
			}
			throw new PGPException("Message is not encrypted to this client's key");
		} catch (Exception e) {
			// This also covers a null encryptedMessage, whose getBytes call throws.
			Logger.error("Failed to decrypt message", e);
			return null;
		}
	}
}
