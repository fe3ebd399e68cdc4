package start;

import java.io.InputStream;

/** Loads a class of the app anew, as the app's next process would: its static state is read again. */
public final class Reload {
	private Reload() {
	}

	public static Class<?> fresh(Class<?> type) throws Exception {
		String name = type.getName();
		byte[] bytes;
		try (InputStream in = type.getClassLoader().getResourceAsStream(name.replace('.', '/') + ".class")) {
			bytes = in.readAllBytes();
		}
		ClassLoader again = new ClassLoader(type.getClassLoader()) {
			@Override
			protected synchronized Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
				// Only the named class is defined by this loader. All other classes come from the
				// parent, so they stay shared with the running app.
				if (!className.equals(name)) {
					return super.loadClass(className, resolve);
				}
				// A second request for the name returns the class already defined, since
				// defineClass rejects defining it twice.
				Class<?> loaded = findLoadedClass(className);
				return loaded != null ? loaded : defineClass(className, bytes, 0, bytes.length);
			}
		};
		return Class.forName(name, true, again);
	}
}
