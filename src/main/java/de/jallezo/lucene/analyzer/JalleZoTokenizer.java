/*
 * Reads the input in 1024-character blocks and groups runs of characters that isTokenChar accepts.
 * Each character is replaced by its alphabetic weight from the WeightTable, and characters without
 * a weight are dropped. Token offsets still span the source characters.
 */
package de.jallezo.lucene.analyzer;

import de.jallezo.lucene.index.sort.WeightTable;

import java.io.IOException;
import java.io.Reader;

import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.Tokenizer;

public abstract class JalleZoTokenizer extends Tokenizer {
	protected WeightTable m_weightTable;

	protected abstract boolean isTokenChar(char c);

	public JalleZoTokenizer(Reader input, WeightTable weightTable) {
		super(input);
		m_weightTable = weightTable;
	}

	private int offset = 0;
	private int bufferIndex = 0;
	private int dataLen = 0;
	private int normOffset = 0;
	private static final int MAX_WORD_LEN = 255;
	private static final int IO_BUFFER_SIZE = 1024;
	private final char[] buffer = new char[MAX_WORD_LEN];
	private final char[] ioBuffer = new char[IO_BUFFER_SIZE];

	protected String normalize(char c) {
		// normalize to weight table
		WeightTable.Weight weight = m_weightTable.getWeight(c);
		if (weight != null) {
			String alphabeticWeight = weight.getAlphabeticWeight();
			// normOffset keeps length plus normOffset equal to the number of source characters
			// consumed. For example, if 'ä' maps to "ae" and 'b' to "b", length is 3 and
			// normOffset is -1, so the end offset is start + 2.
			normOffset += 1 - alphabeticWeight.length();

			return alphabeticWeight;
		}
		// A dropped character still takes one source position.
		normOffset++;
		return "";
	}

	public Token next() throws IOException {
		int length = 0;
		int start = offset;
		boolean test = true;
		while (test) {
			offset++;
			if (bufferIndex >= dataLen) {
				dataLen = input.read(ioBuffer);
				bufferIndex = 0;
			}
			// At end of input, a partly built token is still returned; otherwise null ends the
			// stream.
			if (dataLen == -1)
				if (length > 0)
					break;
				else
					return null;

			char c = ioBuffer[bufferIndex++];
			if (isTokenChar(c)) // if it's a token char
			{
				if (length == 0) // start of token
				{
					// start resets on every character while nothing is buffered, so a run whose
					// characters all lack a weight yields no token.
					start = offset - 1;
					normOffset = 0;
				}

				String normalized = normalize(c);
				for (int i = 0; i < normalized.length(); i++) {
					buffer[length++] = normalized.charAt(i); // buffer it, normalized

					// At 255 buffered characters the token ends, even partway through a
					// character's expansion, and the rest of that expansion is lost.
					if (length == MAX_WORD_LEN) {// buffer full
						test = false;
						break;
					}
				}
				if (length == MAX_WORD_LEN)
					test = false;
			} else if (length > 0) // at non-Letter w/ chars
				test = false;
		}

		Token token = new Token(new String(buffer, 0, length), start, start + length + normOffset);
		normOffset = 0;

		return token; // return it
	}

}
