package nightmare.launcher;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Classloader that loads classes under the configured package prefix from the
 * launcher's own classloader first, falling back to its URLs.
 */
public class RuntimeClassLoader extends URLClassLoader {

	private static ClassLoader appClassLoader;

	public RuntimeClassLoader(URL[] urls, ClassLoader parent) {
		super(urls, parent);
	}

	private static ClassLoader getAppClassLoader() {
		if (appClassLoader == null) {
			synchronized (RuntimeClassLoader.class) {
				if (appClassLoader == null) {
					appClassLoader = RuntimeClassLoader.class.getClassLoader();
				}
			}
		}
		return appClassLoader;
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		boolean loadClazz = name != null ? name.startsWith(Config.packagePrefix) : false;
		if (loadClazz) {
			try {
				Class<?> klass = getAppClassLoader().loadClass(name);
				if (klass != null) {
					return klass;
				}
			} catch (Exception ex) {
			}
		}
		return super.loadClass(name, resolve);
	}
}
