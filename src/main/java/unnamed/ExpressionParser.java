/*
 * Turns source text into a tree of ElementNode values. The constructor strips comments, swaps
 * quoted literals for numbered placeholder tokens, spaces apart characters of different classes
 * and splits the result into the tokens vector. parse then walks that vector with the shared
 * position cursor. Definitions store values in variables, and each other element is an expression,
 * optionally named with the assign operator, added to a root list node. Expressions fold plus,
 * times and divide left to right over numbers, literals, booleans, variables, bound elements and
 * lazy references, and most failing steps restore position before rethrowing.
 */
package unnamed;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class ExpressionParser {
	static final boolean ENABLED_FLAG = true;
	static final boolean DISABLED_FLAG = false;
	static final char NUL_CHAR = 0;
	/**
	 * When true, any non-empty token counts as an identifier, and a minus before a non-number is
	 * rewound rather than rejected.
	 */
	boolean lenientIdentifiers = false;
	/**
	 * When false, parseArgs returns without consuming anything if no block opener follows, so an
	 * element may appear without arguments; when true the opener is required.
	 */
	boolean topLevel = true;
	protected final HandlerRegistry context;
	/**
	 * Values from definitions, keyed by lower-cased name; parseOperand looks here before asking
	 * the registry.
	 */
	protected final Hashtable variables = new Hashtable();
	/**
	 * Built once by the constructor; position is the index of the next token to read.
	 */
	protected Vector tokens;
	int position;
	/**
	 * Literal texts in the order they were found; the number in placeholder N indexes element N.
	 */
	protected Vector stringLiterals;
	private static String contextLabel = "";
	private static String contextLeadingEllipsis = "";
	private static String contextTrailingEllipsis = "";
	private static String lineCommentStart = "";
	private static String blockCommentStart = "";
	private static String blockCommentEnd = "";
	private static String unterminatedCommentMessage = "";
	private static String unterminatedStringMessage = "";
	private static String escapePrefix = "";
	private static String doubleEscape = "";
	private static String literalPlaceholder = "";
	private static String definitionKeyword = "";
	private static String definitionKeywordError = "";
	private static String assignOperator = "";
	private static String assignOperatorError = "";
	private static String listSeparator = "";
	private static String blockOpen = "";
	private static String blockOpenAlt = "";
	private static String blockClose = "";
	private static String blockCloseAlt = "";
	private static String plusOperator = "";
	private static String plusLeftOperandError = "";
	private static String plusRightOperandError = "";
	private static String timesOperator = "";
	private static String timesOperandError = "";
	private static String divideOperator = "";
	private static String divideOperandError = "";
	private static String internalErrorMessage = "";
	private static String trailingTokensError = "";
	private static String blockOpenError = "";
	private static String blockCloseError = "";
	private static String identifierError = "";
	private static String statementSeparator = "";
	private static String minusOperator = "";
	private static String negationError = "";
	private static String decimalPoint = "";
	private static String invalidDoubleError = "";
	private static String invalidLongError = "";
	private static String trueLiteral = "";
	private static String falseLiteral = "";
	private static String unknownElementPrefix = "";
	private static String unknownElementSuffix = "";
	private static String unexpectedTokenError = "";
	static {
		contextLabel = decryptString(contextLabel);
		contextLeadingEllipsis = decryptString(contextLeadingEllipsis);
		contextTrailingEllipsis = decryptString(contextTrailingEllipsis);
		lineCommentStart = decryptString(lineCommentStart);
		blockCommentStart = decryptString(blockCommentStart);
		blockCommentEnd = decryptString(blockCommentEnd);
		unterminatedCommentMessage = decryptString(unterminatedCommentMessage);
		unterminatedStringMessage = decryptString(unterminatedStringMessage);
		escapePrefix = decryptString(escapePrefix);
		doubleEscape = decryptString(doubleEscape);
		literalPlaceholder = decryptString(literalPlaceholder);
		definitionKeyword = decryptString(definitionKeyword);
		definitionKeywordError = decryptString(definitionKeywordError);
		assignOperator = decryptString(assignOperator);
		assignOperatorError = decryptString(assignOperatorError);
		listSeparator = decryptString(listSeparator);
		blockOpen = decryptString(blockOpen);
		blockOpenAlt = decryptString(blockOpenAlt);
		blockClose = decryptString(blockClose);
		blockCloseAlt = decryptString(blockCloseAlt);
		plusOperator = decryptString(plusOperator);
		plusLeftOperandError = decryptString(plusLeftOperandError);
		plusRightOperandError = decryptString(plusRightOperandError);
		timesOperator = decryptString(timesOperator);
		timesOperandError = decryptString(timesOperandError);
		divideOperator = decryptString(divideOperator);
		divideOperandError = decryptString(divideOperandError);
		internalErrorMessage = decryptString(internalErrorMessage);
		trailingTokensError = decryptString(trailingTokensError);
		blockOpenError = decryptString(blockOpenError);
		blockCloseError = decryptString(blockCloseError);
		identifierError = decryptString(identifierError);
		statementSeparator = decryptString(statementSeparator);
		minusOperator = decryptString(minusOperator);
		negationError = decryptString(negationError);
		decimalPoint = decryptString(decimalPoint);
		invalidDoubleError = decryptString(invalidDoubleError);
		invalidLongError = decryptString(invalidLongError);
		trueLiteral = decryptString(trueLiteral);
		falseLiteral = decryptString(falseLiteral);
		unknownElementPrefix = decryptString(unknownElementPrefix);
		unknownElementSuffix = decryptString(unknownElementSuffix);
		unexpectedTokenError = decryptString(unexpectedTokenError);
	}
	/**
	 * The message is followed by the tokens from two before position to two after it. For example,
	 * at position 5 of 20 tokens it shows tokens 3 through 7, with the leading ellipsis since 5 >
	 * 2 and the trailing one since 5 < 17.
	 */
	ProtocolException createError(String message) {
		StringBuffer buffer = new StringBuffer(message);
		buffer.append(contextLabel);
		if (position > 2) {
			buffer.append(contextLeadingEllipsis);
		}
		for (int index = Math.max(0, position - 2); index < Math.min(
				tokens.size(), position + 3); index++) {
			buffer.append(tokens.elementAt(index)).append(' ');
		}
		if (position < tokens.size() - 3) {
			buffer.append(contextTrailingEllipsis);
		}
		return new ProtocolException(buffer.toString());
	}
	static boolean isDigits(String text) {
		if (text.length() == 0)
			return false;
		for (int index = 0; index < text.length(); index++) {
			if (!Character.isDigit(text.charAt(index))) {
				return false;
			}
		}
		return true;
	}
	/**
	 * Sorts a character into a class for token splitting. Whitespace forms one class, and letters
	 * and digits share 'a'. The four bracket characters get 0 so each stands alone. Every other
	 * character is its own class, so a run of the same punctuation stays together while two
	 * different punctuation marks split apart.
	 */
	protected char classifyChar(char ch) {
		if (Character.isSpace(ch))
			return ' ';
		else if (Character.isJavaLetterOrDigit(ch))
			return 'a';
		else if (ch == '(' || ch == ')' || ch == '{' || ch == '}')
			return 0;
		else
			return ch;
	}
	/**
	 * Removes line and block comments that lie outside quoted literals. Each round finds the
	 * earliest comment start at or after from. If a quote comes before it, the scan jumps past the
	 * matching closing quote, so comment markers inside literals survive. An unclosed quote stops
	 * stripping and leaves the rest for extractQuotedStrings to report.
	 */
	String stripComments(String text) throws DefaultLoadException {
		int from = 0;
		while (true) {
			int lineIndex = text.indexOf(lineCommentStart, from);
			int blockIndex = text.indexOf(blockCommentStart, from);
			if (lineIndex < 0 && blockIndex < 0) {
				break;
			} else {
				int lineKey = lineIndex < 0 ? text.length() : lineIndex;
				int blockKey = blockIndex < 0 ? text.length() : blockIndex;
				int commentKey = Math.min(lineKey, blockKey);
				int quoteIndex = from;
				while (quoteIndex < commentKey && text.charAt(quoteIndex) != '"' && text.charAt(quoteIndex) != '\'')
					quoteIndex++;
				if (quoteIndex < commentKey) {
					int end = closingQuote(text, quoteIndex);
					if (end < 0)
						break;
					from = end + 1;
				} else if (lineKey < blockKey) {
					// The comment is cut up to the first newline or carriage return, whichever
					// comes first, so the line break itself stays; with neither, it runs to the
					// end of the text.
					int end = text.indexOf('\n', lineIndex + 2);
					if (end < 0) {
						end = text.length();
					}
					int carriageReturn = text.indexOf('\r', lineIndex + 2);
					if (carriageReturn >= 0 && carriageReturn < end) {
						end = carriageReturn;
					}

					text = new StringBuffer().append(text.substring(0, lineIndex))
							.append(text.substring(end, text.length())).toString();
					// Text after the cut has shifted down to lineIndex, so scanning resumes there.
					from = lineIndex;
				} else {
					// Without a matching end marker, the whole load fails; the cut drops
					// everything from the start through two characters past the end marker's
					// index.
					int end = text.indexOf(blockCommentEnd, blockIndex + 2);
					if (end < 0)
						throw new DefaultLoadException(unterminatedCommentMessage);
					text = new StringBuffer().append(text.substring(0, blockIndex))
							.append(text.substring(end + 2, text.length()))
							.toString();
					from = blockIndex;
				}
			}
		}
		return text;
	}
	// Index of the quote closing the literal opened at start, or -1; a quote behind an odd run of backslashes is escaped.
	static int closingQuote(String text, int start) {
		int end = text.indexOf(text.charAt(start), start + 1);
		while (end >= 0) {
			int backslashes = 0;
			while (text.charAt(end - 1 - backslashes) == '\\')
				backslashes++;
			// For example, a quote after one backslash is skipped, but a quote after two
			// backslashes closes the literal, because the backslashes escape each other.
			if (backslashes % 2 == 0)
				return end;
			end = text.indexOf(text.charAt(start), end + 1);
		}
		return -1;
	}
	// Replaces each quoted literal by a numbered placeholder token and keeps its text in stringLiterals.
	String extractQuotedStrings(String text) throws DefaultLoadException {

		// The untouched text is kept so that the unterminated-string error can quote all of it.
		String original = text;
		stringLiterals = new Vector();
		int from = 0;
		while (from < text.length()) {
			int doubleQuote = text.indexOf('"', from);
			int singleQuote = text.indexOf('\'', from);
			if (doubleQuote < 0)
				doubleQuote = text.length();
			if (singleQuote < 0)
				singleQuote = text.length();
			int start = Math.min(doubleQuote, singleQuote);
			if (start < text.length()) {
				char quote = text.charAt(start);
				int end = closingQuote(text, start);
				if (end < 0)
					throw new DefaultLoadException(new StringBuffer().append(unterminatedStringMessage).append(
							original).toString());
				String literal = text.substring(start + 1, end);
				// An escaped quote of the literal's own kind becomes a bare quote, and then the
				// doubled escape collapses to a single escape prefix.
				literal = StringUtil.replaceAll(literal,
						new StringBuffer().append(escapePrefix).append(quote).toString(),
						String.valueOf(quote));
				literal = StringUtil.replaceAll(literal, doubleEscape, escapePrefix);
				stringLiterals.addElement(literal);
				// The third literal found, for example, becomes the placeholder followed by 2;
				// scanning resumes at start because the rest of the text has shifted.
				text = new StringBuffer().append(text.substring(0, start)).append(literalPlaceholder)
						.append(stringLiterals.size() - 1).append(
								text.substring(end + 1)).toString();
				from = start;
			} else {
				// No quote is left, so start equals the text length and the loop ends.
				from = start;
			}
		}
		return text;
	}
	/**
	 * Parses a block into node: an opener, then rounds of definitions, one element and an optional
	 * separator until a closer.
	 */
	void parseArgs(ElementNode node) throws ProtocolException {
		if (!topLevel
				&& (!hasMoreTokens() || !isBlockKeyword(peek())))
			return;
		expectBlockStart();
		while (true) {
			skipDefinitions();
			if (isBlockEnd(peek()))
				break;
			parseElement(node);
			skipSeparator();
		}
		expectBlockEnd();
	}
	/**
	 * Returns the token at position and advances; past the end it throws DefaultLoadException with
	 * no message.
	 */
	String nextToken() throws DefaultLoadException {
		if (position >= tokens.size()) {
			throw new DefaultLoadException();
		} else {
			return (String) tokens.elementAt(position++);
		}
	}
	public ExpressionParser(HandlerRegistry context, String source)
			throws DefaultLoadException {
		this.context = context;
		source = extractQuotedStrings(stripComments(source));
		// At most one space is added per character, so twice the length is always enough.
		StringBuffer buffer = new StringBuffer(source.length() * 2);
		for (int index = 0; index < source.length(); index++) {
			char current = source.charAt(index);
			if (!Character.isSpace(current)) {
				if (index > 0) {
					char previous = source.charAt(index - 1);
					if (!Character.isSpace(previous)) {
						char previousClass = classifyChar(previous);
						char currentClass = classifyChar(current);
						// A space goes between two adjacent non-space characters whose classes
						// differ or where either one is a bracket; for example, f(x) becomes f ( x
						// ), which is four tokens.
						if (previousClass != currentClass || previousClass == 0 || currentClass == 0) {
							buffer.append(' ');
						}
					}
				}
			}
			buffer.append(current);
		}
		source = buffer.toString();
		tokens = new Vector();
		StringTokenizer tokenizer = new StringTokenizer(source);
		while (tokenizer.hasMoreTokens()) {
			tokens.addElement(tokenizer.nextToken());
		}
		position = 0;
	}
	/**
	 * Reads the token offset places ahead without moving position, and throws past the end.
	 */
	String peekAhead(int offset) throws DefaultLoadException {
		if (position + offset >= tokens.size()) {
			throw new DefaultLoadException();
		} else {
			return (String) tokens.elementAt(position + offset);
		}
	}
	String peek() throws DefaultLoadException {
		return peekAhead(0);
	}
	/**
	 * Parses the definition keyword and then one or more name, assign operator, expression groups
	 * joined by the list separator. Each value is stored under its lower-cased name, and a later
	 * definition of the same name replaces the earlier one. On failure, position goes back to the
	 * keyword.
	 */
	void parseDefinition() throws ProtocolException {
		int start = position;
		try {
			String token;
			token = nextToken();
			if (!token.equals(definitionKeyword))
				throw createError(definitionKeywordError);
			for (;;) {

				String name = nextToken().toLowerCase();
				checkIdentifier(name);
				token = nextToken();
				if (!token.equals(assignOperator))
					throw createError(assignOperatorError);
				Object value = parseExpression();
				variables.put(name, value);
				if (hasMoreTokens() && peek().equals(listSeparator)) {
					nextToken();
				} else {
					break;
				}
			}
			skipSeparator();
		} catch (ProtocolException e) {
			position = start;
			throw e;
		}
	}
	/**
	 * Looks two tokens ahead. If the second token is the assign operator, the first is a
	 * lower-cased name and the value is stored with putUnique; otherwise the expression is added
	 * by position.
	 */
	void parseElement(ElementNode node) throws ProtocolException {
		if (hasTokensAhead(2) && peekAhead(1).equals(assignOperator)) {
			String name = nextToken().toLowerCase();
			checkIdentifier(name);
			nextToken();
			node.putUnique(name, parseExpression());
		} else {
			node.add(parseExpression());
		}
	}
	static boolean isBlockKeyword(String token) {
		return token.equals(blockOpen) || token.equals(blockOpenAlt);
	}
	static boolean isBlockEnd(String token) {
		return token.equals(blockClose) || token.equals(blockCloseAlt);
	}
	boolean hasMoreTokens() {
		if (position >= tokens.size())
			return false;
		else
			return true;
	}
	/**
	 * True when at least count tokens remain; the check with 2 keeps the peekAhead(1) that follows
	 * in range.
	 */
	boolean hasTokensAhead(int count) {
		if (position + count > tokens.size()) {
			return false;
		} else {
			return true;
		}
	}
	/**
	 * All three operators have equal precedence and fold left to right, so 2 + 3 * 4 yields 20,
	 * not 14. Two numbers combine as a Double if either is a Double, and as a Long otherwise. Plus
	 * also joins an element node with a list-typed node through copyWith. The loop stops at the
	 * first token that is not one of these operators and leaves it for the caller.
	 */
	public Object parseExpression() throws ProtocolException {
		Object result = parseOperand();
		while (true) {
			if (hasMoreTokens()) {
				String operator = peek();
				if (operator.equals(plusOperator)) {
					nextToken();
					Object operand = parseOperand();
					if ((result instanceof Number) && (operand instanceof Number)) {
						if ((result instanceof Double) || (operand instanceof Double)) {
							result = new Double(((Number) result).doubleValue()
									+ ((Number) operand).doubleValue());
						} else {
							result = new Long(((Number) result).longValue()
									+ ((Number) operand).longValue());
						}
					} else if (result instanceof ElementNode) {
						if (operand instanceof ElementNode
								&& ((ElementNode) operand).getElementType() == context.listType)
							result = ((ElementNode) result).copyWith((ElementNode) operand);
						else
							throw createError(plusRightOperandError);
					} else {
						throw createError(plusLeftOperandError);
					}
				} else if (operator.equals(timesOperator)) {
					nextToken();
					Object operand = parseOperand();
					if ((result instanceof Number) && (operand instanceof Number)) {
						if ((result instanceof Double) || (operand instanceof Double)) {
							result = new Double(((Number) result).doubleValue()
									* ((Number) operand).doubleValue());
						} else {
							result = new Long(((Number) result).longValue()
									* ((Number) operand).longValue());
						}
					} else {
						throw createError(timesOperandError);
					}
				} else if (operator.equals(divideOperator)) {
					nextToken();
					Object operand = parseOperand();
					if ((result instanceof Number) && (operand instanceof Number)) {
						if ((result instanceof Double) || (operand instanceof Double)) {
							result = new Double(((Number) result).doubleValue()
									/ ((Number) operand).doubleValue());
						} else if (((Number) operand).longValue() == 0) {
							throw createError(divideOperandError);
						} else {
							result = new Long(((Number) result).longValue()
									/ ((Number) operand).longValue());
						}
					} else {
						throw createError(divideOperandError);
					}
				} else {
					break;
				}
			} else {
				break;
			}
		}
		return result;
	}
	public void setTopLevel(boolean value) {
		topLevel = value;
	}
	/**
	 * Applies Java identifier rules unless lenient mode is on; for example, x1 passes and 1x fails
	 * on its first character, and an empty token always fails.
	 */
	boolean isIdentifier(String token) {
		if (token.length() == 0) {
			return false;
		} else if (lenientIdentifiers) {
			return true;
		} else if (!Character.isJavaIdentifierStart(token.charAt(0))) {
			return false;
		} else {
			for (int index = 1; index < token.length(); index++) {
				if (!Character.isJavaIdentifierPart(token.charAt(index))) {
					return false;
				}
			}
			return true;
		}
	}
	/**
	 * Consumes any run of definitions; hasMoreTokens was checked, so the peek cannot run past the
	 * end, and its catch turns that case into an internal RuntimeException.
	 */
	void skipDefinitions() throws ProtocolException {
		while (hasMoreTokens()) {
			String token;
			try {
				token = peek();
			} catch (DefaultLoadException e) {
				throw syntaxError();
			}
			if (token.equals(definitionKeyword)) {
				parseDefinition();
			} else {
				break;
			}
		}
	}
	RuntimeException syntaxError() {
		return new RuntimeException(internalErrorMessage);
	}
	/**
	 * Parses the whole token list into a root list node, with an optional separator after each
	 * element. A ProtocolException resets position to where parsing began.
	 */
	public ElementNode parse() throws ProtocolException {
		ElementNode root = new ElementNode(context.listType);
		int start = position;
		try {
			while (true) {
				skipDefinitions();
				if (!hasMoreTokens())
					break;
				parseElement(root);
				skipSeparator();
			}
		} catch (ProtocolException e) {
			position = start;
			throw e;
		}
		if (hasMoreTokens()) {
			throw createError(trailingTokensError);
		}
		return root;
	}
	void expectBlockStart() throws ProtocolException {
		if (!isBlockKeyword(nextToken())) {
			throw createError(blockOpenError);
		}
	}
	void expectBlockEnd() throws ProtocolException {
		if (!isBlockEnd(nextToken())) {
			throw createError(blockCloseError);
		}
	}
	void checkIdentifier(String name) throws ProtocolException {
		if (!isIdentifier(name)) {
			throw createError(identifierError);
		}
	}
	public void setLenient(boolean value) {
		lenientIdentifiers = value;
	}
	/**
	 * Consumes at most one statement separator or list separator.
	 */
	void skipSeparator() {
		if (hasMoreTokens()) {
			try {
				String token;
				token = peek();
				if (token.equals(statementSeparator) || token.equals(listSeparator)) {
					nextToken();
				}
			} catch (DefaultLoadException e) {
				throw syntaxError();
			}
		}
	}
	/**
	 * Reads one operand, choosing by the token's form: a leading digit means a number, the
	 * placeholder prefix means a literal, the boolean words match in any case, an identifier means
	 * an element or a variable, and a block opener means an anonymous list.
	 */
	Object parseOperand() throws ProtocolException {
		int start = position;
		try {
			String token = nextToken();
			// In lenient mode, a non-number after a minus is thrown away and position returns
			// here; the minus token then falls through the checks below, where lenient
			// isIdentifier accepts it as a name.
			int afterSign = position;
			if (token.equals(minusOperator)) {
				Object operand = parseOperand();
				if (operand instanceof Number) {
					if (operand instanceof Double) {
						return new Double(-((Double) operand).doubleValue());
					} else {
						// The cast treats any number that is not a Double as a Long.
						return new Long(-((Long) operand).longValue());
					}
				} else if (lenientIdentifiers) {
					position = afterSign;
				} else {
					throw createError(negationError);
				}
			}
			if (Character.isDigit(token.charAt(0))) {
				// The integer token, the decimal-point token and the token after it are joined and
				// parsed as a Double.
				if (hasMoreTokens() && peek().equals(decimalPoint)) {
					token = new StringBuffer().append(token).append(nextToken())
							.toString();
					token = new StringBuffer().append(token).append(nextToken())
							.toString();
					try {
						return new Double(token);
					} catch (Exception e) {
						throw createError(invalidDoubleError);
					}
				} else {
					try {
						return new Long(token);
					} catch (Exception e) {
						throw createError(invalidLongError);
					}
				}
			} else if (token.startsWith(literalPlaceholder)) {
				// The digits after the first five characters of the placeholder token give the
				// index into stringLiterals.
				int literalIndex = Integer.parseInt(token.substring(5));
				String literal = (String) stringLiterals.elementAt(literalIndex);
				return literal;
			} else if (token.equalsIgnoreCase(trueLiteral)) {
				return Boolean.TRUE;
			} else if (token.equalsIgnoreCase(falseLiteral)) {
				return Boolean.FALSE;
			} else if (isIdentifier(token)) {
				// An identifier followed by a block opener must name a registry binding, or the
				// error names the token.
				if (hasMoreTokens() && isBlockKeyword(peek())) {
					Binding binding = context.find(token);
					if (binding == null)
						throw createError(new StringBuffer().append(unknownElementPrefix)
								.append(token).append(unknownElementSuffix).toString());
					ElementNode node = new ElementNode(binding);
					parseArgs(node);
					return node;
				} else {
					// A defined variable, looked up in lower case, wins over a registry binding,
					// which is looked up with the token's own case. If neither exists, a
					// LazyReference holding this parser and the lower-cased name is returned.
					String name = token.toLowerCase();
					Object value = variables.get(name);
					if (value != null)
						return value;
					else {
						Binding binding = context.find(token);
						if (binding != null) {
							ElementNode node = new ElementNode(binding);
							// When topLevel is false and no opener follows, parseArgs consumes
							// nothing, so a bare binding name gives a node with no arguments.
							parseArgs(node);
							return node;
						} else
							return new LazyReference(this, name);
					}
				}
			} else if (isBlockKeyword(token)) {
				ElementNode node = new ElementNode(context.listType);
				// Position rewinds to the opener so that parseArgs can consume it itself.
				position = start;
				parseArgs(node);
				return node;
			} else {
				throw createError(new StringBuffer().append(unexpectedTokenError).append(
						token).toString());
			}
		} catch (ProtocolException e) {
			position = start;
			throw e;
		}
	}
	// XOR-decodes an obfuscated string constant.
	private static String decryptString(String encrypted) {
		int length = encrypted.length();
		char[] decrypted = new char[length];
		for (int i = 0; i < length; i++) {
			decrypted[i] = (char) (encrypted.charAt(i) ^ 0x13789);
		}
		return new String(decrypted);
	}
}
