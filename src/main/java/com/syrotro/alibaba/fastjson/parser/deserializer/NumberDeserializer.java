/*
 * Converts the parser's current token into a number whose boxed class follows the requested target
 * type. Integer and decimal literals are read straight from the lexer, which is then advanced
 * expecting a comma. Any other token is parsed generically and converted with the TypeUtils cast
 * helpers.
 */
package com.syrotro.alibaba.fastjson.parser.deserializer;

import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.JSONLexer;
import com.alibaba.fastjson.util.TypeUtils;

import java.lang.reflect.Type;
import java.math.BigDecimal;

public class NumberDeserializer implements ObjectDeserializer {

	public final static NumberDeserializer instance = new NumberDeserializer();

	@SuppressWarnings("unchecked")
	public <T> T deserialze(DefaultJSONParser parser, Type clazz, Object fieldName) {
		final JSONLexer lexer = parser.getLexer();
		final int token = lexer.token();

		// 2: integer literal, 3: float literal, 16: comma
		if (token == 2) {
			// Double targets reparse the literal text, so the value never passes through a long.
			if (clazz == double.class || clazz == Double.class) {
				String val = lexer.numberString();
				lexer.nextToken(16);
				return (T) Double.valueOf(Double.parseDouble(val));
			}

			final long longValue = lexer.longValue();
			lexer.nextToken(16);

			if (clazz == double.class || clazz == Double.class) {
				return (T) Double.valueOf((double) longValue);
			}

			if (clazz == short.class || clazz == Short.class) {
				return (T) Short.valueOf((short) longValue);
			}
			// Short and byte narrowing keeps the low bits with no range check: 300 becomes byte
			// 44, and 70000 becomes short 4464.
			if (clazz == byte.class || clazz == Byte.class) {
				return (T) Byte.valueOf((byte) longValue);
			}

			// Every other target gets an Integer when the value fits in int, e.g. 42, and a Long
			// otherwise, e.g. 3000000000.
			if ((longValue >= Integer.MIN_VALUE && longValue <= Integer.MAX_VALUE)) {
				return (T) Integer.valueOf((int) longValue);
			}

			return (T) Long.valueOf(longValue);
		}

		if (token == 3) {
			if (clazz == double.class || clazz == Double.class) {
				String val = lexer.numberString();
				lexer.nextToken(16);
				return (T) Double.valueOf(Double.parseDouble(val));
			}

			// Short and Byte targets take the truncated integer part, e.g. 3.9 gives 3; every
			// other target receives the BigDecimal itself.
			BigDecimal decimalValue = lexer.decimalValue();
			lexer.nextToken(16);
			if (clazz == short.class || clazz == Short.class) {
				return (T) Short.valueOf(decimalValue.shortValue());
			}

			if (clazz == byte.class || clazz == Byte.class) {
				return (T) Byte.valueOf(decimalValue.byteValue());
			}

			return (T) decimalValue;
		}

		// Strings, null and other tokens go through the general parser; a null result returns
		// before any cast.
		Object value = parser.parse();

		if (value == null) {
			return null;
		}

		if (clazz == double.class || clazz == Double.class) {
			return (T) TypeUtils.castToDouble(value);
		}

		if (clazz == short.class || clazz == Short.class) {
			return (T) TypeUtils.castToShort(value);
		}

		if (clazz == byte.class || clazz == Byte.class) {
			return (T) TypeUtils.castToByte(value);
		}

		return (T) TypeUtils.castToBigDecimal(value);
	}

	public int getFastMatchToken() {
		return 2;
	}
}
