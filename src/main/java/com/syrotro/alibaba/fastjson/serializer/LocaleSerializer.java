/*
 * Writes a Locale as its toString text, and writes a JSON null for a null value.
 */
package com.syrotro.alibaba.fastjson.serializer;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LocaleSerializer implements ObjectSerializer {
	private static final Log	LOG	= LogFactory.getLog(LocaleSerializer.class);

	public final static LocaleSerializer	instance	= new LocaleSerializer();

	public LocaleSerializer(){
	}

	@Override
	public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType) throws IOException {
		if (object == null) {
			serializer.writeNull();
			return;
		}

		Locale locale = (Locale) object;
		// If toString throws NullPointerException, the error is logged and the JVM default
		// locale's text is written instead, so the output still gets a string.
		try{
			serializer.write(locale.toString());
		}catch (NullPointerException e){
			if (LOG.isErrorEnabled()) {
				LOG.error("调用locale的toString方法发生异常,现采用默认的locale进行设置");
			}
			locale = Locale.getDefault();
			serializer.write(locale.toString());
		}

	}
}
