/*
 * Answers a fixed set of keys by emitting a push of a value taken from the client session into the
 * given class writer, and passes every other key on to the superclass handler. The key and message
 * strings are decoded once when the class loads, before any call to handle compares against them.
 * The id lookup key needs exactly one argument, a name, and pushes the id that the session gives
 * for it.
 */
package unnamed;

import java.util.Vector;

class ConnectionInfoHandler extends ObfuscatingJarWriter {
	/**
	 * Supplies the session id, root name, server port and name-to-id lookup behind the emitted
	 * constants.
	 */
	final ClientSession session;
	private static String sessionIdKey = "";
	private static String rootNameKey = "";
	private static String portKey = "";
	private static String idLookupKey = "";
	private static String indexSeparator = "";
	private static String argCountPrefix = "";
	private static String argCountSuffix = "";
	static {
		sessionIdKey = decryptString2(sessionIdKey);
		rootNameKey = decryptString2(rootNameKey);
		portKey = decryptString2(portKey);
		idLookupKey = decryptString2(idLookupKey);
		indexSeparator = decryptString2(indexSeparator);
		argCountPrefix = decryptString2(argCountPrefix);
		argCountSuffix = decryptString2(argCountSuffix);
	}
	public ConnectionInfoHandler(ClientSession session, Plugin plugin) {
		super(plugin);
		this.session = session;
	}
	public void handle(Activatable target, String owner, String key, ClassWriter writer,
			Vector args) throws ParseException {
		if (key.equals(sessionIdKey)) {
			writer.emitPushInt(session.sessionId);
		} else if (key.equals(rootNameKey)) {
			writer.emitPushString(session.rootName);
		} else if (key.equals(portKey)) {
			writer.emitPushInt(session.server.getPort());
		} else if (key.equals(idLookupKey)) {
			// With any argument count other than one, zero included, each argument is printed with
			// its index before the RuntimeException, so the cast below never runs.
			if (args.size() != 1) {
				for (int index = 0; index < args.size(); index++) {
					System.out.println(index + indexSeparator + args.elementAt(index));
				}
				throw new RuntimeException(argCountPrefix + args.size() + argCountSuffix);
			}
			// The single argument must be a String; any other type fails here with a
			// ClassCastException.
			String name = (String) args.get(0);
			writer.emitPushInt(session.idFor(name));
		} else {
			super.handle(target, owner, key, writer, args);
		}
	}
	// XOR-decodes an obfuscated string constant.
	private static String decryptString2(String encrypted) {
		int length = encrypted.length();
		char[] decrypted = new char[length];
		for (int i = 0; i < length; i++) {
			decrypted[i] = (char) (encrypted.charAt(i) ^ 0xffffe1b4);
		}
		return new String(decrypted);
	}
}
