package com.syrotro.ecp.service.tool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.UncheckedIOException;

import org.springframework.util.ClassUtils;

/**
 * Java serialization and stream helpers.
 */
public final class StreamUtil implements IEcpToolLogic {

	private StreamUtil() {
	}

	/** The Java-serialized bytes of the object; null gives null. */
	public static byte[] serialize(Object obj) {
		if (obj == null) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(obj);
			out.close();
		}
		catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return bytes.toByteArray();
	}

	/** The object read back from Java-serialized bytes; classes resolve through the context loader. */
	public static Object deserialize(byte[] data) {
		if (data == null) {
			return null;
		}
		try {
			ObjectInputStream in = new ContextObjectInputStream(new ByteArrayInputStream(data));
			try {
				return in.readObject();
			}
			finally {
				in.close();
			}
		}
		catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Closes the stream, ignoring null and close failures. */
	public static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			}
			catch (IOException e) {
				// nothing to do once the stream is being dropped
			}
		}
	}

	private static final class ContextObjectInputStream extends ObjectInputStream {
		ContextObjectInputStream(InputStream in) throws IOException {
			super(in);
		}

		@Override
		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
			try {
				return ClassUtils.forName(desc.getName(), ClassUtils.getDefaultClassLoader());
			}
			catch (ClassNotFoundException e) {
				return super.resolveClass(desc);
			}
		}
	}
}
