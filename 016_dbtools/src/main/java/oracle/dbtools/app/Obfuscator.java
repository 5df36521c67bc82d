/*
 * Has no members besides a private constructor, so it is never instantiated.
 */
package oracle.dbtools.app;

/**
 * Anchor of the recognizer programs shipped in this package (SqlRecognizer loads
 * /oracle/dbtools/app/recognize.prg relative to it).
 */
public final class Obfuscator {

	private Obfuscator() {
	}
}
